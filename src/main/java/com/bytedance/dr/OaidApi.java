package com.bytedance.dr;

import android.content.Context;

/**
 * Reads the OAID from a vendor's service.
 */
public interface OaidApi {

    boolean support(Context context);

    a getOaid(Context context);

    /** The result: {@code a} is the OAID. */
    class a {
        public String a;
    }
}
