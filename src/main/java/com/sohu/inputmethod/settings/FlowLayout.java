/*
 * Places children from left to right and wraps to a new row when a child would reach the available
 * width, with 10 px gaps between children and between rows. onMeasure computes a rectangle for
 * each child and stores it in childRects. onLayout later applies those rectangles, so placement
 * depends on a prior measure pass.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 流式布局：子视图依次横排，超出宽度时换行
 * 
 */
public class FlowLayout extends RelativeLayout {

    private Map<View, ChildBounds> childRects = new HashMap<View, ChildBounds>();

    public FlowLayout(Context context) {
        super(context);
    }

    /**
     * A child with no stored rectangle is not positioned by this pass.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int c = 0; c < count; c++) {
            View ch = getChildAt(c);
            ChildBounds rect = childRects.get(ch);
            if (rect != null) {
                ch.layout(rect.left, rect.top, rect.right, rect.bottom);
            }

        }

    }

    /**
     * Returns a child's x offset: the widths of the c children just before index start, each plus
     * 10 px. With preceding widths 100 and 80 in the row, the third child starts at 200; c of 0
     * gives 0.
     */
    public int sumChildWidths(int c, int start) {
        int dim = 0;
        if (c > 0) {
            View ch = getChildAt(start - 1);
            int w = ch.getMeasuredWidth();
            dim += sumChildWidths(c - 1, start - 1) + w + 10; // 10 for spacing
        }

        return dim;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures the children first, and the getMeasuredWidth and
        // getMeasuredHeight calls below rely on that.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int xPos = 0;
        int yPos = 0;
        int bottom = 0;
        int rowHeight = 0;
        int lastRowStart = 0;

        for (int c = 0; c < count; c++) {
            ChildBounds rect = new ChildBounds();
            View ch = getChildAt(c);

            xPos = sumChildWidths(c - lastRowStart, c);
            int right = ch.getMeasuredWidth();
            right += xPos;
            // A child that would reach or pass the available width starts a new row, moved down by
            // the tallest child of the row before plus 10 px.
            if (right >= w) {
                lastRowStart = c;
                xPos = 0;
                right = 0 + ch.getMeasuredWidth();
                yPos += rowHeight + 10; // 10 for spacing
                rowHeight = 0;
            }
            rowHeight = Math.max(rowHeight, ch.getMeasuredHeight());

            bottom = ch.getMeasuredHeight();
            bottom += yPos;
            rect.left = xPos;
            rect.top = yPos;
            rect.right = right;
            rect.bottom = bottom;
            childRects.put(ch, rect);
        }

        // The measured height is the bottom of the last row's tallest child, or 0 when there are
        // no children.
        setMeasuredDimension(w, yPos + rowHeight);

    }

    private class ChildBounds {
        int left;

        int top;

        int right;

        int bottom;
    }
}
