/*
 * Reads and writes strings in one private preferences file named sdk_core, which each call opens
 * again from the Activity that AppInfo holds.
 */
package com.obtazo.sdk.sdk_core.genneral.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtazo.sdk.sdk_core.module.inner.info.AppInfo;

/**
 * The SDK's SharedPreferences, on the Activity that the host set.
 */
public class SpHelperUtil {
    private static final String NAME = "sdk_core";

    /**
     * Throws NullPointerException while AppInfo has no Activity, so the host must set one before
     * any read or write.
     */
    private static SharedPreferences preferences() {
        return AppInfo.getInstance().getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() makes the value readable at once and writes it to disk in the background.
        preferences().edit().putString(key, value).apply();
    }
}
