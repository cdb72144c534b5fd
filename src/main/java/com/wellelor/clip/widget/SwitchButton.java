/*
 * Builds a horizontal row of equal-width buttons, one per string in the clip_switch_names array,
 * and keeps one of them selected. A click on an unselected segment moves the selection and reports
 * the new index to the listener. The index is held in each button's tag and in current, which
 * starts at 0.
 */
package com.wellelor.clip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellelor.superime.R;

/**
 * 三段切换按钮：本地、云端、收藏。选中一段时通知 OnChangeListener(0..2)。
 */
public class SwitchButton extends LinearLayout implements View.OnClickListener {

    public interface OnChangeListener {
        void onChange(int index);
    }

    private OnChangeListener listener;
    /**
     * onClick also uses this as the child position of the selected segment, which holds because
     * segments are added in tag order.
     */
    private int current = 0;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] names = getResources().getStringArray(R.array.clip_switch_names);
        for (int i = 0; i < names.length; i++) {
            Button segment = new Button(context);
            segment.setText(names[i]);
            // The tag carries the index, so onClick reads it back without searching the children.
            segment.setTag(i);
            segment.setBackgroundResource(R.drawable.clip_switch_segment);
            segment.setSelected(i == current);
            segment.setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally; for example, three names give each
            // segment a third.
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // A click on the segment that is already selected returns here, so the listener only hears
        // real changes.
        if (index == current) return;
        // The old segment is cleared before the new one is marked, so only one is ever drawn as
        // selected.
        getChildAt(current).setSelected(false);
        v.setSelected(true);
        current = index;
        if (listener != null) {
            listener.onChange(index);
        }
    }
}
