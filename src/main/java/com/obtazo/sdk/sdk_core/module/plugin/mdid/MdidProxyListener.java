package com.obtazo.sdk.sdk_core.module.plugin.mdid;

import android.app.Application;

/**
 * The plug-in entry that the SDK core calls to read the device's ids.
 */
public interface MdidProxyListener {

    void initComplete(Application application, OnMdidProxyListener listener);

    interface OnMdidProxyListener {
        /**
         * @param ids the ids as JSON, or an empty string on failure
         */
        void onIdsAvalid(String ids);
    }
}
