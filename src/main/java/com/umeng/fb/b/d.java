/*
 * Maps a Context to int values for six fixed "umeng_fb_" names, each method handing its name to
 * method d of the object that com.umeng.common.c_2.a(context) returns. Nothing is stored, so every
 * call repeats the lookup.
 */
package com.umeng.fb.b;

import android.content.Context;

public class d {
	public static int a(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_fb_send_feedback");
	}

	public static int b(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_fb_conversations_item");
	}

	public static int c(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_fb_conversations");
	}

	public static int d(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_fb_conversation");
	}

	public static int e(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_fb_conversation_item");
	}

	public static int f(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_fb_new_reply_alert_dialog");
	}
}
