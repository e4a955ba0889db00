package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the outside device-id SDK. The stand-in device has no
 * VAID or AAID and is never limited.
 */
public class IdSupplierImpl implements IdSupplier {
    private final boolean supported;
    private final String oaid;

    /** The empty supplier: not supported, no ids. */
    public IdSupplierImpl() {
        this(false, null);
    }

    public IdSupplierImpl(boolean supported, String oaid) {
        this.supported = supported;
        this.oaid = oaid;
    }

    @Override
    public boolean isSupported() {
        return supported;
    }

    @Override
    public boolean isLimited() {
        return false;
    }

    @Override
    public String getOAID() {
        return oaid;
    }

    @Override
    public String getVAID() {
        return null;
    }

    @Override
    public String getAAID() {
        return null;
    }
}
