/*
 * Plays the host under Robolectric and gives the other tests their shared helpers. startHost sets
 * the Activity in AppInfo and the ANDROID_ID. serveVendor installs the vendor package and binds
 * its service to a binder that replies with a chosen OAID. readOaid runs getOaid off the main
 * thread while it pumps the main looper. The run test prints the ids from MiitHelperProxy and the
 * OAID read through VendorOaidApi.
 */
package com.obtazo.sdk.sdk_core.genneral.utils.oaid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import com.bytedance.bdtracker.u5;
import com.bytedance.dr.OaidApi;
import com.bytedance.dr.impl.AbstractOaidApi;
import com.obtazo.sdk.sdk_core.module.inner.info.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;

/**
 * Plays the host: `mvn -q test -Dtest=OaidExample` prints the device's ids and a vendor's OAID.
 */
@RunWith(RobolectricTestRunner.class)
public class OaidExample {

    /** The short subclass that a caller writes for a vendor's OAID service. */
    public static class VendorOaidApi extends AbstractOaidApi<IBinder> {
        /**
         * serveVendor installs this exact package and binds SERVICE, so these constants must match
         * what it registers.
         */
        public static final String PACKAGE = "com.example.vendor.oaid";
        public static final ComponentName SERVICE = new ComponentName(PACKAGE, PACKAGE + ".OaidService");

        public VendorOaidApi() {
            super(PACKAGE);
        }

        @Override
        public Intent createIntent(Context context) {
            return new Intent().setComponent(SERVICE);
        }

        @Override
        public u5.b<IBinder, String> createConnector() {
            return new u5.b<IBinder, String>() {
                @Override
                public IBinder a(IBinder binder) {
                    // The service is spoken to with raw transactions, so the binder itself serves
                    // as SERVICE.
                    return binder;
                }

                @Override
                public String b(IBinder service) throws Exception {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // Sends an empty request and reads one string back, which is exactly what
                        // serveVendor's binder writes.
                        service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                        return reply.readString();
                    } finally {
                        // Recycled in finally, so both parcels go back to the pool even when
                        // transact throws.
                        data.recycle();
                        reply.recycle();
                    }
                }
            };
        }
    }

    /** Sets the host's Activity and the device's ANDROID_ID. */
    public static Application startHost(String androidId) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AppInfo.getInstance().setActivity(activity);
        // A null ANDROID_ID makes MdidSdkHelper.InitSdk report the device as unsupported.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return activity.getApplication();
    }

    /** Installs the vendor's package, whose service answers with the OAID. */
    public static void serveVendor(Application application, final String oaid) {
        PackageInfo info = new PackageInfo();
        info.packageName = VendorOaidApi.PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(info);
        // Every bindService for SERVICE receives this binder. Its onTransact ignores the code and
        // data and writes only the oaid.
        shadowOf(application).setComponentNameAndServiceForBindService(VendorOaidApi.SERVICE, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeString(oaid);
                return true;
            }
        });
    }

    /** Calls getOaid on a worker thread while the main looper runs. */
    public static OaidApi.a readOaid(final OaidApi api, final Context context) throws Exception {
        // u5.a blocks while it waits for a connection that arrives on the main thread, so getOaid
        // must not run on the main thread.
        FutureTask<OaidApi.a> task = new FutureTask<>(() -> api.getOaid(context));
        new Thread(task).start();
        while (!task.isDone()) {
            // Robolectric's main looper runs queued work only when it is idled. Without this step
            // onServiceConnected never runs, and the poll in u5 times out after 3000 ms with null.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Any exception from getOaid comes back wrapped in an ExecutionException.
        return task.get();
    }

    @Test
    public void run() throws Exception {
        Application application = startHost("9774d56d682e549c");
        new MiitHelperProxy().initComplete(application, ids -> System.out.println("ids: " + ids));

        serveVendor(application, "vendor-oaid-0001");
        VendorOaidApi api = new VendorOaidApi();
        System.out.println("vendor support: " + api.support(application));
        System.out.println("vendor OAID: " + readOaid(api, application).a);
    }
}
