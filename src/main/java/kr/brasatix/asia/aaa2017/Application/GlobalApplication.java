/*
 * Holds app-wide state. It installs MultiDex support, starts the Facebook SDK at startup and
 * lazily builds one Google Analytics tracker, which is skipped while the default locale contains
 * ZH_CN. It also keeps a news URL and a position in static fields so one component can pass them
 * to another through the application object.
 */
package kr.brasatix.asia.aaa2017.Application;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import kr.brasatix.asia.aaa2017.R;

public class GlobalApplication extends MultiDexApplication {


    /**
     * Created on the first getDefaultTracker call made outside a ZH_CN locale, then reused on
     * every later call.
     */
    private Tracker mTracker;

    public static Activity currentActivity = null;
    /**
     * Set in onCreate and cleared in onTerminate; volatile so other threads see the latest value.
     */
    private static volatile GlobalApplication instance = null;
    /**
     * Static, written by setNewUrl and read by getNewUrl; null until first set, just as
     * INT_NewPosition reads 0 until first set.
     */
    private static String STR_NewUrl;
    private static int INT_NewPosition;


    /**
     * MultiDex Enabled
     */
    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    /**
     * Synchronized so two concurrent first calls cannot create two trackers. Under a ZH_CN locale
     * nothing is created, and mTracker is returned as it stands: null unless it was built earlier
     * under another locale.
     */
    public synchronized Tracker getDefaultTracker() {

        if (!Locale.getDefault().toString().toUpperCase().contains("ZH_CN")) {
            if (mTracker == null) {
                Log.d("nh", "tracker enabled");
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                mTracker = analytics.newTracker(R.xml.analytics_tracker);
            }
        }

        return mTracker;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Initialize the Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }


    public int getNewPosition() {
        return INT_NewPosition;
    }

    public void setNewPosition(int position) {
        INT_NewPosition = position;
    }

    public String getNewUrl() {
        return STR_NewUrl;
    }

    public void setNewUrl(String STR_NEWS_URL) {
        STR_NewUrl = STR_NEWS_URL;
    }
}
