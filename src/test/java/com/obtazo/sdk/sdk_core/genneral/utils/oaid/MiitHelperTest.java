/*
 * Tests how MiitHelper hands the device's ids to a listener as JSON. MdidSdkHelper answers only
 * once a certificate has passed InitCert, and it takes the OAID from ANDROID_ID. Certificates come
 * from the bundled asset, from a file under certPath or from the configured URL. Each test first
 * resets the static state that survives between tests: the saved certificate file, the download
 * flag and the certificate URL.
 */
package com.obtazo.sdk.sdk_core.genneral.utils.oaid;

import static com.obtazo.sdk.sdk_core.genneral.utils.oaid.OaidExample.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.obtazo.sdk.sdk_core.genneral.utils.FileUtil;
import com.obtazo.sdk.sdk_core.genneral.utils.sp.SpHelperUtil;
import com.obtazo.sdk.sdk_core.module.inner.info.ConfigInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MiitHelperTest {
    /**
     * The JSON expected on success, as one exact string, so field order matters. Its OAID equals
     * the ANDROID_ID that setUp gives the host.
     */
    private static final String IDS = "{\"support\":true,\"limit\":false,\"OAID\":\"device-id\"}";

    /**
     * Collects every string the listener receives. A poll() without a timeout sees only what was
     * delivered synchronously.
     */
    private final LinkedBlockingQueue<String> ids = new LinkedBlockingQueue<>();
    private Application application;
    private File certFile;
    private HttpServer server;
    private String cert;

    @Before
    public void setUp() {
        application = startHost("device-id");
        // The asset's certificate text is both the body that serveCert returns and the content a
        // saved file should have.
        cert = MiitHelper.loadPemFromAssetFile(application, MiitHelper.ASSET_FILE_NAME_CERT);
        certFile = new File(MiitHelper.certPath, MiitHelper.ASSET_FILE_NAME_CERT);
        // A file left by an earlier test would otherwise decide which certificate is used.
        certFile.delete();
        MiitHelper.isDownload = false;
        ConfigInfo.getInstance().setCaict_cert(null);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void grantStorage() {
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Serves the test certificate at the configured URL, with or without a Content-Length. */
    private String serveCert(final boolean withLength, String name) throws IOException {
        final byte[] body = cert.getBytes("UTF-8");
        // Port 0 lets the system pick a free port, so the URL is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/" + name, exchange -> {
            // A length of 0 makes the server send the body chunked, with no Content-Length header.
            exchange.sendResponseHeaders(200, withLength ? body.length : 0);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        ConfigInfo.getInstance().setCaict_cert(url);
        return url;
    }

    private String nextIds() throws InterruptedException {
        // Waits up to ten seconds, for paths where the ids arrive asynchronously after a download.
        return ids.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void initCompleteHandsOnTheIdsAsJson() {
        new MiitHelperProxy().initComplete(application, ids::add);

        assertEquals(IDS, ids.poll());
    }

    @Test
    public void failuresHandOnNoIds() {
        // With a null ANDROID_ID, InitSdk reports the device as unsupported. The JSON expected
        // then has support false and no OAID.
        startHost(null);
        MiitHelper helper = new MiitHelper(ids::add);
        helper.getDeviceIds(application);
        // A null supplier is expected to hand on an empty string.
        helper.onSupport(null);

        assertEquals("{\"support\":false,\"limit\":false}", ids.poll());
        assertEquals("", ids.poll());
    }

    @Test
    public void chosenKindsAreRequestedWithTheAssetWithoutPermission() throws IOException {
        certFile.getParentFile().mkdirs();
        // Without storage permission, this empty file is expected to be ignored, so the asset
        // certificate passes.
        new FileOutputStream(certFile).close(); // an empty certificate, read only with permission

        // getOaid is false here, so the supplier has a null OAID and the expected JSON has no OAID
        // key.
        new MiitHelper(ids::add).getDeviceIds(application, false, true, true);

        assertEquals("{\"support\":true,\"limit\":false}", ids.poll());
    }

    @Test
    public void changedCertificateUrlIsDownloadedWithPermissionOnly() throws Exception {
        String url = serveCert(true, "cert");
        new MiitHelper(ids::add).getDeviceIds(application);
        // Without permission, nothing arrives within 500 ms and no file is written.
        assertNull(ids.poll(500, TimeUnit.MILLISECONDS));
        assertFalse(certFile.exists());

        grantStorage();
        new MiitHelper(ids::add).getDeviceIds(application);

        assertEquals(IDS, nextIds());
        assertEquals(cert, FileUtil.readFile(certFile.getPath()));
        // After a successful download, the URL is kept under caict_cert_url.
        assertEquals(url, SpHelperUtil.getString("caict_cert_url", ""));
    }

    @Test
    public void downloadWithoutContentLengthSavesNothingAndUsesTheAsset() throws Exception {
        grantStorage();
        serveCert(false, "cert");
        new MiitHelper(ids::add).getDeviceIds(application);

        assertEquals(IDS, nextIds());
        assertFalse(certFile.exists());
        // A body without a length is not saved and its URL is not recorded, yet the asset still
        // gives the ids.
        assertEquals("", SpHelperUtil.getString("caict_cert_url", ""));
    }

    @Test
    public void certificateThatDoesNotPassIsDownloadedAgain() throws Exception {
        grantStorage();
        String url = serveCert(true, "cert.pem");
        // The stored URL already equals the served one. It is the empty file, which fails
        // InitCert, that leads to the download.
        SpHelperUtil.putString("caict_cert_url", url);
        certFile.getParentFile().mkdirs();
        new FileOutputStream(certFile).close();

        new MiitHelper(ids::add).getDeviceIds(application);

        // The failing empty certificate is expected to hand on an empty string first.
        assertEquals("", nextIds());
        assertEquals(IDS, nextIds()); // read from the file saved under the URL's own name
        // The file name comes from the URL's last path part, here cert.pem.
        assertEquals(cert, FileUtil.readFile(MiitHelper.certPath + "/cert.pem"));
    }
}
