package com.wellelor.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the dangerous permissions the manifest requests and routes the Activity's result to the
 * callback of the last request.
 */
public class PermissionManager {
    /**
     * Results arriving with this request code belong to onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 1236;

    private static PermissionManager instance;

    private PermissionCallback callback;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * checkSelfPermission exists only from API 23, so callers must not reach this on older
     * releases.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Requests the manifest's dangerous permissions not yet granted; onGranted at once if none. */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(Activity activity, PermissionCallback callback) {
        List<String> missing = new ArrayList<String>();
        PackageManager pm = activity.getPackageManager();
        String[] requested = new String[0];
        try {
            // If the package info cannot be read, requested stays empty and the request ends in
            // onGranted.
            requested = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        for (String permission : requested) {
            try {
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                // Only the base protection level is compared, so a dangerous permission with extra
                // flags still counts.
                if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
                        && !hasPermission(activity, permission)) {
                    missing.add(permission);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Not a permission this system defines: nothing to ask for.
            }
        }
        if (missing.isEmpty()) {
            // Nothing is left pending, so a later stray result is ignored.
            this.callback = null;
            callback.onGranted();
        } else {
            // A newer request replaces the callback of an older one that is still pending.
            this.callback = callback;
            activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }

    /** Tells the pending callback the first permission refused, or that all were granted. */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        PermissionCallback cb = callback;
        // Cleared before calling, so a callback that starts a new request keeps that request's
        // callback pending.
        callback = null;
        if (cb == null) {
            return;
        }
        // Only indexes present in both arrays are checked; with empty arrays the callback gets
        // onGranted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                cb.onDenied(permissions[i]);
                return;
            }
        }
        cb.onGranted();
    }
}
