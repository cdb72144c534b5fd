package com.wellelor.candidate;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent view whose measured size is whatever setSize last set, 0x0 until called, regardless
 * of parent constraints.
 */
public class FixedSizeView extends View {
    private int[] size;

    public FixedSizeView(Context context) {
        super(context);
        this.size = new int[2];
        setBackgroundColor(0);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.size[0], this.size[1]);
    }

    public void setSize(int w, int h) {
        this.size[0] = w;
        this.size[1] = h;
    }

    /**
     * -2 matches the WRAP_CONTENT value used as a spec, but onMeasure ignores the spec anyway.
     */
    public void refresh() {
        requestLayout();
        measure(-2, -2);
    }
}
