/*
 * Maps a Context to int values for sixteen fixed "umeng_xp_" names such as push, slide, zoom and
 * fade, each method handing its name to method a of the object that
 * com.umeng.common.c_2.a(context) returns. The class keeps no state, so each call repeats the
 * lookup.
 */
package com.umeng.xp.a;

import android.content.Context;

public class a_2 {
	public static int a(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_push_up_in");
	}

	public static int b(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_push_up_out");
	}

	public static int c(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_push_down_out");
	}

	public static int d(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_progressbar");
	}

	public static int e(Context context) {
		// Methods e to h cover slide-in names in the order bottom, top, left, right, and i to l
		// repeat that order for slide-out names.
		return com.umeng.common.c_2.a(context).a("umeng_xp_slide_in_from_bottom");
	}

	public static int f(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_slide_in_from_top");
	}

	public static int g(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_slide_in_from_left");
	}

	public static int h(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_slide_in_from_right");
	}

	public static int i(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_slide_out_from_bottom");
	}

	public static int j(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_slide_out_from_top");
	}

	public static int k(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_slide_out_from_left");
	}

	public static int l(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_slide_out_from_right");
	}

	public static int m(Context context) {
		// m and n are the zoom in and out pair; o has a fade-in name with no matching fade-out in
		// this class.
		return com.umeng.common.c_2.a(context).a("umeng_xp_zoom_in");
	}

	public static int n(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_zoom_out");
	}

	public static int o(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_fade_in");
	}

	public static int p(Context context) {
		return com.umeng.common.c_2.a(context).a("umeng_xp_large_gallery_in");
	}
}
