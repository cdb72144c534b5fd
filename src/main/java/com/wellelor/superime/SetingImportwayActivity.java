/*
 * Preference screen with eight input-mode checkboxes loaded from XML. On each click in the tree,
 * countChecked sorts the boxes into checked and unchecked lists kept in fields. setEnabledAll then
 * disables the checked boxes and enables the unchecked ones when exactly two are checked;
 * otherwise it enables every box.
 */
package com.wellelor.superime;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SetingImportwayActivity extends PreferenceActivity {

    private CheckBoxPreference prefSogouEnglishFull;
    private CheckBoxPreference prefSogouEnglishThumb;
    private CheckBoxPreference prefPinyinFull;
    private CheckBoxPreference prefPinyinThumb;
    private CheckBoxPreference prefBrailleFull;
    private CheckBoxPreference prefBrailleHalf;
    private CheckBoxPreference prefBihua;
    private CheckBoxPreference prefYixing;

    /**
     * Holds the eight preferences in a fixed order; an entry is null when its key is missing from
     * the XML, and both helpers skip such entries.
     */
    private List<CheckBoxPreference> importPrefs = new ArrayList<CheckBoxPreference>();

    /**
     * Rebuilt by each countChecked call, so setEnabledAll must use these lists right after that
     * call.
     */
    List<CheckBoxPreference> checkedPrefs = new ArrayList<CheckBoxPreference>();
    List<CheckBoxPreference> uncheckedPrefs = new ArrayList<CheckBoxPreference>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        addPreferencesFromResource(R.xml.sogou_prefs_importway);
        prefSogouEnglishFull = (CheckBoxPreference) findPreference(getString(R.string.pref_sogou_ime_import_type_e_q));
        prefSogouEnglishThumb = (CheckBoxPreference) findPreference(getString(R.string.pref_sogou_ime_import_type_e_m));

        prefPinyinFull = (CheckBoxPreference) findPreference(getString(R.string.pref_sogou_ime_import_type_z_q));
        prefPinyinThumb = (CheckBoxPreference) findPreference(getString(R.string.pref_sogou_ime_import_type_z_m));

        prefBrailleFull = (CheckBoxPreference) findPreference(getString(R.string.pref_sogou_ime_import_type_m_q));
        prefBrailleHalf = (CheckBoxPreference) findPreference(getString(R.string.pref_sogou_ime_import_type_m_m));

        prefBihua = (CheckBoxPreference) findPreference(getString(R.string.pref_sogou_ime_import_type_b));
        prefYixing = (CheckBoxPreference) findPreference(getString(R.string.pref_sogou_ime_import_type_y_x));

        // Cleared before filling, so the list holds exactly these eight entries.
        importPrefs.clear();
        importPrefs.add(prefSogouEnglishFull);
        importPrefs.add(prefSogouEnglishThumb);

        importPrefs.add(prefPinyinFull);
        importPrefs.add(prefPinyinThumb);

        importPrefs.add(prefBrailleFull);
        importPrefs.add(prefBrailleHalf);

        importPrefs.add(prefBihua);
        importPrefs.add(prefYixing);

    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Side effect: empties and refills checkedPrefs and uncheckedPrefs, and null entries land in
     * neither list.
     */
    private int countChecked(List<CheckBoxPreference> prefs) {
        checkedPrefs.clear();
        uncheckedPrefs.clear();
        int checked = 0;
        for (CheckBoxPreference cbPref : prefs) {
            if (cbPref == null)
                continue;
            if (cbPref.isChecked()) {
                checked++;
                checkedPrefs.add(cbPref);
            } else
                uncheckedPrefs.add(cbPref);
        }

        return checked;
    }

    private void setEnabledAll(List<CheckBoxPreference> prefs, boolean enabled) {
        for (CheckBoxPreference cbPref : prefs) {
            if (cbPref == null)
                continue;
            cbPref.setEnabled(enabled);
        }

    }


    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        int checked = countChecked(importPrefs);

        // For example, with two boxes checked those two are disabled and the other six enabled;
        // with one or three checked, all eight are enabled.
        if (checked == 2) {
            setEnabledAll(checkedPrefs, false);
            setEnabledAll(uncheckedPrefs, true);
        } else {
            setEnabledAll(checkedPrefs, true);
            setEnabledAll(uncheckedPrefs, true);
        }
        // The default handling still runs, and its result is returned.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

}
