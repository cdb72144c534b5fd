/*
 * Maps a Context to int values for thirty-eight fixed "umeng_xp_" names, each method handing its
 * name to method b of the object that com.umeng.common.c_2.a(context) returns. The twelve
 * upper-case methods A to L and the twenty-six lower-case methods a to z form two sets, and some
 * names appear in both. D and b both pass "umeng_xp_icon", and B and c both pass "umeng_xp_name",
 * so the methods in each pair differ only in name.
 */
package com.umeng.xp.a;

import android.content.Context;

public class c_2 {
	public static int A(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_notice_txt");
	}

	public static int B(Context context) {
		// Same name as c below.
		return com.umeng.common.c_2.a(context).b("umeng_xp_name");
	}

	public static int C(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_des");
	}
	
	public static int D(Context context) {
		// Same name as b below; changing the string in one place without the other makes the two
		// methods diverge.
		return com.umeng.common.c_2.a(context).b("umeng_xp_icon");
	}
	
	public static int E(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_background");
	}
	
	public static int F(Context context) {
		// Several names end in 0 (detail0, name0, size0, content0, appIcon0, des0) and sit beside
		// unsuffixed forms such as name, size and des, which are separate strings.
		return com.umeng.common.c_2.a(context).b("umeng_xp_detail0");
	}
	
	public static int G(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_webview");
	}
	
	public static int H(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_ad_action_btn");
	}
	
	public static int I(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_banner_more_txt");
	}
	
	public static int J(Context context) {
		// J, K and L cover the second, first and switch display names, in that order rather than
		// first then second.
		return com.umeng.common.c_2.a(context).b("umeng_xp_display_second");
	}
	
	public static int K(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_display_first");
	}
	
	public static int L(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_display_switch");
	}
	
	public static int a(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_flipper");
	}
	
	public static int b(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_icon");
	}
	
	public static int c(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_name");
	}
	
	public static int d(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_icon_container");
	}
	
	public static int e(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_back");
	}
	
	public static int f(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_more");
	}

	public static int g(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_open_type");
	}

	public static int h(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_download");
	}

	public static int i(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_banner_bg");
	}

	public static int j(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_cancel");
	}

	public static int k(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_ok");
	}

	public static int l(Context context) {
		// l passes name0, which is distinct from the plain name used by B and c.
		return com.umeng.common.c_2.a(context).b("umeng_xp_name0");
	}

	public static int m(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_photo");
	}

	public static int n(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_size0");
	}

	public static int o(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_new_tip");
	}

	public static int p(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_price");
	}

	public static int q(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_size");
	}

	public static int r(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_content0");
	}

	public static int s(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_appIcon0");
	}

	public static int t(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_dev");
	}

	public static int u(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_appname");
	}

	public static int v(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_download_popup_title");
	}

	public static int w(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_des0");
	}

	public static int x(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_list");
	}

	public static int y(Context context) {
		// Unlike the others, this name contains upper-case letters; it is passed exactly as
		// written.
		return com.umeng.common.c_2.a(context).b("umeng_xp_ScrollView");
	}

	public static int z(Context context) {
		return com.umeng.common.c_2.a(context).b("umeng_xp_pb");
	}
}
