/*
 * Eight static lookups, each passing the caller's Context to c_2.a and a fixed umeng_xp_ name to f
 * on the result, then returning that int unchanged; nothing is stored between calls, so they can
 * run in any order.
 */
package com.umeng.xp.a;

import android.content.Context;

import com.umeng.common.c_2;

/**
 * 推荐墙配置
 * 
 *
 */
public class e {

	// umeng_xp_size 资源
	public static int a(Context context) {
		// The name is a string literal, so a misspelling compiles and only shows at run time.
		return c_2.a(context).f("umeng_xp_size");
	}

	// umeng_xp_action_open 资源
	public static int b(Context context) {
		return c_2.a(context).f("umeng_xp_action_open");
	}

	// umeng_xp_action_browse 资源
	public static int c(Context context) {
		return c_2.a(context).f("umeng_xp_action_browse");
	}

	// umeng_xp_action_download 资源
	public static int d(Context context) {
		return c_2.a(context).f("umeng_xp_action_download");
	}

	// umeng_xp_action_callphone 资源
	public static int e(Context context) {
		return c_2.a(context).f("umeng_xp_action_callphone");
	}

	// umeng_xp_network_break_alert 资源
	public static int f(Context context) {
		return c_2.a(context).f("umeng_xp_network_break_alert");
	}

	// umeng_xp_back_to_top 资源
	public static int g(Context context) {
		return c_2.a(context).f("umeng_xp_back_to_top");
	}

	// umeng_xp_more 资源
	public static int h(Context context) {
		// Same pattern as the other seven; a new lookup needs only another name.
		return c_2.a(context).f("umeng_xp_more");
	}

}
