package com.pelmebex.core.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.io.StreamUtils;
import com.pelmebex.push.PushCenter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import org.json.JSONObject;

/**
 * Obtains and persists a device id, and sends one location fix when the location_key flag asks for
 * it.
 */
public class DeviceIdentifier implements ResponseListener {

    private static DeviceIdentifier instance = new DeviceIdentifier();
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();

    /**
     * Static guards allow only one device-id request chain and one location fix at a time.
     */
    private static boolean canRequestDevice = true;
    private static boolean canLocate = true;

    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                // Sends the first non-null fix, then stops and destroys the client, so each start
                // yields at most one upload.
                ApiRequester.getInstance().loadServerConfig(0, new ResponseListener() {
                    @Override
                    public void onSuccess(int i, Object result, Object o2) {
                        // The flag is cleared only when the server answers errno 0, so a failed
                        // upload is retried on the next start.
                        if (((JSONObject) result).optInt("errno") == 0) {
                            CacheUtil.putBoolean(context, "location_key", false);
                        }
                        canLocate = true;
                    }

                    @Override
                    public boolean onError(int i, Object o, Object o2) {
                        canLocate = true;
                        return false;
                    }
                }, (float) location.getLongitude(), (float) location.getLatitude());

                stopLocating();
                destroyLocationClient();
            }
        }
    };

    public static DeviceIdentifier getInstance() {
        return instance;
    }

    private Context context = null;

    private DeviceIdentifier() {
        context = DoubleBallApplication.getInstance().getApplicationContext();
    }

    /**
     * The preference copy wins; the external file is rewritten to match it, and is used only when
     * the preference is empty.
     */
    public void loadDeviceId() {
        String prefDeviceId = PreferenceHelper.getInstance().getStringOrDefault(
                "__vcx__zgv2awnlx2lk__", null);

        if (!TextUtils.isEmpty(prefDeviceId)) {
            LogUtils.debug("devid", "Got device id from preference " + prefDeviceId);
            // Sync preference device id to sdcard
            String deviceIdInFile = readDeviceIdFile();
            if (!prefDeviceId.equals(deviceIdInFile)) {
                LogUtils.debug("devid", "Write preference device id to sdcard");
                writeDeviceIdFile(prefDeviceId);
            }
            SysInfo.clientDeviceId = prefDeviceId;
        } else {
            // Try load device id from sdcard
            String deviceIdInFile = readDeviceIdFile();
            // File values of 5 characters or fewer are ignored.
            if (TextUtils.isEmpty(deviceIdInFile) || deviceIdInFile.length() <= 5) {
                // fail
            } else {
                // success
                LogUtils.debug("devid", "Got device id from sdcard " + deviceIdInFile);
                PreferenceHelper.getInstance().putString("__vcx__zgv2awnlx2lk__",
                        deviceIdInFile);
                SysInfo.clientDeviceId = deviceIdInFile;
            }
        }
    }

    /**
     * A device id is requested only when none was loaded and the network is up; call loadDeviceId
     * first.
     */
    public void start() {
        if (CacheUtil.getBoolean2(context, "location_key")) {
            reportLocationIfReady();
        }
        if (TextUtils.isEmpty(SysInfo.clientDeviceId)) {
            if (AppUtil.isNetworkAvailable(context)) {
                requestDeviceId();
            }
        }
    }

    private void reportLocationIfReady() {
        if (canLocate) {
            canLocate = false;

            createLocationClient();
            startLocating();
        }
    }

    private void requestDeviceId() {
        if (canRequestDevice) {
            canRequestDevice = false;
            // Two steps: request 900 fetches a server timestamp, whose reply then triggers
            // activation request 901.
            ApiRequester.getInstance().loadServerTimestamp(900, this);
            Log.e("TAG","send");
        }
    }

    @Override
    public void onSuccess(int identifier, Object result, Object extra) {
        if (identifier == 900) {
            JSONObject jsonObject = ((JSONObject) result).optJSONObject("data");
            int errno = jsonObject.optInt("errno");
            String timestamp = jsonObject.optString("timestamp");

            String a = SysInfo.versionName;
            String c = SysInfo.installChannel;
            String d = android.os.Build.MANUFACTURER+"-"+android.os.Build.MODEL;
            String i = AppUtil.getDeviceId(context);
            String l = CacheUtil.getLocation(context);
            // A location of "0.0,0.0" turns on location_key so a fix is taken and uploaded.
            if (l.equals("0.0,0.0")) {
                CacheUtil.putBoolean(context, "location_key", true);
                reportLocationIfReady();
            }
            String m = AppUtil.getWifiMacAddress(context);
            String n = SysInfo.appFlag;
            String o = String.valueOf(android.os.Build.VERSION.SDK_INT);
            String p = "android";
            String s = AppUtil.getAndroidId(context);
            String t = timestamp;
            // Signature input is fixed-order key=value pairs with errno appended right after t;
            // any change in order or format alters the signature.
            String preSign = "a="+a+"&c="+c+"&d="+d+"&i="+i+"&l="+l+
                    "&m="+m+"&n="+n+"&o="+o+"&p="+p+"&s="+s+"&t="+t+errno+"";
            String signature = AppUtil.sha256Hex(preSign);

            ApiRequester.getInstance().activateDevice(901, this, timestamp, i, m, p, d, s, o, a, c, l, signature,n);
            Log.e("TAG","time");
        }
        else if(identifier == 901) {
            JSONObject jsonObject = ((JSONObject) result).optJSONObject("data");
            int errno = jsonObject.optInt("errno");
            // Activation returns the new device id in errmsg when errno is 1; it is then stored in
            // preference, file and SysInfo.
            if (errno == 1) {
                String deviceId = jsonObject.optString("errmsg");
                PreferenceHelper.getInstance().putString("__vcx__zgv2awnlx2lk__", deviceId);
                writeDeviceIdFile(deviceId);
                SysInfo.clientDeviceId = deviceId;
                LogUtils.debug("devid", "Successfully got device id from server");

                String clientId = PreferenceHelper.getInstance().getString(PushCenter.CLIENT_ID_KEY);
                if (!TextUtils.isEmpty(clientId) || SysInfo.isLotteryEnabled()) {
                    ApiRequester.getInstance().bindPushDevice(0, clientId, SysInfo.appFlag, deviceId, "android", new ResponseListener() {
                        @Override
                        public void onSuccess(int i, Object o, Object o2) {
                            LogUtils.debug("push", "report device id to server success!");
                        }

                        @Override
                        public boolean onError(int i, Object o, Object o2) {
                            LogUtils.error("push", "report device id to server failed!");
                            return true;
                        }
                    });
                }
            }

            Log.e("TAG","device");
        }
         // Reset after both steps so a later start can request again; between 900 and 901 the
         // guard is briefly open.
         canRequestDevice = true;
    }

    @Override
    public boolean onError(int i, Object o, Object o2) {
        canRequestDevice = true;
        Log.e("TAG","error");
        return true;
    }



    private String readDeviceIdFile() {
        String str = null;
        File deviceIdFile = deviceIdFile();
        // Returns null when the file is missing or unreadable; the content is trimmed.
        if (deviceIdFile.isFile()) {
            try {
                str = StreamUtils.fetchText(deviceIdFile.toURI());
                str = str.trim();
            } catch (Throwable e) {
            }
        }
        return str;
    }

    private void writeDeviceIdFile(String s) {
        try {
            PrintWriter pw = new PrintWriter(deviceIdFile());
            pw.write(s);
            pw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private File deviceIdFile() {
        String packageHash = AppUtil.md5Hex(SysInfo.packageName);
        File dir = Environment.getExternalStorageDirectory();
        // File name comes from a hash of the package name, in external storage root, so it can
        // outlive app data.
        File deviceIdFile = new File(dir.getAbsolutePath(), ".system_" + packageHash);
        return deviceIdFile;
    }

    private void createLocationClient() {
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationOption(buildLocationOption());
        locationClient.setLocationListener(locationListener);
    }

    private AMapLocationClientOption buildLocationOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(true);
        mOption.setHttpTimeOut(30000L);
        mOption.setInterval(2000L);
        mOption.setNeedAddress(false);
        mOption.setOnceLocation(true);
        mOption.setOnceLocationLatest(true);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        return mOption;
    }

    private void startLocating() {
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void stopLocating() {
        locationClient.stopLocation();
    }

    private void destroyLocationClient() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            // locationOption becomes null here, so a later startLocating passes null to
            // setLocationOption.
            locationOption = null;
        }
    }
}
