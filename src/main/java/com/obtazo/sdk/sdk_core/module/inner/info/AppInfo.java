package com.obtazo.sdk.sdk_core.module.inner.info;

import android.app.Activity;

/**
 * The host app's information; the host sets its Activity at start.
 */
public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();
    private Activity activity;

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getPackageName() {
        return activity.getPackageName();
    }
}
