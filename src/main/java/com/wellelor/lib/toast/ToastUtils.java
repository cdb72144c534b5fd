/*
 * Shows a short custom toast, unless toasts are switched off for the whole app through enabled or
 * no context is given.
 */
package com.wellelor.lib.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static boolean enabled = true;

    public static void show(final Context context, final String text) {
        if (context == null || !enabled) {
            return;
        }
        final Toast toast = CustomToast.makeToast(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
