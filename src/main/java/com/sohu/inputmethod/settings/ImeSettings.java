/*
 * Wraps the app's default SharedPreferences in a process-wide singleton and keys every value by a
 * string resource, so key names live in resources rather than in code. All setters share one
 * Editor created in the constructor and commit after each put, so each write is flushed
 * synchronously before the setter returns. Getters supply their own defaults. A few helpers read
 * the package version, lazily record the first-use date and build dialogs with the logo icon.
 */
package com.sohu.inputmethod.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.wellelor.superime.R;
import com.sohu.inputmethod.data.ServerConnector;

import java.text.SimpleDateFormat;

public class ImeSettings {
    private Context context;
    private TelephonyManager telephonyManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Created on the first getInstance call and kept for the life of the process, holding the
     * Context it was first given.
     */
    private static ImeSettings instance;

    private ImeSettings(Context context) {
        super();
        this.context = context;
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // One editor serves every setter; because each setter commits right after its put, no
        // edits are left pending between calls.
        this.prefsEditor = prefs.edit();
    }

    public static synchronized ImeSettings getInstance(Context context) {
        // The method is synchronized on the class, so two threads calling at once still get the
        // same instance; later calls ignore their context argument.
        if (instance == null) {
            instance = new ImeSettings(context);
        }
        return instance;
    }

    public void setHotdictWebUrl(String hotdictWebUrl) {
        prefsEditor.putString(context.getString(R.string.pref_hotdict_web_url), hotdictWebUrl);
        prefsEditor.commit();
    }

    public String getHotdictWebUrl() {
        // Falls back to the URL string resource when no value has been stored.
        return prefs.getString(context.getString(R.string.pref_hotdict_web_url), context.getString(R.string.hotdict_web_url));
    }

    /**
     * setDownloadTipsEnabled
     * 
     * @param enable
     */
    public void setDownloadTipsEnabled(boolean enable) {
        prefsEditor.putBoolean(context.getString(R.string.pref_download_tips_enable), enable);
        prefsEditor.commit();
    }

    /**
     * 用来检测版本是否升级
     */
    public boolean hasVersionChanged() {
        int currentVersion = this.getVersionCode();
        // An absent saved code reads as 0. getVersionCode also returns 0 on failure, so a failed
        // lookup with nothing saved counts as unchanged.
        int savedVersion = prefs.getInt(context.getString(R.string.pref_version_code), 0);
        if (currentVersion != savedVersion) {
            return true;
        } else {
            return false;
        }
    }

    public void saveFirstUseTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd");
        long currentTime = System.currentTimeMillis();
        // The first-use date is stored as yy/MM/dd, unlike the yyyy-MM-dd upgrade date below, so
        // readers must parse each string with its own pattern.
        String time = dateFormat.format(new java.sql.Date(currentTime));

        prefsEditor.putString(context.getString(R.string.info_first_use_time), time);
        prefsEditor.commit();
    }

    public void saveLastUpgradeSoftwareTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long currentTime = System.currentTimeMillis();
        String time = dateFormat.format(new java.sql.Date(currentTime));

        prefsEditor.putString(context.getString(R.string.info_last_upgrade_software_time), time);
        prefsEditor.commit();
    }

    public void setNeedForceExtractDict(boolean status) {
        prefsEditor.putBoolean(context.getString(R.string.need_force_extract_dict), status);
        prefsEditor.commit();
    };

    public boolean isNeedForceExtractDict() {
        // With nothing stored this returns true, so callers see a forced extraction until false is
        // saved.
        return prefs.getBoolean(context.getString(R.string.need_force_extract_dict), true);
    }

    public void setLastUpgradeDictTime(String time) {
        prefsEditor.putString(context.getString(R.string.pref_last_upgrade_dict_time), time);
        prefsEditor.commit();
    }

    public void setRefreshHotdictTime(String time) {
        prefsEditor.putString(context.getString(R.string.pref_refresh_hotdict_time), time);
        prefsEditor.commit();
    }

    public String getRefreshHotdictTime() {
        return prefs.getString(context.getString(R.string.pref_refresh_hotdict_time), null);
    }

    public void setDownloadHotdictTime(String time) {
        prefsEditor.putString(context.getString(R.string.pref_download_hotdict_time), time);
        prefsEditor.commit();
    }

    public void setDownloadHotdict(boolean isYes) {
        prefsEditor.putBoolean(context.getString(R.string.pref_is_download_hotdict), isYes);
        prefsEditor.commit();
    }

    public void setNeedCellAssets(Boolean status) {
        prefsEditor.putBoolean(context.getString(R.string.Pref_is_need_cell_assets), status);
        prefsEditor.commit();
    }

    public Boolean getNeedCellAssets() {
        return prefs.getBoolean(context.getString(R.string.Pref_is_need_cell_assets), true);
    }
    
    public void setNeedShowCellWelcome(Boolean status) {
        prefsEditor.putBoolean(context.getString(R.string.Pref_is_need_show_cell_welcome), status);
        prefsEditor.commit();
    }

    public Boolean getNeedShowCellWelcome() {
        // Unlike getNeedCellAssets, the default here is false.
        return prefs.getBoolean(context.getString(R.string.Pref_is_need_show_cell_welcome), false);
    }

    public boolean isSyncContact() {
        return this.prefs.getBoolean(context.getString(R.string.pref_sync_contact), true);
    }

    public int getIntPref(int id, int defValue) {
        // Generic reader: id is a string resource whose text is the preference key.
        return prefs.getInt(context.getString(id), defValue);
    }

    public String getLastUpgradeDictTime() {
        return prefs.getString(context.getString(R.string.pref_last_upgrade_dict_time), null);
    }

    /**
     * getVersionCode
     * 
     * @return 当前安装包的versionCode，获取失败时为0
     */
    public int getVersionCode() {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info;
            info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logError(e.toString());
        }
        return versionCode;
    }

    /**
     * 获取第一次使用的时间
     */
    public String getFirstUseTime() {
        // Writes today's date on the first call, so the value records when it was first asked for,
        // and later calls read the same stored string.
        if (null == prefs.getString(context.getString(R.string.info_first_use_time), null)) {
            saveFirstUseTime();
        }

        return prefs.getString(context.getString(R.string.info_first_use_time), null);
    }

    /**
     * The link of the "update the app" text: the server's APK download.
     */
    public String getUpdateUrl() {
        // The URL comes from the ServerConnector singleton under index 13.
        return ServerConnector.getInstance(context).getUrl(13);
    }

    /**
     * 创建AlertDialog
     */
    public AlertDialog createAlertDialog(Context context) {
        // Uses the context passed in, not the stored one, so the dialog can attach to the caller's
        // window.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.logo);

        return builder.create();
    }
    
    /**
     * 自定义ProgressDialog
     * @param context 
     * @return 返回自定义ProgressDialog
     */
    public CustomProgressDialog createProgressDialog(Context context){
        CustomProgressDialog customProgressDialog = new CustomProgressDialog(context);
        customProgressDialog.setIcon(R.drawable.logo);
        return customProgressDialog;
    }

    private static void logError(String msg) {
    }
}
