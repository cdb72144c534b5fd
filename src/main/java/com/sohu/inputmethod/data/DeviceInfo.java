/*
 * Supplies app and device identity values (fixed version, channel and platform strings, SDK level,
 * model, telephony identifiers and a stored dictionary-upgrade time) through one shared instance.
 * Telephony identifiers fall back to other values when the system returns null.
 */
package com.sohu.inputmethod.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	private static DeviceInfo instance;
	private Context context;
	private TelephonyManager telephonyManager;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private DeviceInfo(Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
	}

	/**
	 * Synchronized so concurrent first calls create a single instance; the Context from the first
	 * call is kept and later Context arguments are ignored.
	 */
	public static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	// The reported version is fixed; the installed package version is not used.
	public String getAppVersion() {
		String version = "2.1";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public String getSdkVersion() {
		return Build.VERSION.SDK;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getDeviceId() {
		// When telephony reports no device ID, the MAC address of the current Wi-Fi connection is
		// returned instead.
		String deviceId = telephonyManager.getDeviceId();
		if (deviceId != null) {
			return deviceId;
		} else {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return wifiInfo.getMacAddress();
		}
	}

	public String getSubscriberId() {
		String imsi = telephonyManager.getSubscriberId();
		// A fixed default replaces a missing subscriber ID, so this method never returns null.
		if (imsi == null) {
			imsi = "310260000000000";
		}
		return imsi;
	}

	public long getLatestDictUpgrade() {
		// Returns 0 when the preference has never been stored.
		return preferences.getLong("latest dict upgrade", 0);
	}

	public String getOemChannel() {
		return "android_oem_vendor_open";
	}

	public String getPlatformType() {
		return "2";
	}
}
