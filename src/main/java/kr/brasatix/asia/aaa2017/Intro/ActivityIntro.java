/*
 * Full-screen intro screen that fetches startup data in two chained GET requests and then hands
 * everything back to its caller. On create it may log the user out, then requests the config. A
 * 200 config response is flattened into several JSON fields and checked for a server-maintenance
 * flag and a forced upgrade; only if neither stops it is the winner request sent. A 200 or 204
 * winner response schedules run, which returns all six JSON objects with result code 1002 and
 * finishes. A -1 code or unparsable JSON goes to the matching NetworkError, whose listener offers
 * a retry of that same request; other codes show the server's message. All dialogs share one
 * AlertDialog field, and the back key is ignored.
 */
package kr.brasatix.asia.aaa2017.Intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Setting.ActivityMyPage;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityIntro extends BaseActivity {
    private final String TAG = ActivityIntro.class.getSimpleName();

    private Handler handler = null;

    /**
     * Every dialog in this class is stored here, replacing the previous reference, so the dismiss
     * calls in the click listeners act on whichever dialog was created last.
     */
    private CustomAlertDialog AlertDialog = null;
    private Listener listener = null;

    /**
     * One NetworkError per request, each with its own reconnect listener, so a failed request
     * retries only itself.
     */
    private NetworkError networkConfigList = null;
    private NetworkError networkWinnerList = null;

    private AsyncThread asyncConfigThread = null;
    private AsyncThread asyncWinnerThread = null;

    private SharedPreferences pref = null;

    /**
     * The STR_ fields are set only on a 200 config response and are read by the maintenance and
     * upgrade checks that follow the parse.
     */
    private String STR_Version = null;
    private String STR_IsUpgrade = null;
    private String STR_Upgrade_Msg = null;
    private String STR_Package = null;
    private String STR_IsServer_Check = null;
    private String STR_Server_Msg = null;
    private String STR_IsCharge = null;

    /**
     * All of these except jsonObjectWinner are built by asyncResultData; jsonObjectWinner comes
     * from asyncResultDataWinner. Run calls toString on all six, and it is posted only on the
     * winner success path, which is reached only after a successful config parse.
     */
    private JSONObject jsonObjectNoti = null;
    private JSONObject jsonObjectPeriod = null;
    private JSONObject jsonObjectWinner = null;
    private JSONObject jsonObjectHeadLine = null;
    private JSONObject jsonObjectSNSLink = null;
    private JSONObject jsonObjectSeason = null;

    /**
     * Returns the collected data to the calling activity as six string extras under result code
     * 1002, then closes this screen.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.putExtra("NotiInfo", jsonObjectNoti.toString());
            intent.putExtra("WinnerInfo", jsonObjectWinner.toString());
            intent.putExtra("PeriodInfo", jsonObjectPeriod.toString());
            intent.putExtra("HeadLine", jsonObjectHeadLine.toString());
            intent.putExtra("SNSLink", jsonObjectSNSLink.toString());
            intent.putExtra("SeasonInfo", jsonObjectSeason.toString());
            setResult(1002, intent);
            finish();
            // Drops any other pending posts of this runnable on the handler.
            handler.removeCallbacks(run);

            // Called after finish so the closing screen fades out instead of using the default
            // transition.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the intro layout is drawn without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);

        setShowTopBar(false);
        listener = new Listener(ActivityIntro.this);
        networkConfigList = new NetworkError(this);
        networkConfigList.setNextReconnectListener(nextListener);
        networkWinnerList = new NetworkError(this);
        networkWinnerList.setNextReconnectListener(nextWinnerListener);
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);
        // The flag defaults to false, so the first launch (or a launch after the preferences are
        // cleared) logs the user out once and then records true; later launches skip this.
        if(!pref.getBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_NEW_APP), false))
        {
            ActivityMyPage.logout(this);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_NEW_APP), true);
            editor.apply();
        }
        // Auto-login defaults to true; if the user has turned it off, every launch starts logged
        // out.
        if(!pref.getBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), true))
            ActivityMyPage.logout(this);
        // Starts the request chain: config first, then winner.
        ConnectData();
    }

    /**
     * On API 11 to 20 the action bar container id is looked up among the system resources,
     * otherwise in this app's package. If the id resolves and the view exists, its visibility is
     * toggled directly; otherwise the support action bar is shown or hidden instead.
     */
    public void setShowTopBar(boolean bFlag) {//상단 Bar 설정
        int actionBarId;
        final View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final Resources sysResources = Resources.getSystem();
            actionBarId = sysResources.getIdentifier("action_bar_container", "id", "android");
        }
        else {
            actionBarId = getResources().getIdentifier("action_bar_container", "id", getPackageName());
        }
        if (actionBarId != 0) {
            final View actionBarView = decorView.findViewById(actionBarId);
            if (actionBarView != null) {
                actionBarView.setVisibility(bFlag ? View.VISIBLE : View.GONE);
            }
            else {
                if (bFlag) {
                    getSupportActionBar().show();
                }
                else {
                    getSupportActionBar().hide();
                }
            }
        }
        else {
            if (bFlag) {
                getSupportActionBar().show();
            }
            else {
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * Returns the installed versionName, or null if this package cannot be found; the lookup
     * exception is swallowed.
     */
    public String getAppVersion() {
        PackageInfo myPackageInfo = null;
        try
        {
            myPackageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }
        if(myPackageInfo != null)
            return myPackageInfo.versionName;
        return null;
    }

    /**
     * True only when the installed version compares lower than the server's version; a null server
     * version counts as not newer.
     */
    private boolean isNewVersion(String marketVersion) {
        if (marketVersion == null)
            return false;
        String currentVersion = getAppVersion();
        if (compareVersions(currentVersion, marketVersion) < 0)
            return true;
        else
            return false;
    }

    /**
     * Compares dot-separated segments as integers from left to right and returns the first nonzero
     * difference. For example, "1.2.10" against "1.2.9" compares 1 to 1, 2 to 2, then 10 to 9,
     * giving a positive result, so the installed version is newer. A non-numeric segment makes
     * Integer.valueOf throw NumberFormatException.
     */
    private int compareVersions(String currentVersion, String marketVersion)
    {
        String[] version1Array = currentVersion.split("\\.");
        String[] version2Array = marketVersion.split("\\.");

        int count = Math.min(version1Array.length, version2Array.length);

        for (int i = 0; i < count; i++) {
            int majorDiff = Integer.valueOf(version1Array[i]).compareTo(
                    Integer.valueOf(version2Array[i]));

            if (majorDiff != 0)
                return majorDiff;
        }
        // When all shared segments match, the longer string is greater: "1.2" against "1.2.0"
        // returns a negative value, so 1.2.0 counts as newer.
        return Integer.valueOf(version1Array.length).compareTo(version2Array.length);
    }

    /**
     * Reconnect handler for the config request: shows a non-cancelable dialog whose reconnect
     * button reruns ConnectData and whose finish button exits the app.
     */
    private onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                    getString(R.string.txt_custom_alert_title),
                    getString(R.string.txt_custom_alert_contents_network_error),
                    getString(R.string.btn_custom_alert_reconnect),
                    getString(R.string.btn_custom_alert_finish),
                    mReConnectClickListener,
                    mFinishClickListener);

            AlertDialog.setCancelable(false);
            // The dialog was just created, so this check guards only against showing the same
            // instance twice.
            if (!AlertDialog.isShowing()) {
                AlertDialog.show();
            }
        }
    };

    /**
     * Shared by both reconnect dialogs; System.exit ends the whole process rather than just this
     * activity.
     */
    View.OnClickListener mFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.dismiss();
            System.exit(0);
        }
    };
    View.OnClickListener mReConnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.dismiss();
            ConnectData();
        }
    };

    /**
     * Same dialog as nextListener, but reconnect retries only the winner request; the config
     * already parsed is kept.
     */
    private onNextDefinitionListener nextWinnerListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                    getString(R.string.txt_custom_alert_title),
                    getString(R.string.txt_custom_alert_contents_network_error),
                    getString(R.string.btn_custom_alert_reconnect),
                    getString(R.string.btn_custom_alert_finish),
                    mReConnectWinnerClickListener,
                    mFinishClickListener);

            AlertDialog.setCancelable(false);
            if (!AlertDialog.isShowing()) {
                AlertDialog.show();
            }
        }
    };

    View.OnClickListener mReConnectWinnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.dismiss();
            ConnectDataWinner();
        }
    };

    // 1. 컨피그정보 가져오기
    private void ConnectData() {
        // The request is a GET, so the JSON body is left empty.
        JSONObject json = new JSONObject();

        // A new AsyncThread is made for each attempt and kept in the field so asyncResultData can
        // read its data when the listener fires.
        asyncConfigThread = new AsyncThread(
                ActivityIntro.this,
                getString(R.string.Function_config),
                json,
                asyncExecuteListener,
                "GET");
        asyncConfigThread.execute();
    }
    // 2. 최근 하차 정보 가져오기
    private void ConnectDataWinner() {
        JSONObject json = new JSONObject();

        // Stored in its own field for the same reason, so the two requests' results never
        // overwrite each other.
        asyncWinnerThread = new AsyncThread(
                ActivityIntro.this,
                getString(R.string.Function_winner),
                json,
                asyncWinnerExecuteListener,
                "GET");
        asyncWinnerThread.execute();
    }
    // 1. 컨피그정보 가져오기
    private onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };
    // 2. 최근 하차 정보 가져오기
    private onAsyncExecuteListener asyncWinnerExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataWinner();
        }
    };
    // 1. 컨피그정보 가져오기
    private void asyncResultData() {
        // Guards against the callback firing before any thread has been created.
        if(asyncConfigThread!= null) {
            String threadData = asyncConfigThread.getThreadData();
            Log.d("nh", "asyncResultData jsonObject : " + threadData);

            // Starts at 0 so that if parsing fails before ResponseCode is read, the 200-only
            // checks after the try block are skipped.
            int iResponseCode = 0;
            try {
                JSONObject json = new JSONObject(threadData);
                iResponseCode = json.getInt("ResponseCode");
                // Data is read before the code is examined, so a response without a Data object
                // goes to the catch block and is reported as -1, even when its code was -1 or 200.
                JSONObject dataJson = json.getJSONObject("Data");

                // Most values sit in nested objects keyed by platform; the Android entry of each
                // is copied out into flat fields or small JSON objects for the caller.
                if(iResponseCode == 200)
                {
                    JSONObject jsonObjectVersion = dataJson.getJSONObject("Version");
                    STR_Version = jsonObjectVersion.getString("Version_Android");

                    // jsonObjectNoti gathers the notice flag, message, URL flag and URL under the
                    // keys IsNoti, Msg, IsNoti_URL and Noti_URL.
                    jsonObjectNoti = new JSONObject();
                    JSONObject jsonObjectIsNoti = dataJson.getJSONObject("IsNoti");
                    jsonObjectNoti.put("IsNoti", jsonObjectIsNoti.getString("IsNoti_Android"));
                    JSONObject jsonObjectNotiMsg = dataJson.getJSONObject("NotiMessage");
                    jsonObjectNoti.put("Msg", jsonObjectNotiMsg.getString("NotiMessage_Android"));

                    JSONObject jsonObjectIsNotiUrl = dataJson.getJSONObject("IsNotiURL");
                    jsonObjectNoti.put("IsNoti_URL", jsonObjectIsNotiUrl.getString("IsNotiURL_Android"));
                    JSONObject jsonObjectNotiUrl = dataJson.getJSONObject("NotiURL");
                    jsonObjectNoti.put("Noti_URL", jsonObjectNotiUrl.getString("NotiURL_Android"));

                    // IsUpgrade_Android and IsServerCheck_Android are plain strings in Data,
                    // unlike the nested message fields next to them.
                    STR_IsUpgrade = dataJson.getString("IsUpgrade_Android");
                    JSONObject jsonObjectUpgradeMsg = dataJson.getJSONObject("UpgradeMessage");
                    STR_Upgrade_Msg = jsonObjectUpgradeMsg.getString("UpgradeMessage_Android");
                    JSONObject jsonObjectPackage = dataJson.getJSONObject("PackageName");
                    STR_Package = jsonObjectPackage.getString("PackageName_Android");
                    STR_IsServer_Check = dataJson.getString("IsServerCheck_Android");
                    JSONObject jsonObjectServerMsg = dataJson.getJSONObject("ServerCheckMessage");
                    STR_Server_Msg = jsonObjectServerMsg.getString("ServerCheckMessage_Android");

                    JSONObject jsonObjectCharge = dataJson.getJSONObject("IsCharge");
                    STR_IsCharge = jsonObjectCharge.getString("IsCharge_Android");

                    jsonObjectHeadLine = new JSONObject();
                    JSONObject jsonObjectHeadLineMsg = dataJson.getJSONObject("HeadLineMessage");
                    jsonObjectHeadLine.put("HeadLineMsg", jsonObjectHeadLineMsg.getString("HeadLineMessage_Android"));
                    JSONObject jsonObjectHeadLineURL = dataJson.getJSONObject("HeadLinePath");
                    jsonObjectHeadLine.put("HeadLineURL", jsonObjectHeadLineURL.getString("HeadLinePath_Android"));

                    // The five URLs are copied unchanged from Data into one object under the same
                    // keys.
                    jsonObjectSNSLink = new JSONObject();
                    jsonObjectSNSLink.put("URL1",dataJson.getString("URL1"));
                    jsonObjectSNSLink.put("URL2",dataJson.getString("URL2"));
                    jsonObjectSNSLink.put("URL3",dataJson.getString("URL3"));
                    jsonObjectSNSLink.put("URL4",dataJson.getString("URL4"));
                    jsonObjectSNSLink.put("URL5",dataJson.getString("URL5"));

                    jsonObjectPeriod = new JSONObject();
                    jsonObjectPeriod.put("StartDateTime",dataJson.getString("StartDateTime"));
                    jsonObjectPeriod.put("EndDateTime",dataJson.getString("EndDateTime"));

                    // Season info renames the server keys, for example Button_URL to ButtonURL and
                    // IsChargeShow_Button to IsShowChargeButton.
                    jsonObjectSeason = new JSONObject();
                    jsonObjectSeason.put("ButtonURL",dataJson.getString("Button_URL"));
                    jsonObjectSeason.put("IsShowButton",dataJson.getString("IsShow_Button"));
                    jsonObjectSeason.put("CurrentSeason",dataJson.getString("Current_Season"));

                    JSONObject jsonObjectButton = dataJson.getJSONObject("Button_Title");
                    jsonObjectSeason.put("ButtonTitle",jsonObjectButton.getString("Button_Title_Android"));
                    jsonObjectSeason.put("IsShowChargeButton",dataJson.getString("IsChargeShow_Button"));

                }
                else if(iResponseCode == -1)
                {
                    // Code -1 is handed to NetworkError; the return skips the maintenance and
                    // upgrade checks below.
                    networkConfigList.setNetworkErrorCode(iResponseCode);
                    return;
                }
                else
                {
                    int code = dataJson.getInt("code");
                    String message = dataJson.getString("message");
                    // Code -500 shows a fixed local error text instead of the server's message.
                    if(code == -500)
                    {
                        AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_exception_error2),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);

                        listener.setCustomAlert(AlertDialog);
                        if( !AlertDialog.isShowing() ){
                            AlertDialog.show();
                        }
                    }
                    else
                    {
                        // Code -410 shows the server message, and its OK button logs the user out;
                        // the return ends handling there.
                        if(code == -410)
                        {
                            AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                                    getString(R.string.txt_custom_alert_title),
                                    Utils.fromHtml(message).toString(),
                                    getString(R.string.btn_custom_alert_ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AlertDialog.dismiss();
                                            ActivityMyPage.logout(ActivityIntro.this);
                                        }
                                    });
                            listener.setCustomAlert(AlertDialog);
                            if( !AlertDialog.isShowing() ){
                                AlertDialog.show();
                            }
                            return;
                        }
                        // Any other code shows the server's HTML message rendered to plain text,
                        // with the shared OK handler.
                        AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                                getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(message).toString(),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);

                        listener.setCustomAlert(AlertDialog);
                        if( !AlertDialog.isShowing() ){
                            AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed or incomplete response is treated the same as a network failure, so
                // the user gets the retry dialog.
                networkConfigList.setNetworkErrorCode(-1);
            }

            // After a 200, maintenance is checked before the upgrade, and either one stops the
            // chain. For example, with IsServerCheck "n", IsUpgrade "Y", a server version of "2.1"
            // and an installed "2.0", the comparison reaches 0 against 1 and returns negative, so
            // the upgrade dialog appears and the winner request is not sent.
            if (iResponseCode == 200) {
                // The check ignores case: "y" and "Y" both trigger the non-cancelable maintenance
                // dialog, whose only button kills the app.
                if (STR_IsServer_Check.toUpperCase().equals("Y")) {
                    AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                            getString(R.string.txt_custom_alert_title),
                            Utils.fromHtml(STR_Server_Msg).toString(),
                            getString(R.string.btn_custom_alert_finish),
                            listener.mKillClickListener);
                    AlertDialog.setCancelable(false);
                    listener.setCustomAlert(AlertDialog);
                    if (!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }

                    return;
                }
                else {
                    if (STR_IsUpgrade.toUpperCase().equals("Y") &&
                            isNewVersion(STR_Version)) //앱 버젼 업데이트 확인
                    {
                        AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                                getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(STR_Upgrade_Msg).toString(),
                                getString(R.string.btn_custom_alert_ok),
                                getString(R.string.btn_custom_alert_finish));
                        // The positive button uses the market listener built for STR_Package, and
                        // the negative button kills the app.
                        AlertDialog.setClickEventListener(
                                AlertListener.mMarketClickListener(
                                        ActivityIntro.this,
                                        AlertDialog,
                                        STR_Package),
                                listener.mKillClickListener);
                        AlertDialog.setCancelable(false);
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                        return;
                    }
                    else
                    {
                        // This is the only place the winner request is started, so it never runs
                        // unless the config request succeeded and passed both checks.
                        ConnectDataWinner();
                    }
                }
            }
        }
    }
    // 2. 최근 하차 정보 가져오기
    private void asyncResultDataWinner() {
        if(asyncWinnerThread!= null) {
            String threadData = asyncWinnerThread.getThreadData();
            Log.d("nh", "asyncResultData3 jsonObject : " + threadData);
            try {
                JSONObject json = new JSONObject(threadData);
                int iResponseCode = json.getInt("ResponseCode");
                // Both 200 and 204 are accepted, but Data must still be present; if it is missing,
                // the JSONException path reports -1.
                if (iResponseCode == 200 || iResponseCode == 204) {
                    jsonObjectWinner = json.getJSONObject("Data");
                    // A new Handler tied to the looper of the current thread runs the hand-off
                    // after 1500 ms, leaving the intro visible for that time.
                    handler = new Handler();
                    handler.postDelayed(run, 1500L);
                } else if (iResponseCode == -1) {
                    // As in the config handler, code -1 is handed to NetworkError, whose listener
                    // offers a retry of the winner request only.
                    networkWinnerList.setNetworkErrorCode(iResponseCode);
                    return;
                } else {
                    JSONObject dataJson = json.getJSONObject("Data");

                    int code = dataJson.getInt("code");
                    String message = dataJson.getString("message");
                    // The error handling mirrors the config handler: -500 shows the fixed text,
                    // -410 shows the message and logs out on OK, and any other code shows the
                    // message.
                    if (code == -500) {
                        AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_exception_error2),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);

                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    } else {
                        if (code == -410) {
                            AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                                    getString(R.string.txt_custom_alert_title),
                                    Utils.fromHtml(message).toString(),
                                    getString(R.string.btn_custom_alert_ok),
                                    new View.OnClickListener(){
                                        @Override
                                        public void onClick(View view) {
                                            AlertDialog.dismiss();
                                            ActivityMyPage.logout(ActivityIntro.this);
                                        }
                                    });
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                            return;
                        }

                        AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                                getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(message).toString(),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);

                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure here offers a retry of only the winner request.
                networkWinnerList.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * Back is ignored, so the user cannot leave the intro while requests or blocking dialogs are
     * pending.
     */
    @Override
    public void onBackPressed() {
        return;
    }
}
