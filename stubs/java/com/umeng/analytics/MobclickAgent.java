// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which can't be had.
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK, which can't be had: the members the app calls, each doing
 * nothing, since no statistics are sent anywhere.
 */
public class MobclickAgent {

    public static void onError(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
