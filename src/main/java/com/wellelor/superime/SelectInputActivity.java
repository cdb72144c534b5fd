/*
 * Setup screen that takes the user through enabling this input method, making it the default and
 * opening its settings. refreshStatus derives three flags from the InputMethodManager and the
 * DEFAULT_INPUT_METHOD secure setting. A ContentObserver updates the flags when the default
 * changes, and updateButtons posts to a handler that maps the flags onto the three buttons. Once
 * both steps are done, onResume opens the settings tab and finishes. The screen also copies
 * bundled .scel dictionary assets into the dictionary directory once storage permission is
 * granted, and retries after each permission result.
 */
package com.wellelor.superime;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.wellelor.permission.PermissionCallback;
import com.wellelor.permission.PermissionManager;
import com.sohu.inputmethod.settings.CellDictManagerList;
import com.sohu.inputmethod.settings.SogouIMESettingsTab;
import com.sohu.inputmethod.shotdict.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SelectInputActivity extends Activity implements View.OnClickListener {
    private Button activeButton;
    private Button selectButton;
    private Button settingButton;
    private String packageName;
    public static int REQUEST_CODE = 1235;
    boolean isActivated = false;

    boolean isSelected = false;
    /**
     * isConfigured is true only when the IME is both enabled and the default, and it gates the
     * settings button.
     */
    boolean isConfigured = false;

    /**
     * Ensures requestPermissions runs on the first onResume only, not on every return to this
     * screen.
     */
    private boolean firstResume = true;

    /**
     * Its handler is built during field initialization on the thread creating the activity, so
     * onChange runs on that thread's looper.
     */
    private ContentObserver settingsObserver = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        public void onChange(boolean selfChange) {
            String inputId = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            // Matches when the default IME ID contains this package's SuperIMEService component.
            // Being the default implies being enabled, so configured is set as well.
            if (inputId != null && inputId.contains(packageName + "/.SuperIMEService")) {
                isSelected = true;
                isConfigured = true;
                updateButtons();
            }
            super.onChange(selfChange);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        packageName = getPackageName();
        // Registered here and unregistered in onDestroy; each change to the default IME setting
        // calls onChange.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD),
                true, settingsObserver);
        initViews();
        copyScelFiles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Status is recomputed on every resume, since the user may come back from the system input
        // settings or the picker with changes.
        refreshStatus();
        if (isConfigured) {
            // Both steps are done, so the settings tab opens and this screen finishes.
            openSettings(true);
        } else {
            if (firstResume) {
                firstResume = false;
                requestPermissions();
            }
        }
        updateButtons();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(settingsObserver);
        super.onDestroy();
    }

    private void initViews() {
        setContentView(R.layout.main);
        activeButton = (Button) findViewById(R.id.active_input_button);
        selectButton = (Button) findViewById(R.id.select_input_button);
        settingButton = (Button) findViewById(R.id.setting);
        activeButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    private void refreshStatus() {
        isActivated = isImeEnabled();
        isSelected = isDefaultIme();
        // The non-short-circuit & gives the same result as && here, because both flags are already
        // computed.
        isConfigured = isActivated & isSelected;
    }

    private void openInputSettings() {
        startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
    }

    private void showInputPicker() {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            imeManager.showInputMethodPicker();
        }
    }

    /**
     * Applies the flags to the buttons when a message is dispatched on this handler's looper; only
     * message 0 is acted on.
     */
    private Handler statusHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                if (isActivated) {
                    activeButton.setEnabled(false);
                    activeButton.setText(getResources().getString(R.string.actived));
                } else {
                    activeButton.setEnabled(true);
                    activeButton.setText(getResources().getString(R.string.no_actived));
                }

                if (isSelected) {
                    selectButton.setEnabled(false);
                    selectButton.setText(getResources().getString(R.string.selected));
                } else {
                    selectButton.setEnabled(true);
                    selectButton.setText(getResources().getString(R.string.no_selected));
                }

                // Enabled only when the IME is both enabled and selected.
                if (isConfigured) {
                    settingButton.setEnabled(true);
                } else
                    settingButton.setEnabled(false);
            }

            super.dispatchMessage(msg);
        }
    };

    private void updateButtons() {
        // Every status change goes through this message, so the button updates run on the
        // handler's thread.
        statusHandler.sendEmptyMessage(0);
    }

    private void openSettings(boolean finish) {
        startActivity(new Intent(SelectInputActivity.this, SogouIMESettingsTab.class));
        // onClick passes false, so this screen stays in the back stack; onResume passes true.
        if (finish)
            finish();
    }

    public boolean isImeEnabled() {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Counts as enabled if any enabled IME comes from this package, a looser test than the
        // component ID the observer checks.
        List<InputMethodInfo> inputs = imeManager.getEnabledInputMethodList();
        boolean enabled = false;
        for (int i = 0, n = inputs.size(); i < n; ++i) {
            InputMethodInfo input = inputs.get(i);
            if (input.getPackageName().equals(packageName)) {
                enabled = true;
                break;
            }
        }
        return enabled;
    }

    public boolean isDefaultIme() {
        InputMethodInfo info = getDefaultImeInfo();
        // No enabled IME matches the default ID when, for example, the setting is null.
        return info != null && info.getPackageName().equals(packageName);
    }

    public InputMethodInfo getDefaultImeInfo() {
        InputMethodInfo ime = null;
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputs = imeManager.getEnabledInputMethodList();
        for (int i = 0, n = inputs.size(); i < n; ++i) {
            InputMethodInfo input = inputs.get(i);
            // The secure setting is read again for each entry, and the first enabled IME whose ID
            // equals it is chosen.
            if (input.getId().equals(
                    Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                ime = input;
                break;
            }
        }
        return ime;
    }

    @Override
    public void onClick(View v) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            // Every requested permission except SYSTEM_ALERT_WINDOW must be granted before any
            // button acts; one missing permission starts a request and the click is dropped.
            for (String permission : permissions) {
                if (!PermissionManager.getInstance().hasPermission(this, permission) && !permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                    requestPermissions();
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, the permission check is skipped and the click is
            // still handled.
            e.printStackTrace();
        }

        switch (v.getId()) {
            case R.id.active_input_button:
                // Each button acts only while its step is still incomplete; the handler also
                // disables the button once its step is done.
                if (!isActivated) {
                    openInputSettings();
                }
                break;
            case R.id.select_input_button:
                if (!isSelected) {
                    showInputPicker();
                }
                break;
            case R.id.setting:
                if (isConfigured) {
                    openSettings(false);
                }
                break;
            default:
                break;
        }

    }

    private void copyScelFiles() {
        // On Android 6.0 and later nothing is copied until WRITE_EXTERNAL_STORAGE is granted;
        // onRequestPermissionsResult calls this method again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                return;

        File file = new File(CellDictManagerList.getScelDir());
        if (!file.exists())
            file.mkdirs();
        // Checked again after mkdirs because the creation can fail, or the path can be a plain
        // file.
        if (file.isDirectory() && file.exists()) {
            // Lists the .scel files already present so they are not overwritten.
            String[] filesExist = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    boolean accepts = false;
                    if (filename.endsWith(".scel")) {
                        accepts = true;
                    } else {
                        accepts = false;
                    }
                    return accepts;
                }
            });
            List<String> existingFiles = new ArrayList<String>();
            for (String fileName : filesExist) {
                existingFiles.add(fileName);
            }

            String[] fileNames;
            // Any failure while listing or copying silently ends the loop, and files copied before
            // it stay in place.
            try {
                fileNames = getAssets().list("");
                for (String fileName : fileNames) {
                    // Only top-level asset files ending in .scel and not yet on disk are copied;
                    // for example, with a.scel on disk and a.scel and b.scel in assets, only
                    // b.scel is written.
                    if (fileName.endsWith(".scel") && !existingFiles.contains(fileName)) {
                        InputStream in = getAssets().open(fileName);
                        FileUtils.saveStream(in, CellDictManagerList.getScelDir(), fileName);
                        in.close();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionManager can run its callback, then retries the copy,
        // which goes ahead only if storage permission is now granted.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        copyScelFiles();
    }

    @Override
    public DragAndDropPermissions requestDragAndDropPermissions(DragEvent event) {
        return super.requestDragAndDropPermissions(event);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        // Below Android 6.0 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /**
             * Android 6.0 以上
             * 权限需动态申请
             */
            PermissionManager.getInstance().requestPermissions(SelectInputActivity.this, new PermissionCallback() {
                @Override
                public void onGranted() {}

                @Override
                public void onDenied(String s) {
                    // A denial only shows a warning; the screen keeps working.
                    Toast.makeText(getApplicationContext(), "拒绝权限可能导致输入法使用不正常", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
