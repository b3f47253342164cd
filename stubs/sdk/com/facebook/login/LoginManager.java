// Stand-in for the Facebook SDK's LoginManager: logging in signs one fixed test account in at once
// (granting public_profile and email) and tells the registered callback on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    public static final String TEST_USER_ID = "fb-test-1";
    public static final String TEST_USER_EMAIL = "test.facebook@example.com";
    public static final String TEST_ACCESS_TOKEN = "fb-test-token";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final LoginResult result = new LoginResult(new AccessToken(TEST_ACCESS_TOKEN, TEST_USER_ID),
                new HashSet<String>(Arrays.asList("public_profile", "email")));
        final FacebookCallback<LoginResult> registered = callback;
        if (registered != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    registered.onSuccess(result);
                }
            });
        }
    }

    // The stand-in keeps no signed-in token between logins, so there is nothing to clear.
    public void logOut() {
    }
}
