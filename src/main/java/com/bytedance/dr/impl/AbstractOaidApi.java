/*
 * Base for OAID sources built from an Intent and a connector. support() returns false for a null
 * context; otherwise it asks supportChecker, which passes that context and this API's name to
 * a5.a. getOaid() takes the Intent and connector from the subclass hooks and hands both, with the
 * context, to a new u5. It wraps the returned string in OaidApi.a only when it is non-empty, and
 * returns null otherwise.
 */
package com.bytedance.dr.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.bdtracker.a5;
import com.bytedance.bdtracker.m5;
import com.bytedance.bdtracker.u5;
import com.bytedance.dr.OaidApi;

public abstract class AbstractOaidApi<SERVICE> implements OaidApi {
    public final String name;

    public final m5<Boolean> supportChecker = new m5<Boolean>() {
        @Override
        public Boolean a(Object... args) {
            return a5.a((Context) args[0], name);
        }
    };

    public AbstractOaidApi(String name) {
        this.name = name;
    }

    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }
        return supportChecker.b(context);
    }

    @Override
    public a getOaid(@NonNull Context context) {
        Intent intent = createIntent(context);
        u5.b<SERVICE, String> connector = createConnector();
        String oaid = new u5<>(context, intent, connector).a();

        OaidApi.a result = null;
        if (!TextUtils.isEmpty(oaid)) {
            result = new OaidApi.a();
            result.a = oaid;
        }

        return result;
    }

    public abstract Intent createIntent(Context context);

    public abstract u5.b<SERVICE, String> createConnector();
}
