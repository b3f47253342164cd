/*
 * Registers the app with Google Cloud Messaging and keeps the resulting registration ID. start()
 * first checks Google Play services, then requests an ID on a background AsyncTask and reports
 * each stage through the optional GCMManagerListener. Each ID is saved together with the app
 * versionCode it was obtained under, in a private SharedPreferences file. getRegistrationId treats
 * a saved ID as absent once that versionCode differs. The gcm field is shared by start() and the
 * background task, which creates it if start() has not.
 */
package kr.brasatix.asia.aaa2017.GCM;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMManager {
    public static final String TAG = "GCMManager";

    private Context context;
    /**
     * Passed to gcm.register in the background task; the constructor does not check it.
     */
    private String SenderId;
    /**
     * Stays null when the constructor gets null; every callback site checks it first. Without a
     * listener, each successful registration is stored unconditionally.
     */
    private GCMManagerListener listener = null;

    /**
     * Null until start() finds Play services available or the background task creates it lazily.
     */
    private GoogleCloudMessaging gcm = null;

    // 체크 구글 플레이 서비스 결과 (서비스 업데이트 필요, 사용 가능, 지원되지 않음)
    public static final int RESULT_CHECK_GOOGLE_PLAY_SERVICE_UPDATE = 0;
    public static final int RESULT_CHECK_GOOGLE_PLAY_SERVICE_SUCCESS = 1;
    public static final int RESULT_CHECK_GOOGLE_PLAY_SERVICE_FAIL = -1;

    /**
     * Codes passed to onError. They are a separate set from the RESULT_ codes above, even though
     * both use -1.
     */
    public static final int ERR_NOT_SUPPORTED_THIS_DEVICE = -1;
    public static final int ERR_NEED_UPDATE_GOOGLE_PLAY_SERVICE = -2;
    public static final int ERR_OTHER = -3;

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code for the Play services error dialog; only the receiving Activity's
     * onActivityResult would see it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9001;

    /**
     * onAsyncPreExecute, plus the onSucceed and onError that follow a registration, come from
     * AsyncTask's UI-thread hooks. doInBackground runs on the worker thread, and its return value
     * decides whether the new ID is persisted.
     */
    public interface GCMManagerListener
    {
        void onAsyncPreExecute();
        boolean doInBackground(String regId);
        void onError(int code, String msg);
        /**
         * Only the registration task calls this, and it always passes isRefresh as true.
         */
        void onSucceed(String regId, boolean isRefresh);
    }

    public GCMManager(Context context, String senderId, GCMManagerListener listener) {
        this.context = context;
        this.SenderId = senderId;
        if (listener != null)
        {
            this.listener = listener;
        }
        Log.d(TAG, "Create GCMManager");
    }

    /**
     * With services available, a background registration runs when no valid ID is stored. With an
     * ID stored it also runs, but only if a listener is set. Other outcomes go straight to
     * onError.
     */
    public void start()
    {
        Log.d(TAG, "GCMManager start()");

        int ret = checkPlayServices(context);
        if (ret == RESULT_CHECK_GOOGLE_PLAY_SERVICE_SUCCESS) {
            gcm = GoogleCloudMessaging.getInstance(context);
            String regId = getRegistrationId();
            // Empty both when nothing was ever stored and when the stored ID belongs to another
            // app version.
            if (regId.length() == 0) {
                // 등록된 ID가 없다면 ID 갱신 수행
                registerInBackground();
            } else if (listener != null) {
                // An existing ID is unregistered before a new one is requested. An IOException
                // here is ignored, so re-registration still goes ahead.
                try {
                    gcm.unregister();
                }
                catch(IOException e)
                {
                }

                Log.d(TAG, "success. regId = " + regId);
                registerInBackground();
            }
        }
        else if (ret == RESULT_CHECK_GOOGLE_PLAY_SERVICE_UPDATE) {
            if (listener != null)
                listener.onError(ERR_NEED_UPDATE_GOOGLE_PLAY_SERVICE, "Need update Google Play Service.");
        }
        else if (ret == RESULT_CHECK_GOOGLE_PLAY_SERVICE_FAIL) {
            if (listener != null)
                listener.onError(ERR_NOT_SUPPORTED_THIS_DEVICE, "This device is not supported.");
        }

        Log.d(TAG, "end start().");
    }

    /**
     * Returns SUCCESS, UPDATE or FAIL. UPDATE also shows the Play services resolution dialog
     * before returning, so the user sees it while the caller reports the error.
     */
    public static int checkPlayServices(Context context) {
        Log.d(TAG, "start checkPlayServices()");

        int ret = RESULT_CHECK_GOOGLE_PLAY_SERVICE_SUCCESS;

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.d(TAG, "display google play services dialog");
                // The cast requires the passed context to be an Activity whenever the error is
                // user-recoverable; any other Context throws ClassCastException here.
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
                ret = RESULT_CHECK_GOOGLE_PLAY_SERVICE_UPDATE;
            } else {
                Log.d(TAG, "This device is not supported.");
                ret = RESULT_CHECK_GOOGLE_PLAY_SERVICE_FAIL;
            }
        }
        else
            Log.d(TAG, "enable google play services");

        Log.d(TAG, "end checkPlayServices()");
        return ret;
    }

    /**
     * Runs on the AsyncTask worker thread. commit() writes synchronously, and its boolean result
     * is ignored.
     */
    private void storeRegistrationId(String regId) {
        Log.d(TAG, "start storeRegistrationId()");

        final SharedPreferences prefs = getGcmPreferences();
        int appVersion = getAppVersion(context);
        Log.d(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();

        Log.d(TAG, "end storeRegistrationId()");
    }

    /**
     * The anonymous task is created and executed on each call, so two calls can register
     * concurrently and the later store wins.
     */
    private void registerInBackground() {
        (new AsyncTask<Void, Void, String>() {
            // Holds the exception text for onError; it stays empty when register returns without
            // throwing.
            String msg = "";

            @Override
            protected void onPreExecute() {
                Log.d(TAG, "start registerInBackground()");

                if (listener != null)
                    listener.onAsyncPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String regId = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    // Blocking network call, which is why it lives in doInBackground rather than
                    // on the UI thread.
                    regId = gcm.register(SenderId);

                    // The listener can veto persisting: returning false keeps the previous stored
                    // ID, yet onSucceed still fires with the new one.
                    if (listener != null) {
                        if (listener.doInBackground(regId) == true)
                            storeRegistrationId(regId);
                    }
                    else
                        storeRegistrationId(regId);


                } catch (IOException ex) {
                    // regId stays "" here, which onPostExecute reads as failure.
                    msg = ex.toString();
                }
                return regId;
            }

            @Override
            protected void onPostExecute(String regId) {
                Log.d(TAG, "end registerInBackground()");

                // An empty ID is the only failure signal passed from doInBackground.
                if (regId.length() == 0) {
                    if (listener != null)
                        listener.onError(ERR_OTHER, msg);
                }
                else {
                    if (listener != null) {
                        listener.onSucceed(regId, true);
                    }
                }
            }
        }).execute(null, null, null);
    }

    /**
     * Example: an ID stored under versionCode 5 while the app is now at 6 returns "", although the
     * stale ID stays in the file until the next store overwrites it.
     */
    public String getRegistrationId() {
        Log.d(TAG, "start getRegistrationId()");
        String regId = "";
        final SharedPreferences prefs = getGcmPreferences();
        regId = prefs.getString(PROPERTY_REG_ID, "");
        if (regId.length() == 0) {
            Log.d(TAG, "Registration not found.");
        }
        else {
            // Check if app was updated; if so, it must clear registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                    Integer.MIN_VALUE);
            // A missing version key reads as Integer.MIN_VALUE, which differs from any positive
            // versionCode, so the stored ID counts as stale.
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Log.d(TAG, "App version changed.");
                return "";
            }
        }
        Log.d(TAG, "end getRegistrationId()");

        return regId;
    }

    /**
     * Looks up the app's own package, so NameNotFoundException should not occur; it is rethrown
     * unchecked rather than declared.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * File name is the package name plus "_GCM". For package kr.brasatix.asia.aaa2017 it is
     * "kr.brasatix.asia.aaa2017_GCM".
     */
    private SharedPreferences getGcmPreferences() {
        return context
                .getSharedPreferences(context.getPackageName() + "_"
                        + "GCM", Context.MODE_PRIVATE);
    }
}
