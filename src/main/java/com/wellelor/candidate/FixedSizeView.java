/*
 * A transparent view whose measured size is exactly the width and height last given to setSize,
 * whatever the parent's measure specs; setSize only stores the numbers, so refresh (or some other
 * layout pass) is what makes a new size take effect.
 */
package com.wellelor.candidate;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class FixedSizeView extends View {
    private int[] size;

    public FixedSizeView(Context context) {
        super(context);
        // Starts as {0, 0}, so the view measures 0x0 until setSize is called.
        this.size = new int[2];
        setBackgroundColor(Color.TRANSPARENT);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are ignored entirely, so a parent's MATCH_PARENT or EXACTLY constraint cannot
        // stretch or shrink this view.
        setMeasuredDimension(this.size[0], this.size[1]);
    }

    public void setSize(int w, int h) {
        this.size[0] = w;
        this.size[1] = h;
    }

    /**
     * WRAP_CONTENT is passed as a spec, but onMeasure ignores the spec anyway.
     */
    public void refresh() {
        requestLayout();
        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
