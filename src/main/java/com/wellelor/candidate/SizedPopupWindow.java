/*
 * A PopupWindow built from a content view, width and height.
 */
package com.wellelor.candidate;

import android.view.View;
import android.widget.PopupWindow;

public class SizedPopupWindow extends PopupWindow {
    public SizedPopupWindow(View v, int w, int h) {
        super(v, w, h);
    }
}
