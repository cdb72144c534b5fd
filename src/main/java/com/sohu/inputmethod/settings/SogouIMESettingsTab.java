/*
 * Hosts three tabs, each showing its own activity, and passes incoming file or http URIs to the
 * third tab. A supported intent, at launch or through onNewIntent, is stored in pendingIntent, the
 * third tab is selected and message 10 is queued for 500 ms later. When that message is
 * dispatched, the handler broadcasts ACTION_CELLDICT with the stored URI string. On Android M and
 * later the activity also asks PermissionManager for permissions and shows a warning toast when
 * one is denied.
 */
package com.sohu.inputmethod.settings;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.widget.TabHost;
import android.widget.Toast;

import com.wellelor.permission.PermissionCallback;
import com.wellelor.permission.PermissionManager;
import com.wellelor.superime.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The tab widget for sogou ime settings. It contains three tabs: the sogou ime
 * settings, the hot words and the cell dictionary manager.
 */
public class SogouIMESettingsTab extends TabActivity {
    TabHost tabHost;

    Resources resources;

    private Intent pendingIntent;

    private char[] buffer = new char[2600];


    /**
     * pendingIntent is read when the message runs, not when it was queued. So if a newer intent
     * arrives within the 500 ms, its URI is the one sent, and each handled intent still sends its
     * own broadcast.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 10) {
                Intent intent = pendingIntent;
                if (null != intent) {
                    Intent i = new Intent(CellDictManagerList.ACTION_CELLDICT);
                    i.putExtra("uri_celldict", intent.getDataString());
                    sendBroadcast(i);
                }
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (isSupportedUri(intent)) {
            pendingIntent = intent;
            // Index 2 is the cell dictionary tab, the third one added in onCreate.
            tabHost.setCurrentTab(2);
            handler.sendEmptyMessageDelayed(10, 500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        tabHost = getTabHost();
        resources = getResources();
        tabHost.addTab(tabHost
                .newTabSpec("settings")
                .setIndicator(resources.getString(R.string.sogou_ime_settings),
                        resources.getDrawable(R.drawable.settings_base))
                .setContent(new Intent(this, SogouIMESettings.class)));

        tabHost.addTab(tabHost
                .newTabSpec("hotwords")
                .setIndicator(resources.getString(R.string.sogou_ime_hotwords),
                        resources.getDrawable(R.drawable.settings_hotwords))
                .setContent(new Intent(this, SettingHotdictXmlActivity.class)));

        tabHost.addTab(tabHost
                .newTabSpec("celldict")
                .setIndicator(resources.getString(R.string.sogou_ime_celldict),
                        resources.getDrawable(R.drawable.settings_celldict))
                .setContent(new Intent(this, CellDictManagerList.class)));

        // Called after the tabs are added, because selecting index 2 needs the third tab to exist.
        handleIntent(getIntent());
        requestStoragePermission();
    }

    private boolean isSupportedUri(Intent intent) {
        boolean ret = false;
        Uri uri = intent.getData();
        // The do-while(false) is a block that break can leave early; ret stays false unless a
        // check sets it. A null or empty URI is rejected, and so is any scheme other than exactly
        // "file" or "http", "https" included.
        do {
            if (null == uri || uri.toString().length() <= 0) {
                break;
            }

            String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                // file
                ret = true;
                break;
            }

            if ("http".equals(scheme)) {
                ret = true;
                break;
            }
        } while(false);

        return ret;
    }

    @Override
    protected void onResume() {
        // The analytics agent is told of every resume and pause of this activity.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    // 权限判断回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results on to PermissionManager after the activity's own handling.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    public DragAndDropPermissions requestDragAndDropPermissions(DragEvent event) {
        return super.requestDragAndDropPermissions(event);
    }

    // 请求权限，被拒绝时提示用户
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // Runtime permission requests exist only from Android M on, so older versions skip the
        // request. onGranted does nothing, and a denial shows a long toast warning that the input
        // method may not work properly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.getInstance().requestPermissions(this, new PermissionCallback() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(getApplicationContext(), "拒绝权限可能导致输入法使用不正常", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
