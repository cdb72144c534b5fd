/*
 * Stores the application context and the display's scaled density in static fields at startup,
 * before the superclass initialization runs.
 */
package com.wellelor.superime;

import android.content.Context;
import android.util.DisplayMetrics;

import com.sohu.inputmethod.shotdict.SogouAppApplication;

/**
 * 将数据进行初始化
 */
public class SuperIMEApplication extends SogouAppApplication {
	public static Context context;
	public static float scaledDensity;


	@Override
	public void onCreate() {
		context = getApplicationContext();
		DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
		scaledDensity = mDisplayMetrics.scaledDensity;
		super.onCreate();
	}
}
