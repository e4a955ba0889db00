/*
 * Loads the msaoaidsec native library before MiitHelper uses the SDK. It then requests all IDs
 * with the application context and forwards each result string, either JSON or "", to the listener
 * when the listener is non-null.
 */
package com.obtazo.sdk.sdk_core.genneral.utils.oaid;

import android.app.Application;

import com.obtazo.sdk.sdk_core.module.plugin.mdid.MdidProxyListener;

public class MiitHelperProxy implements MdidProxyListener {

    @Override
    public void initComplete(Application application,final OnMdidProxyListener listener) {

        //加载OAID SDK所需的so库
        System.loadLibrary("msaoaidsec");

        MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater()
        {
            @Override
            public void OnIdsAvalid(String oaid) {


                if(listener != null) {
                    listener.onIdsAvalid(oaid);
                }

            }
        });
        miitHelper.getDeviceIds(application);
    }
}
