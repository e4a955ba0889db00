package com.obtazo.sdk.sdk_core.module.inner.info;

/**
 * The SDK's configuration as the host hands it in.
 */
public class ConfigInfo {
    private static final ConfigInfo INSTANCE = new ConfigInfo();
    private String caict_cert; // URL of the OAID certificate, empty or null when there is none

    public static ConfigInfo getInstance() {
        return INSTANCE;
    }

    public String getCaict_cert() {
        return caict_cert;
    }

    public void setCaict_cert(String caict_cert) {
        this.caict_cert = caict_cert;
    }
}
