package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the outside device-id SDK: the listener for its ids.
 */
public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
