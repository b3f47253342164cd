/*
 * Turns each typed API call into an encrypted, signed Request envelope and hands it to
 * HttpService. Every public call follows the same path: check rejects keys that are not 32
 * characters, toRequest serializes the request to JSON with Gson, encrypts it with the access key,
 * signs the plain JSON with MD5 and adds device details, then HttpService sends it with a progress
 * wrapper around the listener. A successful response's request key is stored in requestKey and
 * sent with the next request, so calls form a chain. Success and failure both clear listener, so a
 * listener covers one call only.
 */
package com.ixleren.fanpoint.openapi;

import android.os.Build;

import com.google.gson.Gson;
import com.ixleren.fanpoint.openapi.service.ChangePointRequest;
import com.ixleren.fanpoint.openapi.service.ChangePointResponse;
import com.ixleren.fanpoint.openapi.service.GetFanpointUserInfoRequest;
import com.ixleren.fanpoint.openapi.service.GetFanpointUserInfoResponse;
import com.ixleren.fanpoint.openapi.service.GetUserCodeRequest;
import com.ixleren.fanpoint.openapi.service.GetUserCodeResponse;
import com.ixleren.fanpoint.openapi.service.HttpService;
import com.ixleren.fanpoint.openapi.service.LoginRequest;
import com.ixleren.fanpoint.openapi.service.LoginResponse;
import com.ixleren.fanpoint.openapi.service.LogoutRequest;
import com.ixleren.fanpoint.openapi.service.LogoutResponse;
import com.ixleren.fanpoint.openapi.service.ProgressListener;
import com.ixleren.fanpoint.openapi.service.Request;
import com.ixleren.fanpoint.openapi.service.ResponseCallback;
import com.ixleren.fanpoint.openapi.service.SetPhoneAuthRequest;
import com.ixleren.fanpoint.openapi.service.SetPhoneAuthResponse;
import com.ixleren.fanpoint.openapi.service.TestRequest;
import com.ixleren.fanpoint.openapi.service.TestResponse;
import com.ixleren.fanpoint.openapi.util.CryptoUtils;
import com.ixleren.fanpoint.openapi.util.DeviceUtils;

public abstract class FanpointOpenApiHttp {
    /**
     * API version written into every envelope by toRequest.
     */
    private static int VERSION = 2;                 //API버전

    /**
     * Passed with the access key to CryptoUtils.encrypt for every request.
     */
    private static String AES_IV = "7569810687919149";        //암호화를 위한 IV

    /**
     * Returned by check; callers only compare the result with 0, so the callback is not told which
     * key failed.
     */
    private static final int ERROR_PRODOCT_KEY = -1;
    private static final int ERROR_ACCESS_KEY = -2;

    /**
     * Null until the first successful response, then replaced by each successful response's key;
     * failures leave it unchanged.
     */
    protected String requestKey;

    /**
     * Cleared after every completed call, so it must be set again before each request that should
     * show progress.
     */
    protected FanpointOpenApiListener listener;

