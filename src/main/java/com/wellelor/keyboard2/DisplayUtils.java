/*
 * Screen metric helpers that convert dp to pixels, read the display size from resource metrics,
 * find the status bar height, and decide whether full-screen input is allowed.
 */
package com.wellelor.keyboard2;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.inputmethod.EditorInfo;

import com.wellelor.superime.SuperIMEService;

import java.lang.reflect.Field;

public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * scale + 0.5f);
    }


    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static boolean isFullscreenInputAllowed(EditorInfo inputAttributes, Configuration configuration) {
        if (configuration == null || inputAttributes == null) {
            return false;
        }
        // Full-screen input is allowed when a hardware keyboard is exposed or
        // SuperIMEService.chineseMode is set, and only for editors whose input type is not
        // TYPE_NULL; a null argument gives false.
        boolean isHardKeyboardExposed = configuration.hardKeyboardHidden ==
                Configuration.HARDKEYBOARDHIDDEN_NO;
        boolean allowFullscreenInput = isHardKeyboardExposed || SuperIMEService.chineseMode;

        boolean hasValidInputType = inputAttributes.inputType != EditorInfo.TYPE_NULL;

        return allowFullscreenInput & hasValidInputType;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The dimension id comes from the platform's internal R$dimen class by reflection; any
        // failure is caught and 0 is returned.
        String clsName = "com.android.internal.R$dimen";

        try {
            Class<?> clazz = Class.forName(clsName);
            Object object = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int rid = Integer.parseInt(field.get(object).toString());
            result = context.getResources().getDimensionPixelSize(rid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
