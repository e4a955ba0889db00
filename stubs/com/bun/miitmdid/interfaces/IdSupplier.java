package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the outside device-id SDK: the ids it hands out.
 */
public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