    public void setListener(FanpointOpenApiListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses supply the keys; check and toRequest read them on every call rather than caching
     * them.
     */
    abstract String getProductKey();

    abstract String getAccessKey();

    /**
     * 기본 요청 정보를 체크합니다.
     */
    private int check() {
        String productKey = getProductKey();
        String accessKey = getAccessKey();

        if (productKey == null || productKey.length() != 32) {
            return ERROR_PRODOCT_KEY;
        }

        if (accessKey == null || accessKey.length() != 32) {
            return ERROR_ACCESS_KEY;
        }

        return 0;
    }

    /**
     * 기본 정보와 Request를 Api Request구조로 변경합니다.
     */
    private <T> Request toRequest(T request) {
        // The signature covers the plaintext JSON, not the encrypted text; requestKey is read at
        // build time, so it is the key from the latest successful response.
        Request productRequest = new Request();
        String productKey = getProductKey();
        String accessKey = getAccessKey();
        String json = new Gson().toJson(request);
        String enc = CryptoUtils.encrypt(json, accessKey, AES_IV);

        productRequest.setVersion(VERSION);
        productRequest.setProductKey(productKey);
        productRequest.setJson(enc);
        productRequest.setSignature(CryptoUtils.md5(json));
        productRequest.setRequestKey(requestKey);
        // Device type is always 1 for requests built here.
        productRequest.setDeviceType(1);
        productRequest.setDeviceId(DeviceUtils.getDeviceIdentifier());
        productRequest.setOsVersion(Build.VERSION.RELEASE);

        return productRequest;
    }

    /**
     * 가입 정보 조회
     */
    public void getUserCode(GetUserCodeRequest request, final ResponseCallback<GetUserCodeResponse> callback) {
        // An invalid key fails synchronously, with no progress callbacks and without clearing
        // listener, so the listener stays set for the next call.
        if (check() != 0) {
            callback.onFailure();
            return;
        }

        Request req = toRequest(request);
        // Copied into a final local so the progress wrapper keeps the listener present at call
        // time, even after the field is set to null when the response arrives.
        final FanpointOpenApiListener progressListener = listener;
        HttpService.getInstance(new ProgressListener() {
            @Override
            public void Progress_start() {
                // The null check lets calls run when no listener was set.
                if (progressListener != null)
                    progressListener.Progress_begin();
            }

            @Override
            public void Progress_stop() {
                if (progressListener != null)
                    progressListener.Progress_end();
            }
        }).getUserCode(req, new ResponseCallback<GetUserCodeResponse>() {
            @Override
            public void onResponse(GetUserCodeResponse response) {
                // requestKey is stored before the caller's callback runs, so a request made from
                // inside that callback already sends the new key.
                requestKey = response.getRequestKey();
                // Cleared before the caller's callback, so a listener the callback sets for its
                // next request is not wiped afterwards.
                listener = null;
                callback.onResponse(response);
            }

            @Override
            public void onFailure() {
                // A failed request keeps the previous requestKey, so the next request resends it.
                listener = null;
                callback.onFailure();
            }
        });
    }

    /**
     * Same flow as getUserCode, sent through HttpService.logout; a success still replaces
     * requestKey with the key in the logout response.
     */
    public void logout(LogoutRequest request, final ResponseCallback<LogoutResponse> callback) {
        if (check() != 0) {
            callback.onFailure();
            return;
        }

        Request req = toRequest(request);
        final FanpointOpenApiListener progressListener = listener;
        HttpService.getInstance(new ProgressListener() {
            @Override
            public void Progress_start() {
                if (progressListener != null)
                    progressListener.Progress_begin();
            }

            @Override
            public void Progress_stop() {
                if (progressListener != null)
                    progressListener.Progress_end();
            }
        }).logout(req, new ResponseCallback<LogoutResponse>() {
            @Override
            public void onResponse(LogoutResponse response) {
                requestKey = response.getRequestKey();
                listener = null;
                callback.onResponse(response);
            }

            @Override
            public void onFailure() {
                listener = null;
                callback.onFailure();
            }
        });
    }

    /**
     * Same flow as getUserCode, sent through HttpService.login.
     */
    public void login(LoginRequest request, final ResponseCallback<LoginResponse> callback) {
        if (check() != 0) {
            callback.onFailure();
            return;
        }

        Request req = toRequest(request);
        final FanpointOpenApiListener progressListener = listener;
        HttpService.getInstance(new ProgressListener() {
            @Override
            public void Progress_start() {
                if (progressListener != null)
                    progressListener.Progress_begin();
            }

            @Override
            public void Progress_stop() {
                if (progressListener != null)
                    progressListener.Progress_end();
            }
        }).login(req, new ResponseCallback<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                // The key returned by login is what toRequest attaches to the following requests.
                requestKey = response.getRequestKey();
                listener = null;
                callback.onResponse(response);
            }

            @Override
            public void onFailure() {
                listener = null;
                callback.onFailure();
            }
        });
    }

    /**
     * Same flow as getUserCode, sent through HttpService.getFanpointUserInfo.
     */
    public void getFanpointUserInfo(GetFanpointUserInfoRequest request, final ResponseCallback<GetFanpointUserInfoResponse> callback) {
        if (check() != 0) {
            callback.onFailure();
            return;
        }

        Request req = toRequest(request);
        final FanpointOpenApiListener progressListener = listener;
        HttpService.getInstance(new ProgressListener() {
            @Override
            public void Progress_start() {
                if (progressListener != null)
                    progressListener.Progress_begin();
            }

            @Override
            public void Progress_stop() {
                if (progressListener != null)
                    progressListener.Progress_end();
            }
        }).getFanpointUserInfo(req, new ResponseCallback<GetFanpointUserInfoResponse>() {
            @Override
            public void onResponse(GetFanpointUserInfoResponse response) {
                requestKey = response.getRequestKey();
                listener = null;
                callback.onResponse(response);
            }

            @Override
            public void onFailure() {
                listener = null;
                callback.onFailure();
            }
        });
    }

    /**
     * Same flow as getUserCode, sent through HttpService.changePoint.
     */
    public void changePoint(ChangePointRequest request, final ResponseCallback<ChangePointResponse> callback) {
        if (check() != 0) {
            callback.onFailure();
            return;
        }

        Request req = toRequest(request);
        final FanpointOpenApiListener progressListener = listener;
        HttpService.getInstance(new ProgressListener() {
            @Override
            public void Progress_start() {
                if (progressListener != null)
                    progressListener.Progress_begin();
            }

            @Override
            public void Progress_stop() {
                if (progressListener != null)
                    progressListener.Progress_end();
            }
        }).changePoint(req, new ResponseCallback<ChangePointResponse>() {
            @Override
            public void onResponse(ChangePointResponse response) {
                requestKey = response.getRequestKey();
                listener = null;
                callback.onResponse(response);
            }

            @Override
            public void onFailure() {
                listener = null;
                callback.onFailure();
            }
        });
    }

    /**
     * Same flow as getUserCode, sent through HttpService.setPhoneAuth.
     */
    public void setPhoneAuth(SetPhoneAuthRequest request, final ResponseCallback<SetPhoneAuthResponse> callback) {
        if (check() != 0) {
            callback.onFailure();
            return;
        }

        Request req = toRequest(request);
        final FanpointOpenApiListener progressListener = listener;
        HttpService.getInstance(new ProgressListener() {
            @Override
            public void Progress_start() {
                if (progressListener != null)
                    progressListener.Progress_begin();
            }

            @Override
            public void Progress_stop() {
                if (progressListener != null)
                    progressListener.Progress_end();
            }
        }).setPhoneAuth(req, new ResponseCallback<SetPhoneAuthResponse>() {
            @Override
            public void onResponse(SetPhoneAuthResponse response) {
                requestKey = response.getRequestKey();
                listener = null;
                callback.onResponse(response);
            }

            @Override
            public void onFailure() {
                listener = null;
                callback.onFailure();
            }
        });
    }

    /**
     * Same flow as getUserCode, sent through HttpService.test; like the other calls, its success
     * updates requestKey and clears listener.
     */
    public void test(TestRequest request, final ResponseCallback<TestResponse> callback) {
        if (check() != 0) {
            callback.onFailure();
            return;
        }

        Request req = toRequest(request);
        final FanpointOpenApiListener progressListener = listener;
        HttpService.getInstance(new ProgressListener() {
            @Override
            public void Progress_start() {
                if (progressListener != null)
                    progressListener.Progress_begin();
            }

            @Override
            public void Progress_stop() {
                if (progressListener != null)
                    progressListener.Progress_end();
            }
        }).test(req, new ResponseCallback<TestResponse>() {
            @Override
            public void onResponse(TestResponse response) {
                requestKey = response.getRequestKey();
                listener = null;
                callback.onResponse(response);
            }

            @Override
            public void onFailure() {
                listener = null;
                callback.onFailure();
            }
        });
    }
}
