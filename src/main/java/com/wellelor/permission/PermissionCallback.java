package com.wellelor.permission;

/** Told the outcome of PermissionManager.requestPermissions. */
public interface PermissionCallback {

    void onGranted();

    /**
     * Only the first refused permission is reported; any later ones are not.
     */
    void onDenied(String permission);
}
