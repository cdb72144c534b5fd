/*
 * Keeps the screen on for as long as this activity's window is showing.
 */
package com.wellelor.ifly;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class BoyIFlyActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The same value is passed as flags and mask, so only that one bit of the window flags
        // changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
