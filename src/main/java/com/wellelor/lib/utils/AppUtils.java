package com.wellelor.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class AppUtils {

    /** The installed version name of this package, or "" if it can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A background of the given colour with corners rounded by the given dimension. */
    public static void setCornerBackground(Context context, View view, int colorRes, int radiusRes) {
        // A new drawable on every call, so no two views share one whose colour or radius a later
        // call would change.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(context.getResources().getColor(colorRes));
        // getDimension returns pixels, so the radius scales with screen density.
        drawable.setCornerRadius(context.getResources().getDimension(radiusRes));
        view.setBackgroundDrawable(drawable);
    }
}
