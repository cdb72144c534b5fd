/*
 * Maps a Context to int values for twenty-seven fixed "umeng_xp_" names, each method handing its
 * name to method d of the object that com.umeng.common.c_2.a(context) returns. This is the same
 * method the feedback-side d class uses.
 */
package com.umeng.xp.a;

import android.content.Context;

public class d {
	public static int A(Context context) {
		// A sits apart from the lower-case run and pairs with z, which passes the same base name
		// without the _grid_item suffix.
		return com.umeng.common.c_2.a(context).d("umeng_xp_partners_banner_grid_item");
	}

	public static int a(Context context) {
		// a to d pair handler and content names for the bottom and then the top big handler; g
		// adds the flipper content name for the same group.
		return com.umeng.common.c_2.a(context).d("umeng_xp_big_handler_bottom_handler");
	}

	public static int b(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_big_handler_bottom_content");
	}

	public static int c(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_big_handler_top_handler");
	}

	public static int d(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_big_handler_top_content");
	}

	public static int e(Context context) {
		// e, f, h, i and t hold the small handler names: focus and list for bottom and top, plus
		// the grid, whose item name is at w.
		return com.umeng.common.c_2.a(context).d("umeng_xp_small_handler_bottom_focus");
	}

	public static int f(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_small_handler_top_focus");
	}

	public static int g(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_big_handler_flipper_content");
	}

	public static int h(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_small_handler_bottom_list");
	}

	public static int i(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_small_handler_top_list");
	}

	public static int j(Context context) {
		// j and y differ: j passes normal_banner and y the bare banner name.
		return com.umeng.common.c_2.a(context).d("umeng_xp_normal_banner");
	}

	public static int k(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_full_screen_focus");
	}

	public static int l(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_full_screen_list");
	}

	public static int m(Context context) {
		// m is the highlight banner and x passes its _more variant, just as q does for the
		// container banner at p.
		return com.umeng.common.c_2.a(context).d("umeng_xp_highlight_banner");
	}

	public static int n(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_recom_header");
	}

	public static int o(Context context) {
		// s is the _landscape variant of this download dialog name.
		return com.umeng.common.c_2.a(context).d("umeng_xp_download_dialog");
	}

	public static int p(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_container_banner");
	}

	public static int q(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_container_banner_more");
	}

	public static int r(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_webview_landing_page");
	}

	public static int s(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_download_dialog_landscape");
	}
	
	public static int t(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_small_handler_grid");
	}
	
	public static int u(Context context) {
		// u and v are a list name and its item name for the scroll view.
		return com.umeng.common.c_2.a(context).d("umeng_xp_scroll_view_list");
	}
	
	public static int v(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_scroll_view_list_item");
	}
	
	public static int w(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_small_handler_grid_item");
	}
	
	public static int x(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_highlight_banner_more");
	}

	public static int y(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_banner");
	}
	
	public static int z(Context context) {
		return com.umeng.common.c_2.a(context).d("umeng_xp_partners_banner");
	}
}
