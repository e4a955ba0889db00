/*
 * Obtains device identifiers through MdidSdkHelper and reports them to an AppIdsUpdater as one
 * JSON string, or as "" on failure. getDeviceIds(Context) first downloads a certificate when the
 * configured URL differs from the saved one, and the download thread then calls the four-argument
 * getDeviceIds. That method initialises the certificate once per helper, starts the SDK and sends
 * each failure code to onSupport. onSupport either starts a single certificate download retry or
 * builds the JSON from the supplier. The static context, isDownload and supportCode are shared by
 * these calls and the download thread.
 */
package com.obtazo.sdk.sdk_core.genneral.utils.oaid;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.obtazo.sdk.sdk_core.genneral.utils.FileUtil;
import com.obtazo.sdk.sdk_core.genneral.utils.log.L;
import com.obtazo.sdk.sdk_core.genneral.utils.permission.PermissionUtils;
import com.obtazo.sdk.sdk_core.genneral.utils.sp.SpHelperUtil;
import com.obtazo.sdk.sdk_core.module.constant.PictureConfig;
import com.obtazo.sdk.sdk_core.module.inner.info.AppInfo;
import com.obtazo.sdk.sdk_core.module.inner.info.ConfigInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MiitHelper implements IIdentifierListener
{
    public static final int HELPER_VERSION_CODE = 20230202;
    private final AppIdsUpdater _listener;
    public static Context context;

    /**
     * Built from the package name, so package "pkg" gives "pkg.cert.pem". It is the asset read
     * when no downloaded file is usable, and the name a download is saved under when its URL does
     * not name a pem file.
     */
    public static final String ASSET_FILE_NAME_CERT = AppInfo.getInstance().getPackageName() + ".cert.pem";
    public static String certPath = PictureConfig.USER_PATH + "cert";

    /**
     * Set after the first download attempt whether or not it succeeded, and never reset here, so
     * the 1008616 retry in onSupport runs at most once per process.
     */
    public static boolean isDownload = false;
    public static boolean isGranted = false;
    private boolean isCertInit = false; // 证书是否已经初始化，true 已初始化
    public static int supportCode;

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }

    /**
     * @param callbackListener ID获取结果回调
     */
    public MiitHelper(AppIdsUpdater callbackListener) {
        final int realHelperVer = MdidSdkHelper.SDK_VERSION_CODE;
        if (realHelperVer != HELPER_VERSION_CODE) {
            Log.w(L.TAG, "SDK version not match.");
        }

        this._listener = callbackListener;
        // Checked only here; without this permission downloadFileCert does nothing and
        // getDeviceIds never reads a downloaded certificate.
        isGranted =  PermissionUtils.isGranted(AppInfo.getInstance().getActivity(), Manifest.permission_group.STORAGE);
        L.i(L.TAG,"OnIdsAvalid 2.1.0");
    }

    /**
     * 执行请求OAID等操作；配置的证书地址有变化时先拉取最新的证书。
     *
     * @param context App的上下文
     */
    public void getDeviceIds(Context context){
        this.context = context;

        String url = ConfigInfo.getInstance().getCaict_cert();
        String old_url = SpHelperUtil.getString("caict_cert_url", "");
        // An empty URL, or one equal to the saved URL, skips the download. The saved URL is
        // written only after a completed download, so a failed download is tried again on the next
        // call.
        if (!TextUtils.isEmpty(url) && !url.equals(old_url))
        {
            downloadFileCert(url); // 拉取最新的证书
        }
        else{
            getDeviceIds(context, true, true, true);
        }
    }



    /**
     * 执行请求OAID等操作。
     *
     * @param context App的上下文
     * @param isGetOAID 是否获取OAID
     * @param isGetVAID 是否获取VAID
     * @param isGetAAID 是否获取AAID
     */
    public void getDeviceIds(Context context, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
        String certStr = "";
        if (!isCertInit) {
            try {
                boolean isExist = false;
                if (isGranted) // 使用配置的证书
                {
                    // The downloaded file, under the name it was saved as, is used only with
                    // permission and only if it exists. Otherwise the asset is read.
                    certStr = certPath + File.separator + SpHelperUtil.getString("caict_cert_name", ASSET_FILE_NAME_CERT);
                    isExist = FileUtil.isFileExist(certStr);
                }

                // The loaders return "" when reading fails, and InitCert's answer sets isCertInit;
                // an Error caught below leaves it false, so a later call tries the certificate
                // again.
                isCertInit = MdidSdkHelper.InitCert(context, isExist ? loadPemFromAppointFile(certStr) : loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT));
            } catch (Error e) {
                e.printStackTrace();
            }

            if(!isCertInit){
                Log.w(L.TAG, "getDeviceIds: cert init failed");
            }
        }

        try {
            // Timeout for the SDK's ID requests, in milliseconds.
            MdidSdkHelper.setGlobalTimeout(5000L);
        } catch (Error e) {
            e.printStackTrace();
        }

        int errCode = 0;
        try{
            // If InitSdk throws an Error, errCode stays 0, matches no known code and ends in the
            // final branch, which still reports through onSupport.
            errCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, isGetOAID, isGetVAID, isGetAAID, this);
        } catch (Error e){
            e.printStackTrace();
        }

        // Reset on every call, so only a 1008616 result from this call lets onSupport start the
        // certificate download.
        supportCode = -1;
        // The failure branches pass this fresh IdSupplierImpl to onSupport so that the listener
        // still receives a result.
        IdSupplier unsupported = new IdSupplierImpl();
        if (errCode == 1008616) {
            Log.w(L.TAG, "cert not init or check not pass");
            supportCode = 1008616;
            // 证书未初始化或证书无效，获取失败
            onSupport(unsupported); // 证书无效从服务器拉取证书
        } else if (errCode == 1008612) {
            Log.w(L.TAG, "device not supported");
            onSupport(unsupported); // 不支持的设备厂商或ROM
        } else if (errCode == 1008613) {
            Log.w(L.TAG, "failed to load config file");
            onSupport(unsupported); // 加载配置文件出错
        } else if (errCode == 1008611) {
            Log.w(L.TAG, "manufacturer not supported");
            onSupport(unsupported); // 不支持的设备厂商
        } else if (errCode == 1008614) {
            // No call here: this helper was given to InitSdk as its listener, so the result is
            // expected later through onSupport.
            Log.i(L.TAG, "result delay (async)");
            // 获取操作是异步的，结果通过 OnSupport 回调函数返回。
        } else if (errCode == 1008615) {
            Log.w(L.TAG, "sdk call error");
            onSupport(unsupported);
        } else if (errCode == 1008610) {
            // 获取操作是同步的
            Log.i(L.TAG, "result ok (sync)");
        } else {
            Log.w(L.TAG,"getDeviceIds: unknown code: " + errCode);
            onSupport(unsupported);
        }
    }


    /**
     * 获取ID结果回调
     *
     * @param supplier ID信息提供者
     */
    @Override
    public void onSupport(IdSupplier supplier){
        // A null supplier gives the listener "" and never reaches the download retry.
        if (supplier == null) {
            Log.w(L.TAG, "onSupport: supplier is null");

            if(_listener != null) {
                _listener.OnIdsAvalid("");
            }

            return;
        }

        if (_listener == null) {
            Log.w(L.TAG, "onSupport: callbackListener is null");
            return;
        }

        // On the first 1008616 result the listener gets "" at once, and the download thread later
        // calls getDeviceIds again, so the listener may be called twice. Once isDownload is true,
        // a further 1008616 falls through to reading the supplier. Without storage permission no
        // download runs, so this "" is the only result.
        if (supportCode == 1008616 && !isDownload)
        {
            downloadFileCert(ConfigInfo.getInstance().getCaict_cert()); // 拉取最新的证书
            if(_listener != null) {
                _listener.OnIdsAvalid("");
            }
            return;
        }

        boolean isSupport = supplier.isSupported();
        boolean isLimit = supplier.isLimited();

        String OAID = supplier.getOAID();
        String VAID = supplier.getVAID();
        String AAID = supplier.getAAID();

        // JSONObject.put removes the key when the value is null, so an ID the supplier returns as
        // null is left out of the JSON.
        JSONObject object = new JSONObject();
        try {
            object.put("support", isSupport);
            object.put("limit", isLimit);
            object.put("OAID", OAID);
            object.put("VAID", VAID);
            object.put("AAID", AAID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(L.TAG,"OnIdsAvalid 2.1.0=  \n" + object);
        if(_listener != null) {
            // The listener receives this JSON, not a bare OAID, whatever its parameter is called.
            _listener.OnIdsAvalid(object.toString());
        }
    }

    public boolean isSDKLogOn = true;

    /**
     * 读取Assets目录下的证书文件。
     *
     * @param context 上下文
     * @param assetFileName 证书文件名
     * @return 证书内容
     */
    public static String loadPemFromAssetFile(Context context, String assetFileName)
    {
        // Lines are read one at a time and '\n' is added back after each, so any non-empty result
        // ends with a newline; an IOException, for example from a missing asset, gives "".
        String cert = "";
        try {
            InputStream is = context.getAssets().open(assetFileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuilder buf = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                buf.append(line).append('\n');
            }
            in.close();
            cert = buf.toString();
        } catch (IOException e) {
            Log.e(L.TAG, "loadPemFromAssetFile failed");
        }
        return cert;
    }

    /**
     * 读取指定的证书文件.
     *
     * @param appointFilePath 自定义的证书路径
     * @return 证书内容
     */
    public static String loadPemFromAppointFile(String appointFilePath)
    {
        return FileUtil.readFile(appointFilePath);
    }

    /**
     * Runs the download on a new thread, so the retried getDeviceIds call and any listener
     * callback it leads to happen off the caller's thread.
     */
    public void downloadFileCert(final String url)
    {
        if (isGranted) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The name is the text after the last '/', so ".../certs/app.pem" gives
                        // "app.pem". With no '/', lastIndexOf returns -1 and the whole URL is
                        // used.
                        String filename = url.substring(url.lastIndexOf("/") + 1);
                        String extension = FileUtil.getTypePart(filename);
                        if (!"pem".equals(extension)) {
                            filename = ASSET_FILE_NAME_CERT;
                        }

                        URL myURL = new URL(url);
                        URLConnection conn = myURL.openConnection();
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        int fileSize = conn.getContentLength();//根据响应获取文件大小
                        // A response without a Content-Length reports -1 here, which aborts the
                        // download through the catch below.
                        if (fileSize <= 0) throw new RuntimeException("无法获知文件大小 ");
                        if (is == null) throw new RuntimeException("stream is null");
                        File file1 = new File(certPath);
                        if (!file1.exists()) {//判断文件目录是否存在
                            file1.mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(certPath + "/" + filename);
                        byte[] buf = new byte[1024];
                        int ch;
                        while ((ch = is.read(buf)) != -1) {
                            fos.write(buf, 0, ch);
                        }
                        fos.close();

                        Log.i(L.TAG, "download success");
                        // These values are saved only after the whole file is written.
                        // getDeviceIds uses them to skip repeat downloads and to find the file.
                        SpHelperUtil.putString("caict_cert_url", url);
                        SpHelperUtil.putString("caict_cert_name", filename);
                        is.close();
                    } catch (Exception ex) {
                        Log.e(L.TAG, "download error: " + ex.getMessage(), ex);
                    }
                    // Runs even after a failed download, so the ID request still completes, and it
                    // marks the retry as used.
                    isDownload = true;
                    // Uses the static context set by the last getDeviceIds(Context) call.
                    getDeviceIds(context, true, true, true);
                }
            }).start();
        }
    }

}
