/*
 * Checks the screen of eight import-type check boxes, each keyed by one shared prefix plus a
 * suffix from KEYS, and its rule that at least two stay ticked. Five unticks in a row take effect
 * only up to the fourth, after which the two boxes still ticked are disabled; ticking another box
 * enables them again. Values are read back from the app's default shared preferences file.
 */
package com.wellelor.superime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetingImportwayActivityTest {

    /**
     * The order matters: p[i] holds the box for KEYS[i], and the assertions refer to boxes by
     * index.
     */
    private static final String[] KEYS = {"e_q", "e_m", "z_q", "z_m", "m_q", "m_m", "b", "y_x"};

    @Test
    public void unticksStopAtTwoAndLandInTheServicesFile() {
        SetingImportwayActivity a = Robolectric.setupActivity(SetingImportwayActivity.class);
        CheckBoxPreference[] p = new CheckBoxPreference[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            p[i] = (CheckBoxPreference) a.findPreference("sogou_ime_import_type_" + KEYS[i]);
        }
        // The service's defaults: all on but strokes (b) and y_x.
        assertTrue(p[0].isChecked() && p[5].isChecked());
        assertFalse(p[6].isChecked() || p[7].isChecked());
        for (int i = 0; i < 5; i++) {
            // Unticks boxes 0 to 4 in turn; performClick with the screen toggles a box as a tap
            // would.
            p[i].performClick(a.getPreferenceScreen());
        }
        // The fourth untick left two, which locked them: the fifth click (m_q) does nothing.
        assertFalse(p[3].isChecked());
        assertTrue(p[4].isChecked() && p[5].isChecked());
        assertFalse(p[4].isEnabled() || p[5].isEnabled());
        assertTrue(p[6].isEnabled());
        // The app's default preferences file, the same one SuperIMEServiceTest writes the saved
        // mode to.
        SharedPreferences sp = a.getSharedPreferences("com.wellelor.superime_preferences", 0);
        assertFalse(sp.getBoolean("sogou_ime_import_type_z_m", true));
        assertTrue(sp.getBoolean("sogou_ime_import_type_m_q", false));

        // Ticking a third frees the locked ones again.
        p[6].performClick(a.getPreferenceScreen());
        assertTrue(p[4].isEnabled() && sp.getBoolean("sogou_ime_import_type_b", false));
    }
}
