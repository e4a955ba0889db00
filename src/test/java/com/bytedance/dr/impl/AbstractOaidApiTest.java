/*
 * Checks the vendor OAID base class through VendorOaidApi under Robolectric. Support should follow
 * whether the vendor package is installed. getOaid should return the string that the bound service
 * answers.
 */
package com.bytedance.dr.impl;

import static com.obtazo.sdk.sdk_core.genneral.utils.oaid.OaidExample.readOaid;
import static com.obtazo.sdk.sdk_core.genneral.utils.oaid.OaidExample.serveVendor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obtazo.sdk.sdk_core.genneral.utils.oaid.OaidExample.VendorOaidApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbstractOaidApiTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void supportTellsWhetherTheVendorPackageIsInstalled() {
        assertFalse(new VendorOaidApi().support(application));
        // A null context is expected to give false rather than throw.
        assertFalse(new VendorOaidApi().support(null));

        // Installs the package, so support turns true from here on.
        serveVendor(application, "vendor-oaid");

        assertTrue(new VendorOaidApi().support(application));
    }

    @Test
    public void getOaidReadsTheBoundServiceAndGivesNullForAnEmptyOaid() throws Exception {
        serveVendor(application, "vendor-oaid");
        assertEquals("vendor-oaid", readOaid(new VendorOaidApi(), application).a);

        serveVendor(application, "");
        // An empty OAID from the service is expected to give no result at all, not an object that
        // holds an empty string.
        assertNull(readOaid(new VendorOaidApi(), application));
    }
}
