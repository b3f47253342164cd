/*
 * Keeps the Android context, product key, access key and server mode in static fields set by
 * initialize or initializeLocal, and hands out one lazily created instance through getInstance.
 * initialize must run first: it sets Config.HTTP_SERVER and calls HttpService.init, and the
 * inherited request methods read the keys through getProductKey and getAccessKey. openSignupView
 * loads a hashed signup URL into a caller's WebView.
 */
package com.ixleren.fanpoint.openapi;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.ixleren.fanpoint.openapi.base.Config;
import com.ixleren.fanpoint.openapi.service.HttpService;
import com.ixleren.fanpoint.openapi.util.CryptoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FanpointOpenApi extends FanpointOpenApiHttp {
    final String TAG = "OpenApi";

    private static FanpointOpenApi instance = null;
    private static String productKey;
    private static String accessKey;
    private static Context context;

    /**
     * Creates the instance on the first call and returns that same object afterwards; because the
     * keys are static, a later initialize changes them for this instance too.
     */
    public static FanpointOpenApi getInstance() {
        if (instance == null) {
            instance = new FanpointOpenApi();
        }

        return instance;
    }

    public enum Mode {
        Develop,
        Product,
        Local
    }

    private static Mode mode;

    private FanpointOpenApi() {
    }

    public static Context getContext() {
        return context;
    }

    //서버 및 키 정보를 세팅한다.
    public static void initialize(Context context, String productKey, String accessKey, Mode mode) {
        FanpointOpenApi.context = context;
        FanpointOpenApi.productKey = productKey;
        FanpointOpenApi.accessKey = accessKey;
        FanpointOpenApi.mode = mode;

        //서버 설정 Mode에 따라 서버를 선정
        if (FanpointOpenApi.mode == Mode.Product) {
            Config.HTTP_SERVER = "https://openapi.sample.example";
        } else if (FanpointOpenApi.mode == Mode.Develop) {
            Config.HTTP_SERVER = "http://test.sample.example:7070";
        } else if (FanpointOpenApi.mode == Mode.Local) {
            Config.HTTP_SERVER = "http://192.168.0.15:7070";
        }

        HttpService.init();
    }

    //서버 및 키 정보를 세팅한다.
    public static void initializeLocal(Context context, String productKey, String accessKey, String server) {
        FanpointOpenApi.context = context;
        FanpointOpenApi.productKey = productKey;
        FanpointOpenApi.accessKey = accessKey;
        FanpointOpenApi.mode = Mode.Local;
        // Unlike initialize with Mode.Local, the server address here comes from the caller.
        Config.HTTP_SERVER = server;
        HttpService.init();
    }

    @Override
    public void setListener(FanpointOpenApiListener listener) {
        this.listener = listener;
    }

    @Override
    String getProductKey() {
        return productKey;
    }

    @Override
    String getAccessKey() {
        return accessKey;
    }

    /**
     * Throws NullPointerException if initialize has not yet set the context.
     */
    public String getString(int id) {
        return getContext().getString(id);
    }

    public boolean openSignupView(WebView webView, String email, String phoneNumber) {
        // Only null or empty keys are rejected here; the request methods in FanpointOpenApiHttp
        // also require exactly 32 characters.
        if (accessKey == null || accessKey.isEmpty()) {
            Log.d(TAG, "accessKey empty.");
            return false;
        }

        if (productKey == null || productKey.isEmpty()) {
            Log.d(TAG, "productKey empty.");
            return false;
        }

        String hashValue = CryptoUtils.md5(productKey + email + phoneNumber + accessKey);

        String url;
        try {
            url = String.format("%s/openapiview/signupView?productKey=%s&email=%s&phone=%s&hashValue=%s",
                    Config.HTTP_SERVER,
                    productKey,
                    URLEncoder.encode(email, "UTF-8"),
                    URLEncoder.encode(phoneNumber, "UTF-8"),
                    hashValue);
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        Log.d(TAG, url);

        // JavaScript is enabled before loading so the signup page's scripts can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        return true;
    }
}
