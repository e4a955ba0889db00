package com.bytedance.bdtracker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Binds a service and reads a result from it. The connection is delivered on the main thread, so
 * {@link #a()} is called from a worker thread.
 */
public class u5<SERVICE, RESULT> {
    private static final long CONNECT_TIMEOUT_MS = 3000;

    private final Context context;
    private final Intent intent;
    private final b<SERVICE, RESULT> connector;

    public interface b<SERVICE, RESULT> {
        /** Turns the bound service's IBinder into SERVICE. */
        SERVICE a(IBinder binder);

        /** Reads the result from the service. */
        RESULT b(SERVICE service) throws Exception;
    }

    public u5(Context context, Intent intent, b<SERVICE, RESULT> connector) {
        this.context = context;
        this.intent = intent;
        this.connector = connector;
    }

    /**
     * @return the result, or null when the bind fails, the wait runs out or the read throws
     */
    public RESULT a() {
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            IBinder binder = binders.poll(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            return binder == null ? null : connector.b(connector.a(binder));
        } catch (Exception e) {
            return null;
        } finally {
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {
            }
        }
    }
}
