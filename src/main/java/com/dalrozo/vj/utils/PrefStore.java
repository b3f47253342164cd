package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values ("vj_sdk" preferences). init must run before any other call. The token
 * is the rid of the latest player list, which a share sends back. The Weibo access token
 * ("access_token") is the one getWeiboToken received. Nothing in the SDK stores the user id
 * ("user_id"): it reads "" until stored.
 */
public class PrefStore {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("vj_sdk", Context.MODE_PRIVATE);
    }

    public static void saveFooterDisplay(Boolean footerDisplay) {
        prefs.edit().putBoolean("footer_display", footerDisplay).apply();
    }

    public static void saveMidType(String midType) {
        prefs.edit().putString("mid_type", midType).apply();
    }

    public static void saveToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    public static void saveAccessToken(String accessToken) {
        prefs.edit().putString("access_token", accessToken).apply();
    }

    public static String getToken() {
        return prefs.getString("token", "");
    }

    public static String getAccessToken() {
        return prefs.getString("access_token", "");
    }

    public static String getUserId() {
        return prefs.getString("user_id", "");
    }
}
