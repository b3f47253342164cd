/*
 * Entry point of the SDK, holding its settings in static fields so that instance setters, init and
 * the static loadData and shared methods all see the same values. init checks runtime permissions,
 * then initSdk gathers device info and validates appid and the MAC address. It then asks the
 * server for registration status and reports the outcome through IVJAppidStatus. loadData reads
 * the last known location and checks permissions. On channel "dalrozo" it re-checks registration,
 * then requests nearby players, whose "rid" is saved as the token that shared later sends. Setters
 * must run before init, because initSdk reads appid, the Weibo settings and footerDisplay.
 */
package com.dalrozo.vj.listener;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalrozo.vj.config.AppConfig;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.x;
import com.dalrozo.vj.utils.DeviceInfo;
import com.dalrozo.vj.utils.PrefStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class IVJAPI {

    public static final int VJ_Tencent_Zone = 3;            // 腾讯qq空间
    public static final int VJ_Tencent_QQ = 4;              // 腾讯qq
    public static final int VJ_Sina = 5;                    // 新浪微博
    public static final int VJ_WX_Session = 1;              // 微信好友
    public static final int VJ_WX_Timeline = 2;             // 微信朋友圈
    public static final String VJ_PREFIX = "vj_";
    /**
     * VJ_ON_PRESENT has the same value, 3, as VJ_Tencent_Zone, so these constants and the
     * share-channel constants cannot be told apart by value alone.
     */
    public static final int VJ_ON_PRESENT = 3;
    public static final int VJ_CLOSE = 2;
    /**
     * VJ_SUCCESS, VJ_ERROR, VJ_ERROR_NOMAC and VJ_APPID_INVALID are the values initSdk passes to
     * IVJAppidStatus.appidStatus.
     */
    public static final int VJ_SUCCESS = 1;                 // 成功
    public static final int VJ_ERROR = -1;                  // 调用失败
    public static final int VJ_ERROR_NOMAC = 4;             // 调用失败 没有读取到mac地址
    public static final int VJ_APPID_INVALID = 0;           // appid 非法

    /**
     * Set to the latest status callback passed to initSdk, before any check runs, so it is set
     * even when the appid check fails.
     */
    public static IVJAppidStatus state;
    /**
     * True once a registration query returns a result other than "0". Both initSdk and loadData
     * update it.
     */
    public static boolean midStute;

    /**
     * Stays 0 until the first successful status query in initSdk, which sets it to 1, 2 or 3.
     */
    private static Integer adType = 0;
    /**
     * Written to PrefStore during initSdk, so it only takes effect when set before init.
     */
    private Boolean footerDisplay = true;
    /**
     * longitude and latitude are decimal strings written by locateDevice, or "" when there is no
     * permission or no fix.
     */
    private static String longitude = "";
    private static String latitude = "";

    // 微博登录的app_key
    private String weiboAppKey;
    // 微博登录的app_secret
    private String weiboAppSecret;
    // 微博登录的redirect_url
    private String weiboRedirectUrl;

    public void setFooterDisplay(Boolean footerDisplay) {
        this.footerDisplay = footerDisplay;
    }

    public static Integer getAdType() {
        return adType;
    }
    public static void setAdType(Integer adType) {
        IVJAPI.adType = adType;
    }
    /**
     * Static although the setters are instance methods, so every IVJAPI instance and the static
     * loadData share one appid and gameid.
     */
    private static String appid;
    private static String gameid;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public void setWeibo_app_key(String weibo_app_key) {
        this.weiboAppKey = weibo_app_key;
    }

    public void setWeibo_app_secret(String weibo_app_secret) {
        this.weiboAppSecret = weibo_app_secret;
    }

    public void setWeibo_redirect_url(String weibo_redirect_url) {
        this.weiboRedirectUrl = weibo_redirect_url;
    }

    /**
     * 检查appid是否非法，如果非法，返回true
     *
     * @return 返回true时，表示appid非法
     */
    private boolean checkAppid(Context context) {
        // Null and "" both count as missing. A toast is shown as well as the log entry.
        if (TextUtils.isEmpty(appid)) {
            Log.w("IVJAPI", "appid 不能为空");
            Toast.makeText(context, "appid 不能为空", Toast.LENGTH_SHORT).show();
            return true;
        }
        // The Weibo settings are copied into AppConfig only when all three are non-empty, so a
        // partial set leaves AppConfig unchanged.
        if (!TextUtils.isEmpty(weiboAppKey) &&
                !TextUtils.isEmpty(weiboAppSecret) &&
                !TextUtils.isEmpty(weiboRedirectUrl)) {
            AppConfig.weiboAppKey = weiboAppKey;
            AppConfig.weiboAppSecret = weiboAppSecret;
            AppConfig.weiboRedirectUrl = weiboRedirectUrl;
        }
        return false;
    }

    private void initSdk(Context context,IVJAppidStatus status){
        DeviceInfo.collectDeviceInfo(context);
        // PrefStore.init must come before saveFooterDisplay here and before the saveMidType calls
        // in the callback.
        PrefStore.init(context);
        PrefStore.saveFooterDisplay(footerDisplay);

        //appid传输错误，返回-1就可以知
        state = status;
        if (checkAppid(context)) {
            status.appidStatus(VJ_ERROR);
            return;
        }
        // DeviceInfo.mac is filled by collectDeviceInfo above, so this check must follow it. A
        // null or whitespace-only MAC stops init with VJ_ERROR_NOMAC.
        if (DeviceInfo.mac == null || "".equals(DeviceInfo.mac.trim())) {
            status.appidStatus(VJ_ERROR_NOMAC);
            return;
        }

        ApiClient api = new ApiClient();
	    //查询是否注册过
        api.getMidStatus(context,appid,gameid, new ApiClient.ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // optString yields "" for a missing key, so an absent field falls through to the
                // else branches below.
                String result = json.optString("result");
                String midType = json.optString("midt");
                String adTypeString = json.optString("adT");

                // "adT" of "1" gives 1 and "3" gives 3. Any other value, e.g. "2", "5" or a
                // missing key, gives 2.
                if (adTypeString.equals("1")) {
                    setAdType(1);
                } else if (adTypeString.equals("3")) {
                    setAdType(3);
                } else {
                    setAdType(2);
                }

                if (midType.equals("1")) {
                    PrefStore.saveMidType("1");
                } else {
                    PrefStore.saveMidType("2");
                }
                // Only "0" means unregistered. Any other value, including a missing "result",
                // reports VJ_SUCCESS and stores the ids.
                if ("0".equals(result)) {
                    midStute = false;
                    status.appidStatus(VJ_APPID_INVALID);
                } else {
                    status.appidStatus(VJ_SUCCESS);
                    midStute = true;
                }
                if (midStute){
                    DeviceInfo.storeIds(IVJAPI.appid, IVJAPI.gameid);
                }
            }
            // A server-side failure reports VJ_APPID_INVALID, while a transport exception in
            // onError reports VJ_ERROR.
            @Override
            public void onFailure(String code, String errorMessage) {
                status.appidStatus(VJ_APPID_INVALID);
            }

            @Override
            public void onError(Throwable ex) {
                status.appidStatus(VJ_ERROR);
            }
        });
    }
    /**
     * Static, so an Application can call it before any IVJAPI instance exists.
     */
    public static void applicationInit(Application application){
        x.Ext.init(application);
    }

    /**
     * 检查权限后初始化SDK，结果通过status回调
     *
     * @param status
     */

    public void init(final Context context, final IVJAppidStatus status) {
        // Below API 23 permissions are granted at install, so initSdk runs directly. On 23 and
        // above, a missing permission shows the dialog and status is never called.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPhonePermission(context) && hasStoragePermission(context)) {
               initSdk(context,status);
            } else {
                showPermissionDialog(context);
            }
        } else {
            initSdk(context,status);
        }
    }

    /**
     * 检查是否有读取手机状态的权限
     */
    private boolean hasPhonePermission(Context context) {
        if (DeviceInfo.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 检查是否有写入存储的权限
     */
    private boolean hasStoragePermission(Context context) {
        if (DeviceInfo.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 请求权限操作对话框
     */
    private void showPermissionDialog(final Context context) {
        // Nothing here re-runs init after the user returns from settings, so the caller must call
        // init again.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("权限申请");
        builder.setMessage("请在设置-应用-当前应用-权限管理中开启电话、存储、位置信息权限，否则无法正常使用");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(context);
            }
        });
        // Not cancelable, so the back key or an outside tap cannot close it; only the two buttons
        // can.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 开启应用的设置
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens the details page of this app rather than the general settings
        // list.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    private static void locateDevice(Context context) {
        // Only the fine-location permission is checked. Without it, both coordinates are reset to
        // "" so stale values are not sent.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);

            String locationProvider = LocationManager.GPS_PROVIDER;
            // Only last known fixes are read, first from GPS and then from the network provider;
            // no new fix is requested.
            Location location = locationManager.getLastKnownLocation(locationProvider);
            //如果 GPS 服务不可用，获取网络定位
            if (location == null) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
                location = locationManager.getLastKnownLocation(locationProvider);
            }

            if(location!=null){
                latitude = String.valueOf(location.getLatitude());
                longitude= String.valueOf(location.getLongitude());
            }else{
                latitude = "";
                longitude="";
            }
        }else{
            latitude = "";
            longitude="";
        }
    }

    /**
     * 获取周边玩家数据，结果通过callback返回。
     * 缺少权限时返回错误码1001；appid状态查询失败或无效时返回0；请求异常时返回-1。
     */
    public static void loadData(Context context, String page, String size, IVJData callback) {

        // Location is refreshed before the permission checks, so the static coordinates change
        // even when the call ends with fault 1001.
        locateDevice(context);

        // Both checks report code 1001, and the message tells which permission is missing. The
        // phone-state check runs first.
        if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            callback.fault("1001", "没有允许读取用户数据的权限");
            return;
        }
        if (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            callback.fault("1001", "没有允许读写SD卡的权限");
            return;
        }

        // Re-initialized here because loadData is static and does not rely on init having run.
        PrefStore.init(context);
        DeviceInfo.collectDeviceInfo(context);

        final ApiClient api = new ApiClient();


        // Only the "dalrozo" channel re-checks registration before every request. Other channels
        // go straight to requestNearbyPlayers.
        if (DeviceInfo.channel.equals("dalrozo")) {

            api.getMidStatus(context,appid,gameid, new ApiClient.ResultCallback2<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    String result = json.optString("result");
                    String midType = json.optString("midt");

                    if (midType.equals("1")) {
                        PrefStore.saveMidType("1");
                    } else {
                        PrefStore.saveMidType("2");
                    }
                    // Result "0" and server failure both report fault "0" with an empty message,
                    // while a transport exception reports "-1".
                    if ("0".equals(result)) {
                        midStute = false;
                        callback.fault("0","");
                    } else {
                        midStute = true;
                        if (midStute){
                            DeviceInfo.storeIds(appid, gameid);
                        }

                        // 已经注册过, 进行下一步操作
                        requestNearbyPlayers(context, page, size,callback, api);
                    }

                }

                @Override
                public void onFailure(String code, String errorMessage) {
                    callback.fault("0","");
                }

                @Override
                public void onError(Throwable ex) {
                    callback.fault("-1","");
                }
            });

        } else {
            requestNearbyPlayers(context, page, size, callback, api);
        }
    }

    /**
     * The same ApiClient is reused for the follow-up request on the "dalrozo" path.
     */
    private static void requestNearbyPlayers(Context context, String page, String size, final IVJData callback,
                                             ApiClient api) {
        // Concatenating with "" turns a null argument into the text "null". A null page, for
        // example, is sent as "null".
        api.getNearbyPlayersByUrl(context, page + "", longitude + "", latitude + "", "2", size + "",
                new ApiClient.ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String rid = json.optString("rid");

                // When "optional_resp" is missing, isNextPage becomes "".
                JSONObject optionObject = json.optJSONObject("optional_resp");
                String isNextPage = optionObject == null ? "" : optionObject.optString("isNextPage");
                String unit = json.optString("unit");

                // The caller receives a new object with only data, isNextPage and unit. If "data"
                // is missing, optJSONArray gives null, and put with null leaves no "data" key.
                JSONObject result = new JSONObject();
                JSONArray array = json.optJSONArray("data");
                try {
                    result.put("data", array);
                    result.put("isNextPage", isNextPage);
                    result.put("unit", unit);
                } catch (JSONException e) {
                    // A put failure is only printed, and the callback below still receives
                    // whatever was added.
                    e.printStackTrace();
                }
                // The token is saved before succee runs, so a shared call made from inside the
                // callback already sends this rid.
                if (rid != null) {
                    PrefStore.saveToken(rid);
                }

                callback.succee(result);
            }

            @Override
            public void onFailure(String code, String errorMessage) {
                callback.fault(code, errorMessage);
            }

            @Override
            public void onError(Throwable ex) {
                callback.fault("-1", "");
            }
        });
    }

    /**
     * Sends the token saved by the latest nearby-players request, so shared depends on a prior
     * loadData.
     */
    public static void shared(Context context, String id, String channel, final IVJData callback) {

        PrefStore.init(context);
        ApiClient api = new ApiClient();

        api.reportShare(context, id, PrefStore.getToken(), channel, new ApiClient.ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // The server JSON is passed through unchanged, unlike the reshaped object from
                // requestNearbyPlayers.
                callback.succee(json);
            }

            @Override
            public void onFailure(String code, String errorMessage) {
                callback.fault(code, errorMessage);
            }

            @Override
            public void onError(Throwable ex) {
                callback.fault("-1", "");
            }
        });

    }

}
