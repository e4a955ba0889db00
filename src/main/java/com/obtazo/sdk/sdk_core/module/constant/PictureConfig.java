package com.obtazo.sdk.sdk_core.module.constant;

import android.os.Environment;

import java.io.File;

public class PictureConfig {
    /** The library's folder on external storage, ending in a separator. */
    public static final String USER_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sdk_core" + File.separator;
}
