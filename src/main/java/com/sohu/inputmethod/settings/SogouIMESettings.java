package com.sohu.inputmethod.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.wellelor.superime.R;

/**
 * The settings tab: the preferences the input method reads, kept in the default preferences file
 * its readers open, and the entry to the input ways screen (SetingImportwayActivity).
 */
public class SogouIMESettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen comes from this XML, and its values are saved to the app's default shared
        // preferences.
        addPreferencesFromResource(R.xml.sogou_ime_settings);
    }
}
