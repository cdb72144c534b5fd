/*
 * Clicking each of five checkbox preferences must store true under its key in the shared
 * preferences file that the input code reads by name. The sound list starts at "0", and setting
 * "2" must land in the same file. The importway preference must start SetingImportwayActivity.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;

import com.wellelor.superime.SetingImportwayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SogouIMESettingsTest {

    @Test
    public void settingsLandInTheReadersFileAndOpenInputWays() {
        SogouIMESettings a = Robolectric.setupActivity(SogouIMESettings.class);
        // SuperIMEService, ExplorationController and SoundFeedback open this file by name.
        SharedPreferences sp = a.getSharedPreferences("com.wellelor.superime_preferences", 0);
        String[] keys = {"sogou_ime_twopinyin", "sogou_ime_chinese_association", "sogou_ime_english_association",
                "mul_explan", "select_index"};
        for (String key : keys) {
            // Each box starts unchecked, so one click stores true.
            a.findPreference(key).performClick(a.getPreferenceScreen());
            // The key is the assertion message, naming the preference that failed.
            assertTrue(key, sp.getBoolean(key, false));
        }
        ListPreference sound = (ListPreference) a.findPreference("sound_solution");
        assertEquals("0", sound.getValue());
        sound.setValue("2");
        assertEquals("2", sp.getString("sound_solution", "0"));

        a.findPreference("importway").performClick(a.getPreferenceScreen());
        // The start is seen through the application's shadow, not the activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SetingImportwayActivity.class.getName(), next.getComponent().getClassName());
    }
}
