/*
 * Publishes the application context in a static field at startup for code that has no Context of
 * its own.
 */
package com.sohu.inputmethod.shotdict;

import android.app.Application;
import android.content.Context;

public class SogouAppApplication extends Application {
	public static Context appContext;
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this.getApplicationContext();
	}

}
