package com.obtazo.sdk.sdk_core.genneral.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * @param permission a permission, or a permission group, which is granted when each of its
     *                   permissions is
     */
    public static boolean isGranted(Activity activity, String permission) {
        String[] permissions = Manifest.permission_group.STORAGE.equals(permission)
                ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{permission};
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
