/*
 * Application subclass that stores the application context and two dimension values in static
 * fields for global access, and installs a crash handler, all before the parent class's onCreate
 * runs.
 */
package com.wellelor.superime;

import android.content.Context;

import com.wellelor.keyboard2.CrashHandler;
import com.sohu.inputmethod.shotdict.SogouAppApplication;

public class MyApplication extends SogouAppApplication {
    public static Context applicationContext;
    public static int textSizeBig;
    public static int marginFont;


    @Override
    public void onCreate() {
        applicationContext = getApplicationContext();
        textSizeBig=getResources().getDimensionPixelSize(R.dimen.text_size_big);
        marginFont=getResources().getDimensionPixelSize(R.dimen.margin_font);
        CrashHandler.getInstance("星河输入法").init(getApplicationContext());
        super.onCreate();
    }
}
