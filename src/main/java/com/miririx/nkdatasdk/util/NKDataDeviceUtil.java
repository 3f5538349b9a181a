/*
 * Collects device details for the data SDK. init(Context) must run first: it stores the context
 * that getLocation uses later, and fills the IMEI, MAC address and model fields. The first two
 * stay empty when the phone-state permission is missing. getImei falls back to an identifier
 * persisted through NKDataUtil under "deviceID", so the value stays stable across launches.
 * getDeviceInfo gathers everything into an NKDeviceBase, including a blocking HTTP lookup of the
 * public IPv4 address, so it must be called off the UI thread.
 */
package com.miririx.nkdatasdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.miririx.nkdatasdk.data.NKDataUtil;
import com.miririx.nkdatasdk.entity.NKDeviceBase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * 获取设备信息
 * Function: 获取设备用户相关信息.
 *
 */
public class NKDataDeviceUtil {
    /**
     * Empty until init reads the telephony ID, or until getImei substitutes the stored or
     * generated one.
     */
    private String imei = "";
    private String macAddress = "";
    private String deviceModel = "";
    /**
     * Set only by init; getLocation depends on it.
     */
    private Context mCtx;

    public String getImei() {
        // An empty field means init found no permission, no telephony service or a null ID, so a
        // persisted substitute is used instead and then cached in the field.
        if("".equals(imei)) {
            if(NKDataUtil.getInstance().getStringData("deviceID").isEmpty()) {
                // Milliseconds times 1000 plus a three-digit random suffix; for example 1234 ms
                // and 457 give 1234457. It is stored so later launches reuse the same ID.
                imei = Long.toString(System.currentTimeMillis() * 1000 + random());
                NKDataUtil.getInstance().putData("deviceID", imei);
            }else{
                imei = NKDataUtil.getInstance().getStringData("deviceID");
            }
        }
        return imei;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    private static NKDataDeviceUtil mInstance = null;
    /**
     * Created lazily on the first call and shared afterwards; init must still be called on it
     * once.
     */
    public static NKDataDeviceUtil getInstance() {
        if (mInstance == null) {
            mInstance = new NKDataDeviceUtil();
        }

        return mInstance;
    }

    public void init(Context ctx){
        mCtx = ctx;
        // Before API 23 the permission is granted at install, so only newer versions need the
        // runtime check. Without the permission, imei and macAddress keep their empty defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            NKDataLog.NKLog.d("无READ_PHONE_STATE权限");
        }else {
            try {
                TelephonyManager localTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (localTelephonyManager != null) {
                    imei = (localTelephonyManager.getDeviceId() == null) ? "" : localTelephonyManager.getDeviceId();
                    NKDataLog.NKLog.d("imei : " + imei);
                }

                // Reached only if the telephony step threw nothing. An exception in either step is
                // printed, and the remaining fields stay empty.
                WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                macAddress = (wifi.getConnectionInfo().getMacAddress() == null) ? "" : wifi.getConnectionInfo().getMacAddress();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set regardless of permission, so the model is always available after init.
        deviceModel = Build.MODEL;
    }

    /**
     * Returns the last cached fix rather than a fresh one, trying GPS first and then the network
     * provider. It returns null when the fine-location permission is missing, when neither
     * provider has a fix, or when an exception occurs, including the null context seen when init
     * has not run.
     */
    public Location getLocation(){

        try {
            LocationManager lm = (LocationManager)mCtx.getSystemService(Context.LOCATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && mCtx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                NKDataLog.NKLog.d("无ACCESS_FINE_LOCATION权限");
            }else {
                Location localLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (localLocation != null) {
                    return localLocation;
                }else{
                    localLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (localLocation != null) {
                        return localLocation;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks interfaces in the order the system lists them and returns the first non-loopback IPv4
     * address. With several active interfaces, the choice depends on that order. Returns null when
     * no address matches or enumeration fails.
     */
    public String getIPv4(){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress  inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)){
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Like getIPv4 but also skips link-local addresses, and returns an empty string rather than
     * null when nothing matches.
     */
    public String getIPv6(){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress  inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && (inetAddress instanceof Inet6Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Fetches the public IPv4 address from the host configured in NKDataConfig. Any failure,
     * including a network call made on the main thread, an unreachable host or unexpected JSON, is
     * caught and leaves 0.0.0.0.
     */
    private String getOuterWebIp4(){
        String ret = "0.0.0.0";
        NKDataLog.NKLog.d("start get ip v4");
        try {
            String host = NKDataConfig.getInstance().getIpHost();
            // 新建一个URL对象
            URL infoUrl = new URL(host);
            BufferedReader br = new BufferedReader(new InputStreamReader(infoUrl.openStream()));
            // 读取返回结果
            StringBuilder sb = new StringBuilder("");
            String data = "";
            try {
                while ((data = br.readLine()) != null) {
                    sb.append(data).append("\r\n");
                }
            } finally {
                br.close();
            }
            String result = sb.toString();

            JSONObject obj = new JSONObject(result);
            JSONObject resultObj = new JSONObject(obj.getString("result"));
            String ip = resultObj.getString("ip");
            ret = ip;
            NKDataLog.NKLog.d("ip : " + ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    private int random(){
        // Yields 100 to 999 inclusive: Math.random() in [0,1) is scaled by 900 and truncated, so
        // 0.5 gives 550 and 0.9999 gives 999.
        return (int) (100 + Math.random() * (999 - 100 + 1));
    }

    /**
     * Blocks on the public IP request, so call it off the UI thread. The activity is used only to
     * read the screen size.
     */
    public NKDeviceBase getDeviceInfo(Activity context){
        NKDeviceBase deviceBase = new NKDeviceBase();
        deviceBase.setDevice_id(getImei());
        deviceBase.setDevice_model(getDeviceModel());

        deviceBase.setExtra("extra");
        deviceBase.setIp(getOuterWebIp4());
        // Each getLocation call queries the providers again. When no fix exists, both coordinates
        // are empty strings.
        if(getLocation() != null){
            deviceBase.setLatitude(getLocation().getLatitude() + "");
            deviceBase.setLongitude(getLocation().getLongitude() + "");
        }else{
            deviceBase.setLatitude("");
            deviceBase.setLongitude("");
        }
        deviceBase.setOs("Android");
        deviceBase.setOs_version(NKPhoneUtil.getInstance().getOsVersion());

        int screenHeight = NKScreenUtil.getScreenHeight(context);
        int screenWidth = NKScreenUtil.getScreenWidth(context);
        // Normalises to portrait so width is always the shorter side: a landscape reading of 1920
        // wide by 1080 high becomes width 1080 and height 1920. Equal sides pass through
        // unchanged.
        if(screenHeight > screenWidth){
            deviceBase.setScreen_width(screenWidth);
            deviceBase.setScreen_height(screenHeight);
        }else{
            deviceBase.setScreen_width(screenHeight);
            deviceBase.setScreen_height(screenWidth);
        }

        return deviceBase;
    }
}
