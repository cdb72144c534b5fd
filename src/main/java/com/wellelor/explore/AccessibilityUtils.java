/*
 * Static checks that gate accessibility behaviour: whether a companion screen reader signed with
 * this app's certificate is enabled, whether touch exploration is on, whether the device model
 * matches fixed lists, and whether any network is connected. getVoiceBackStatus compares two SHA1
 * certificate fingerprints from getPackageSignature, which toColonHex formats. It then searches
 * the system's enabled-services setting. The model checks overlap: every model isSpecialDevice or
 * isLegacyDevice accepts is also accepted by isBlacklistedDevice. The no-argument methods at the
 * end read MyApplication.applicationContext instead of taking a context.
 */
package com.wellelor.explore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.wellelor.network.crypto.AesDecryptor;
import com.wellelor.superime.MyApplication;
import com.wellelor.superime.R;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AccessibilityUtils {

	/**
	 * Returns 1 or -1, never 0. A missing companion package gives a null fingerprint, which
	 * TextUtils.isEmpty rejects, so the result is -1.
	 */
	public static int getVoiceBackStatus(Context context) {
		String v_sign = getPackageSignature(context, "com.wellelor.voiceback");
		String sighnature = getPackageSignature(context,
				context.getPackageName());
		// Equal colon-hex fingerprints mean both packages were signed with the same certificate.
		if (!TextUtils.isEmpty(v_sign) && v_sign.equals(sighnature)) {
			String str = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (null == str) {
				System.out.println("str is null");
				return -1;
			}
			// Either service name anywhere in the setting counts as enabled, because indexOf is a
			// plain substring search.
			int index = str.indexOf(context.getString(R.string.boy_service_str));
			int index2 = str.indexOf(context.getString(R.string.boy_service_str2));
			if (index < 0 && index2 < 0) {
				return -1;
			} else {
				return 1;
			}
		}
		return -1;
	}

	/**
	 * API 16 以下时读取系统是否开启了触摸浏览，否则返回 false。
	 */
	public static boolean isTouchExplorationEnabled(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// An absent setting reads as 0, touch exploration off.
			int touchExplorationEnabled = Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.TOUCH_EXPLORATION_ENABLED, 0);
			if (touchExplorationEnabled == 1) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}
	/**
     * RK30 special
     */
    public static boolean isRk30Device() {
        boolean isRk30 = false;
        if (Build.MODEL.equalsIgnoreCase("rk30sdk")) {
            isRk30 = true;
        }
        return isRk30;
    }
	/**
	 * Model names compare exactly but ignore case, except the bihee check, which matches any model
	 * containing that text.
	 */
	public static boolean isBlacklistedDevice() {
		if(isF2xDevice()) {
			return true;
		}
		if(isBiheeDevice()) {
			return true;
		}
		if (isPhilipsOrBaoyiDevice()) {
			return true;
		}
		if (Build.MODEL.equalsIgnoreCase("20190909")) {
            return true;
        }
		String mDeviceBlackList[] = new String[] { "sm-w2014",
				"u w2014", "c11","UNISTAR Q168",
				"M678A","RK3026","TW2015",
				"LenovoA588t","bm6788","HT","BAOYI","W909",
				"P7","lephone k19","BAOYI A8"

		};// 读屏黑名单 设备identity
		for (int i = 0; i < mDeviceBlackList.length; i++) {
			if (Build.MODEL.equalsIgnoreCase(mDeviceBlackList[i])) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Its list is a subset of isBlacklistedDevice's list, and both call the same three helper
	 * checks.
	 */
	public static boolean isLegacyDevice() {
		if(isF2xDevice()) {
			return true;
		}
		if(isBiheeDevice()) {
			return true;
		}
		if (isPhilipsOrBaoyiDevice()) {
			return true;
		}
		String mDeviceBlackList[] = new String[] {"BAOYI","P7","lephone k19","BAOYI A8"

		};// 读屏黑名单 设备identity
		for (int i = 0; i < mDeviceBlackList.length; i++) {
			if (Build.MODEL.equalsIgnoreCase(mDeviceBlackList[i])) {
				return true;
			}
		}
		return false;
	}
	public static boolean isF2xDevice() {
		return Build.MODEL.equalsIgnoreCase("F21 Pro+") || Build.MODEL.equalsIgnoreCase("F22 Pro");
	}
	public static boolean isBiheeDevice() {
		String bihee = "bihee";
		String deviceName = Build.MODEL;
		deviceName =deviceName.toLowerCase(); //特意转小写！
        if (deviceName.contains(bihee)) {
            return true;
        }
        return false;
    }
	private static boolean isPhilipsOrBaoyiDevice() {
		if (Build.MODEL.equalsIgnoreCase("BAOYI A8") || Build.MODEL.equalsIgnoreCase("Philips S351F")) {
			return true;
		}
		return false;
	}
	public static boolean isLephoneDevice() {
		if (Build.MODEL.equalsIgnoreCase("lephone k19")) {
			return true;
		}
		return false;
	}
	/**
	 * Each model accepted here is also accepted by isLegacyDevice, since its list includes lephone
	 * k19.
	 */
	public static boolean isSpecialDevice() {
		if(isBiheeDevice() || isLephoneDevice() || isPhilipsOrBaoyiDevice() || isF2xDevice()) {
			return true;
		}
		return false;
	}
	/*
	 * 读取网络是否可用。
	 * */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null) {
			// The first network reporting CONNECTED returns true. A missing manager or a null
			// array falls through to false.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if(info != null) {
				for(int i = 0; i < info.length; i++) {
					if(info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	public static String getNetworkString(Context context, int resid) {		
		// Returns whatever AesDecryptor.decryptResource yields for this resource id.
		return AesDecryptor.decryptResource(context, resid);
	}
	/**
	 * 得到应用程序签名证书的SHA1指纹（冒号分隔的十六进制）。
	 */
	public static String getPackageSignature(Context context, String pkgName) {
		String result = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(pkgName,
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// Only the first signing certificate is hashed.
		byte[] signature = packageInfo.signatures[0].toByteArray();
		ByteArrayInputStream is = new ByteArrayInputStream(signature);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		X509Certificate cert = null;
		try {
			cert = (X509Certificate) cf.generateCertificate(is);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// If the digest or encoding fails, result stays null and null is returned.
			result = toColonHex(md.digest(cert.getEncoded()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String toColonHex(byte[] array) {
		StringBuilder sb = new StringBuilder(array.length * 2);
		for (int i = 0; i < array.length; ++i) {
			// Integer.toHexString sign-extends negative bytes, so -5 gives "fffffffb". The last
			// two digits are kept, giving "FB". A value of 10 gives "a", which is padded to "0A".
			// So the bytes [10, -5] produce "0A:FB".
			String substring = Integer.toHexString(array[i]);
			int length = substring.length();
			if (length == 1) {
				substring = "0" + substring;
			}
			if (length > 2) {
				substring = substring.substring(length - 2, length);
			}
			sb.append(substring.toUpperCase());
			// The colon goes only between bytes, so there is none after the last one.
			if (i < (array.length - 1)) {
				sb.append(':');
			}
		}
		return sb.toString();
	}

	// Checks with no context of their own; they read the application context.
	public static boolean isTouchExplorationEnabled() {
		return isTouchExplorationEnabled(MyApplication.applicationContext);
	}

	/** The companion screen reader is on (same signature, service enabled). */
	public static boolean isScreenReaderEnabled() {
		return getVoiceBackStatus(MyApplication.applicationContext) == 1;
	}

	/** Accessibility is on: keys come as from a hardware QWERTY. */
	public static boolean isEnabled() {
		AccessibilityManager am = (AccessibilityManager) MyApplication.applicationContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// A missing AccessibilityManager counts as disabled.
		return am != null && am.isEnabled();
	}
}
