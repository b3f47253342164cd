// Stand-in for the waps offerwall SDK's AppConnect: one shared instance that shows no pop-up ad and
// no offers, and grants nothing. showOffers only logs that there are no offers for the user.
package cn.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {
    private static AppConnect instance = null;

    private AppConnect() {
    }

    public static AppConnect getInstance(String appId, String appChannel, Context context) {
        return getInstance(context);
    }

    public static AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    public void initPopAd(Context context) {
    }

    public void showOffers(Context context, String userId) {
        Log.d("nh", "waps showOffers for user " + userId + ": no offers");
    }

    public void close() {
        instance = null;
    }
}
