package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the outside device-id SDK, which reads ad ids from the
 * device's vendor services. The stand-in device's OAID is its Settings.Secure.ANDROID_ID.
 */
public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20230202;

    private static boolean certPassed;

    /**
     * @return whether the text is an X.509 certificate in PEM form that is valid today
     */
    public static boolean InitCert(Context context, String pem) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
            cert.checkValidity();
            certPassed = true;
        } catch (Exception e) {
            certPassed = false;
        }
        return certPassed;
    }

    /** The stand-in answers at once, so it has nothing to time out. */
    public static void setGlobalTimeout(long timeout) {
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean getOaid, boolean getVaid, boolean getAaid,
                              IIdentifierListener listener) {
        if (!certPassed) {
            return 1008616; // no certificate has passed
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return 1008612; // device not supported
        }
        listener.onSupport(new IdSupplierImpl(true, getOaid ? androidId : null));
        return 1008610; // result ok (sync)
    }
}
