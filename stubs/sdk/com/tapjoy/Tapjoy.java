// Stand-in for the Tapjoy SDK's Tapjoy class: connecting always succeeds and setting the user ID
// always succeeds, each reported through its listener on the main thread, as the SDK reports from
// its own threads. Its placements have no content (see TJPlacement) and it grants no currency: the
// balance it reports is 0 and it never calls an earned-currency listener.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {
    private static final String CURRENCY_NAME = "Points";

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags, final TJConnectListener listener) {
        TapjoyUtil.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onConnectSuccess();
            }
        });
    }

    public static void setGcmSender(String senderId) {
    }

    public static void setDebugEnabled(boolean enable) {
    }

    public static void setUserLevel(int userLevel) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void setUserID(String userId, final TJSetUserIDListener listener) {
        TapjoyUtil.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onSetUserIDSuccess();
            }
        });
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    // Nothing is ever earned, so the listener is never called.
    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        TapjoyUtil.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, 0);
            }
        });
    }
}
