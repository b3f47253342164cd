/*
 * Keeps process-wide static state for sending device-tagged event records. trackInit stores the
 * application context and channel, stamps the day, and sends an "ini" record whose success sets
 * the initialized flag. Each later track call requires that flag and re-runs trackInit when the
 * stored day differs from DeviceInfo.today(). It then builds a JSON record of device and app
 * details through getJsonObject, encodes it with PayloadEncoder, hands it to TrackSender and
 * returns the sender's result. setDebug toggles logging of the raw JSON.
 */
package com.mi.adtracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mi.adtracker.net.TrackSender;
import com.mi.adtracker.util.DebugFlag;
import com.mi.adtracker.util.DeviceInfo;
import com.mi.adtracker.util.PayloadEncoder;

import org.json.JSONObject;

public final class MiAdTracker {
    private static final String TAG = MiAdTracker.class.getSimpleName();
    /**
     * Holds the most recently encoded payload; each send overwrites it.
     */
    private static String sJsonCode = "";
    private static String sInitTime = "";
    private static String sAdChannel = "";
    private static Context sContext = null;
    /**
     * Set only from TrackSender's result in trackInit. A failed first send therefore leaves every
     * track call returning false until trackInit is called again.
     */
    private static boolean sInitialized = false;

    /**
     * Reads sContext, so trackInit must have stored a context first. Any exception while filling
     * fields is printed, and the partly filled object is still returned.
     */
    private static JSONObject getJsonObject(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("t", type);
            jsonObject.put("im", DeviceInfo.deviceId(sContext));
            jsonObject.put("sn", DeviceInfo.systemProperty("ro.serialno"));
            jsonObject.put("mc", DeviceInfo.macAddress(sContext));
            jsonObject.put("id", DeviceInfo.androidId(sContext));
            jsonObject.put("ifa", "");
            jsonObject.put("v", DeviceInfo.versionCode(sContext));
            jsonObject.put("sv", "1");
            jsonObject.put("ch", sAdChannel);
            jsonObject.put("pl", "a");
            jsonObject.put("ua", DeviceInfo.userAgent());
            jsonObject.put("m", DeviceInfo.model());
            jsonObject.put("os", DeviceInfo.osVersion());
            jsonObject.put("cr", DeviceInfo.carrierName(sContext));
            jsonObject.put("pn", sContext.getPackageName());
            jsonObject.put("vn", DeviceInfo.versionName(sContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static void setDebug(boolean debug) {
        DebugFlag.enabled = debug;
    }

    /**
     * Returns false without sending when not initialized. If sInitTime no longer equals
     * DeviceInfo.today(), the tracker re-initializes first. A false result from that
     * re-initialization stops the call. An exception is only logged, and the event is still sent.
     */
    public static boolean trackFetchedAd() {
        if (sInitialized) {
            if (!sInitTime.equals(DeviceInfo.today())) {
                try {
                    if (!trackInit(sContext, sAdChannel))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                JSONObject jsonObject = getJsonObject("fetch_ad");
                sJsonCode = PayloadEncoder.encode(jsonObject.toString().getBytes("utf-8"));
                if (DebugFlag.enabled) Log.d(TAG, "获取到" + ":   sJsonCode:" + jsonObject.toString());
                return TrackSender.send(sJsonCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean trackInit(Context context, String adChannel) throws Exception {
        if (context == null || TextUtils.isEmpty(adChannel)) throw new Exception("Illegal context or adChannel");
        // Storing the application context keeps the static field from holding on to a caller's
        // Activity or Service.
        sContext = context.getApplicationContext();
        sAdChannel = adChannel;
        // The day is stamped before sending, so even a failed send updates sInitTime.
        sInitTime = DeviceInfo.today();
        try {
            JSONObject jsonObject = getJsonObject("ini");
            sJsonCode = PayloadEncoder.encode(jsonObject.toString().getBytes("utf-8"));
            // A failed send sets sInitialized to false, which stops later track calls; an
            // exception here leaves the previous value in place.
            sInitialized = TrackSender.send(sJsonCode);
            if (DebugFlag.enabled) Log.d(TAG, "初始化" + ": " + sInitialized + "  sJsonCode:" + jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sInitialized;
    }

    /**
     * Same flow as trackFetchedAd, with a "req_ad" record. When not initialized it returns false;
     * a day change re-initializes first, and a false re-init stops the call.
     */
    public static boolean trackRequestAd() {
        if (sInitialized) {
            if (!sInitTime.equals(DeviceInfo.today())) {
                try {
                    if (!trackInit(sContext, sAdChannel))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                JSONObject jsonObject = getJsonObject("req_ad");
                sJsonCode = PayloadEncoder.encode(jsonObject.toString().getBytes("utf-8"));
                if (DebugFlag.enabled) Log.d(TAG, "请求" + ":   sJsonCode:" + jsonObject.toString());
                return TrackSender.send(sJsonCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same flow with a "show_ad" record. An exception from re-initialization is only printed, and
     * the send still goes ahead.
     */
    public static boolean trackShowAd() {
        if (sInitialized) {
            if (!sInitTime.equals(DeviceInfo.today())) {
                try {
                    if (!trackInit(sContext, sAdChannel))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                JSONObject jsonObject = getJsonObject("show_ad");
                sJsonCode = PayloadEncoder.encode(jsonObject.toString().getBytes("utf-8"));
                if (DebugFlag.enabled) Log.d(TAG, "展示" + ":   sJsonCode:" + jsonObject.toString());
                return TrackSender.send(sJsonCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
