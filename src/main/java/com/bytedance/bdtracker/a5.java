package com.bytedance.bdtracker;

import android.content.Context;

public class a5 {

    /**
     * @return whether the package is installed on the device
     */
    public static boolean a(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
