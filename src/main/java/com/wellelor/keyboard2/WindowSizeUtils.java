/*
 * Reads the default display's width and height in pixels through the WindowManager, rather than
 * from resource metrics as DisplayUtils does.
 */
package com.wellelor.keyboard2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class WindowSizeUtils {

    public static int getWindowWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A new DisplayMetrics is filled on each call, so every result reflects the display's
        // current state.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return  metrics.widthPixels;
    }

    public static int getWindowHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
