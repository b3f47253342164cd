// Stand-in for the Naver login SDK's OAuthLogin: a login signs one fixed test account in at once with the
// access token "naver-test-token", which the stand-in server's https://openapi.naver.com/v1/nid/me maps
// to that account (id "naver-test-1", e-mail "test.naver@example.com"); the handler hears of it on the
// main thread. No member uses its Context, so a null one is fine.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

public class OAuthLogin {

    public static final String TEST_ACCESS_TOKEN = "naver-test-token";
    public static final String TEST_REFRESH_TOKEN = "naver-test-refresh-token";

    private static OAuthLogin instance;

    private String accessToken;
    private long expiresAt;

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    // The stand-in talks to no Naver server, so it needs no client settings.
    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        accessToken = TEST_ACCESS_TOKEN;
        expiresAt = System.currentTimeMillis() / 1000 + 3600;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.run(true);
            }
        });
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return accessToken == null ? null : TEST_REFRESH_TOKEN;
    }

    // Seconds since the epoch.
    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public String getTokenType(Context context) {
        return accessToken == null ? null : "bearer";
    }

    public OAuthLoginState getState(Context context) {
        return accessToken == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return OAuthErrorCode.NONE;
    }

    public String getLastErrorDesc(Context context) {
        return "";
    }

    public boolean logoutAndDeleteToken(Context context) {
        accessToken = null;
        expiresAt = 0;
        return true;
    }
}
