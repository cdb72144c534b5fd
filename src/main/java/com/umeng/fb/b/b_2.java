/*
 * Maps a Context to int values for four fixed names, each method handing its name to method c of
 * the object that com.umeng.common.c_2.a(context) returns.
 */
package com.umeng.fb.b;

import android.content.Context;

public class b_2 {
	public static int a(Context context) {
		return com.umeng.common.c_2.a(context).c("umeng_fb_point_new");
	}

	public static int b(Context context) {
		return com.umeng.common.c_2.a(context).c("umeng_fb_dev_bubble");
	}

	public static int c(Context context) {
		return com.umeng.common.c_2.a(context).c("umeng_fb_user_bubble");
	}

	public static int d(Context context) {
		return com.umeng.common.c_2.a(context).c("umeng_fb_statusbar_icon");
	}
}
