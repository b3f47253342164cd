/*
 * Holds device and app details in static fields shared across the SDK. collectDeviceInfo fills
 * most of them from a Context, so they read null (channel "") until it has run; storeIds fills the
 * two ids separately.
 */
package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * The device and app details that the requests send. collectDeviceInfo reads them; mid (the
 * appid) and gameId are set by storeIds once the server has accepted the appid. The channel is
 * the app's "vj_channel" meta-data, "" without one.
 */
public class DeviceInfo {
    public static String mac;
    public static String udid;
    public static String userAgent;
    public static String version;
    /**
     * One of "none", "wifi" or "mobile", as of the last collectDeviceInfo call.
     */
    public static String networkType;
    public static String channel = "";
    public static String mid;
    public static String gameId;
    private static String bid;

    public static void collectDeviceInfo(Context context) {
        bid = context.getPackageName();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mac = wifiManager.getConnectionInfo().getMacAddress();
        udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The system property may be absent, which leaves userAgent null.
        userAgent = System.getProperty("http.agent");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            networkType = "none";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = "wifi";
        } else {
            networkType = "mobile";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            version = packageManager.getPackageInfo(bid, 0).versionName;
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(bid, PackageManager.GET_META_DATA);
            channel = applicationInfo.metaData == null ? "" : applicationInfo.metaData.getString("vj_channel", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void storeIds(String appid, String gameid) {
        mid = appid;
        gameId = gameid;
    }

    /**
     * True only when the permission is granted to this app at the moment of the call.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The package name, or null before collectDeviceInfo has run.
     */
    public static String getBid() {
        return bid;
    }
}
