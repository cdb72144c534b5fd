/*
 * Decides whether the installed build counts as too old by comparing its versionCode with a
 * threshold kept in the private preferences file "userVersionInfo". The constructor registers a
 * MobclickAgent online-config listener and then runs a local comparison. When the remote
 * "MinVersion" arrives, the listener rewrites the stored threshold, updates the shared flags and
 * reports to the DetectionUpgradeListener if one is set. isLowVersion repeats the local check on
 * demand.
 */
package com.umeng.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class DetectionUpgrade {
	private boolean mIsLowVersion = false;
	/**
	 * Set false whenever a low version is detected, and set back to true only by isLowVersion.
	 */
	public boolean mIsShowDialog = true;
	public static final int TYPE_SERVICE = 0;
	public static final int TYPE_ACTIVITY = 1;
	private Context mContext;
	private DetectionUpgradeListener mDetectionUpgradeListener;
	/**
	 * Holds the type passed to the constructor; TYPE_SERVICE and TYPE_ACTIVITY are the named
	 * values, though any int is accepted.
	 */
	public int CLASS_TYPE;

	/**
	 * Uses the same file name as the read in compareVersions, so setSaveConfig writes where that
	 * check reads.
	 */
	private SharedPreferences userVersionInfo = null;

	/**
	 * Clears both flags first so that a result from an earlier check cannot linger, then
	 * recomputes from the stored threshold.
	 */
	public boolean isLowVersion() {
		mIsShowDialog = true;
		mIsLowVersion = false;
		return compareVersions();
	}

	public DetectionUpgrade(Context context, int type) {
		mContext = context;
		userVersionInfo = mContext.getSharedPreferences("userVersionInfo", Activity.MODE_PRIVATE);
		CLASS_TYPE = type;
		// The listener is registered before the local comparison, so the flags set here may later
		// be overwritten when remote data arrives.
		detectionOnLineConfig();
		compareVersions();
	}

	public boolean compareVersions() {
		int oldVersion = mContext.getSharedPreferences("userVersionInfo", Activity.MODE_PRIVATE).getInt("version", 0);
		try {
			// Example: stored 12 and installed 10 gives true; with nothing stored, the default 0
			// is below any positive versionCode, so false. The else branch leaves both flags
			// unchanged.
			if (oldVersion >= getVersionCode()) {
				mIsShowDialog = false;
				mIsLowVersion = true;
				return mIsLowVersion;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			mIsLowVersion = false;
			return mIsLowVersion;
		}
	}

	public void detectionOnLineConfig() {
		MobclickAgent.updateOnlineConfig(mContext);
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

			@Override
			public void onDataReceived(JSONObject data) {
				int newVersion = 0;
				try {
					try {
						try {
							newVersion = Integer.parseInt(data.getString("MinVersion"));
						} catch (Exception e) {
							// 回调数据中没有时，改用已缓存的在线参数
							newVersion = Integer.parseInt(MobclickAgent.getConfigParams(mContext, "MinVersion"));
						}

						// Example: installed 10 with MinVersion "10" stores 10 and reports true;
						// MinVersion "5" stores 0 and reports false.
						if (getVersionCode() <= newVersion) {
							setSaveConfig(newVersion);
							mIsShowDialog = false;
							mIsLowVersion = true;
							return;
						} else {
							setSaveConfig(0);
							mIsLowVersion = false;
						}

					} catch (Exception error) {
						// Reached when neither source parses as an integer; nothing is saved.
						mIsLowVersion = false;
					}
				} finally {

					// Runs on every path, including the early return above, so the listener gets
					// the final flag.
					handleUmengConfigUpdate(mIsLowVersion);
				}
			}
		});
	}

	public void setSaveConfig(int versionCode) {
		// commit writes synchronously, so a compareVersions call right afterwards sees the new
		// value.
		userVersionInfo.edit().putInt("version", versionCode).commit();
	}

	private int getVersionCode() throws PackageManager.NameNotFoundException {
		return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
	}

	public void intentUpgradeActivity() {
		Intent intent = new Intent();
		// Needed when mContext is not an Activity, since starting an activity from such a context
		// without a new task fails.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, UpgradeActivity.class);
		mContext.startActivity(intent);
	}

	public DetectionUpgradeListener getDetectionUpgradeLinster() {
		return mDetectionUpgradeListener;
	}

	public void setDetectionUpgradeListener(DetectionUpgradeListener l) {
		mDetectionUpgradeListener = l;
	}

	public void handleUmengConfigUpdate(boolean isLowVersion) {
		if (mDetectionUpgradeListener != null) {
			mDetectionUpgradeListener.notifyUmengConfigUpdate(isLowVersion);
		}
	}

	public static interface DetectionUpgradeListener {

		public void notifyUmengConfigUpdate(boolean isLowVersion);
	}

	/**
	 * @param title
	 *            标题文本
	 * @param message
	 *            提示信息文本
	 * @param positiveOnClickListener
	 *            确定按钮的OnClickListener方法
	 * @param neutralOnClickListener
	 *            未使用
	 */
	public Dialog getSimpleButtonDialog(String title, String message, DialogInterface.OnClickListener positiveOnClickListener,
			DialogInterface.OnClickListener neutralOnClickListener) {
		// The hidden TextView fills the dialog's custom view slot but is never shown.
		TextView txv = new TextView(mContext);
		txv.setInputType(InputType.TYPE_CLASS_NUMBER);
		txv.setVisibility(View.GONE);
		// The single button sits in the negative slot and runs positiveOnClickListener.
		return new AlertDialog.Builder(mContext).setTitle(title).setMessage(message).setView(txv)
				.setNegativeButton("确定", positiveOnClickListener).create();

	}
}
