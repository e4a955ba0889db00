/*
 * Passes info messages straight to Android's Log under the given tag.
 */
package com.obtazo.sdk.sdk_core.genneral.utils.log;

import android.util.Log;

public class L {
    public static final String TAG = "sdk_core";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
