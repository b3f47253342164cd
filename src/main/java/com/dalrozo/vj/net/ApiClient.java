/*
 * Client for the app's HTTP API: each public method builds one request and sends it through
 * executeRequest, which picks GET or POST and wraps the caller's ResultCallback2 in a library
 * callback. Most endpoints join their arguments into a query string with appendParam, run it
 * through MessageCipher.encrypt with SECRET_KEY and then Codec.encode, URL-encode the result and
 * send it as the single msg parameter. The feedback and post endpoints instead encrypt a JSON body
 * with POST_SECRET_KEY. Each body the library reports as a success goes to handleResponse, which
 * parses it as JSON and routes it to onSuccess, onFailure or onError by its result field. The
 * Weibo token exchange saves the token in PrefStore, and the Weibo upload reads it back from
 * there, so the exchange has to succeed before an upload can authenticate.
 */
package com.dalrozo.vj.net;

import android.content.Context;

import com.dalrozo.vj.config.AppConfig;
import com.dalrozo.vj.outside.android.xutils.common.Callback;
import com.dalrozo.vj.outside.android.xutils.http.RequestParams;
import com.dalrozo.vj.outside.android.xutils.http.body.StringBody;
import com.dalrozo.vj.outside.android.xutils.x;
import com.dalrozo.vj.utils.Codec;
import com.dalrozo.vj.utils.DeviceInfo;
import com.dalrozo.vj.utils.Logger;
import com.dalrozo.vj.utils.PrefStore;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    private String defaultPageSize = "10";
    /**
     * Key passed to MessageCipher.encrypt for each query string carried in a msg parameter; it is
     * used by every method that builds a msg URL.
     */
    private static final String SECRET_KEY = "YOUR_MSG_KEY";
    /**
     * Key passed to MessageCipher.encrypt for the JSON bodies of the feedback and post endpoints;
     * it is kept apart from SECRET_KEY.
     */
    private static final String POST_SECRET_KEY = "YOUR_POST_KEY";


    /**
     * Caller-facing result callback. onSuccess receives the parsed JSON object, onFailure receives
     * the server's result code and msg text, and onError receives parse errors, empty responses
     * and library errors. Subclasses must implement those three, while onFinished and onCancelled
     * are optional and do nothing unless overridden.
     */
    public static abstract class ResultCallback2<E> {
        public abstract void onSuccess(E response);

        public abstract void onFailure(String errorCode, String errorMsg);

        public abstract void onError(Throwable e);

        public void onFinished() {
        }

        public void onCancelled(Callback.CancelledException e) {
        }
    }


    /**
     * @param mode     0: GET, 1: POST
     */
    private <E> void executeRequest(final Context context, String url, RequestParams params, final ResultCallback2<JSONObject> callback, int mode) {
        // The adapter turns the library's string callbacks into ResultCallback2 calls. Success
        // bodies go through handleResponse, and finished, error and cancelled events are forwarded
        // unchanged, so the caller sees the library's order of events.
        Callback.CommonCallback commonCallback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                onResponse(response);
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }

            // The library's isOnCallback flag is dropped here, so the caller cannot tell an error
            // thrown inside its own onSuccess from a network error.
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                callback.onCancelled(e);
            }

            public void onResponse(String response) {
                handleResponse(context, response, callback);
            }
        };
        // Mode 0 sends a GET built from url alone, so GET callers pass null params and put
        // everything into the URL. Any other mode posts params, so POST callers pass a null url
        // and the RequestParams carries the target address.
        if (mode == 0) {
            getRequest(url, params, commonCallback);
        } else {
            postRequest(params, commonCallback);
        }
    }


    /**
     * Builds a fresh RequestParams from url and never reads the params argument, so for a GET the
     * query must already be inside url. Returns the Cancelable from x.http().get so a caller could
     * cancel the request.
     */
    public static <T> Callback.Cancelable getRequest(String url, RequestParams params, Callback.CommonCallback<T> callback) {
        return x.http().get(new RequestParams(url), callback);
    }

    /**
     * Posts the given RequestParams unchanged, including any form parameters, files or request
     * body set on them, and returns the Cancelable.
     */
    public static <T> Callback.Cancelable postRequest(RequestParams params, Callback.CommonCallback<T> callback) {
        return x.http().post(params, callback);
    }


    /**
     * Routes a response body by its result field. optString returns "" when the key is absent, so
     * a body without result is treated as a success. For example {"result":"1"} reaches onSuccess,
     * {"data":[]} also reaches onSuccess, and {"result":"0","msg":"bad"} calls
     * onFailure("0","bad"). A null or empty body, or a body that is not a JSON object, goes to
     * onError.
     */
    private <E> void handleResponse(Context context, String response, ResultCallback2<JSONObject> callback) {

        if (response != null && response.length() > 0) {

//如果响应成功，还要判断data中的result是否为1
            try {
                JSONObject jsonBack = new JSONObject(response);
                Logger.verbose("doSuccess", "jsonback:" + jsonBack.toString());
                String status = jsonBack.optString("result");
                String msg = jsonBack.optString("msg");

                // Only the exact string "1" counts as the normal success code; any other non-empty
                // code, including "01" or "true", is reported as a failure.
                if (status.equals("1")) {
                    // 返回码为1，正常情况
                    callback.onSuccess(jsonBack);
                } else {
                    if (status.equals("")) {
                        callback.onSuccess(jsonBack);
                    } else {
                        callback.onFailure(status, msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(e);
            }
        } else {
            // A new JSONException is created here only so that callers get the same Throwable type
            // for empty and malformed bodies.
            callback.onError(new JSONException("empty response"));
        }
    }


    /**
     * 拼接url参数，first为true时不加&前缀
     */
    public static StringBuilder appendParam(StringBuilder param, String key, String value, boolean first) {
        // Appends key=value to the builder and returns the same builder, so calls can be chained.
        // Only the first pair omits the leading ampersand. Empty and null values are appended
        // without encoding, and StringBuilder writes null as the text "null". For example, ("a","x
        // y",true) then ("b","",false) yields a=x+y&b=.
        if (first) {
            param.append(key).append("=").append(URLEncoder.encode(value));
        } else {
            if (value == null) {
                param.append("&").append(key).append("=").append(value);
            } else if (value.equals("")) {
                param.append("&").append(key).append("=").append(value);
            } else {
                param.append("&").append(key).append("=").append(URLEncoder.encode(value));
            }
        }
        return param;
    }


    /**
     * Builds mid, gameid and ver into a query string, encrypts it into the msg parameter and sends
     * it as a GET. Unlike most other methods, mid and gameId come from the arguments here rather
     * than from DeviceInfo.
     */
    public <E> void getMidStatus(final Context context, String mid, String gameId, final ResultCallback2<JSONObject> callback) {
        StringBuilder params = new StringBuilder();
        params = appendParam(params, "mid", mid, true);
        params = appendParam(params, "gameid", gameId, false);
        params = appendParam(params, "ver", DeviceInfo.version, false);

        // The query is encrypted with SECRET_KEY, the cipher text's bytes are passed to
        // Codec.encode, and that result is URL-encoded because it becomes the value of msg.
        String url = "http://sr.api.example/cmidstatus/1?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(params.toString(), SECRET_KEY).getBytes()));

        executeRequest(context, url, null, callback, 0);

    }


    /**
     * 根据level拼接size
     *
     * @param size    level为2且为空时取10
     * @param body    POST请求体
     */
    public <E> void getNearbyPlayers(final Context context, String page, String lon, String lat, String level, String size, String body, final ResultCallback2<JSONObject> callback) {

        // Sends the same encrypted msg query as getNearbyPlayersByUrl, but as a POST whose body is
        // the caller's string. The size sent depends on level: "1" sends 5, "2" sends the given
        // size or 10 when it is empty, "3" sends 30, and any other level sends no size at all.
        StringBuilder params = new StringBuilder();
        params = appendParam(params, "lon", lon, true);
        params = appendParam(params, "lat", lat, false);
        params = appendParam(params, "gameid", DeviceInfo.gameId, false);
        params = appendParam(params, "ua", DeviceInfo.userAgent, false);
        params = appendParam(params, "ver", DeviceInfo.version, false);
        params = appendParam(params, "mid", DeviceInfo.mid, false);
        params = appendParam(params, "udid", DeviceInfo.udid, false);
        params = appendParam(params, "mac", DeviceInfo.mac, false);
        params = appendParam(params, "nt", DeviceInfo.networkType, false);
        // Comparison order matters only for readability here, because each level value matches at
        // most one branch; an unmatched level still goes out as requiretype.
        if (level.equals("1")) {
            params = appendParam(params, "size", "5", false);
        } else if (level.equals("2")) {
            if (size.equals("")) {
                params = appendParam(params, "size", "10", false);
            } else {
                params = appendParam(params, "size", size, false);
            }
        } else if (level.equals("3")) {
            params = appendParam(params, "size", "30", false);
        }
        params = appendParam(params, "page", page, false);
        params = appendParam(params, "apiver", "2.0", false);
        params = appendParam(params, "requiretype", level, false);
        params = appendParam(params, "bid", DeviceInfo.getBid(), false);
        params = appendParam(params, "idfa", "", false);
        params = appendParam(params, "idfa", "", false);
        params = appendParam(params, "idfv", "", false);
        // The encrypted query stays in the URL even though this is a POST, so the server gets both
        // the msg parameter and the body.
        String url = "http://sr.api.example/qdi/?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(params.toString(), SECRET_KEY).getBytes()));

        final RequestParams requestParams = new RequestParams(url);
        // The body is sent as text in UTF-8. If building the StringBody throws, the exception is
        // only printed and the request is sent without a body.
        try {
            requestParams.setRequestBody(new StringBody(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Passes a null url because mode 1 uses only requestParams, which already holds the msg
        // URL and the body.
        executeRequest(context, null, requestParams, callback, 1);

    }


    //GET请求，参数直接拼接在url中
    public <E> void getNearbyPlayersByUrl(final Context context, String page, String lon, String lat, String level, String size, final ResultCallback2<JSONObject> callback) {
        // Builds the same parameters and size rule as getNearbyPlayers, but sends them as a GET
        // with no body. For example, level "2" with an empty size produces size=10.
        StringBuilder params = new StringBuilder();

        params = appendParam(params, "lon", lon, true);
        params = appendParam(params, "lat", lat, false);
        params = appendParam(params, "gameid", DeviceInfo.gameId, false);
        params = appendParam(params, "ua", DeviceInfo.userAgent, false);
        params = appendParam(params, "ver", DeviceInfo.version, false);
        params = appendParam(params, "mid", DeviceInfo.mid, false);
        params = appendParam(params, "udid", DeviceInfo.udid, false);
        params = appendParam(params, "mac", DeviceInfo.mac, false);
        params = appendParam(params, "nt", DeviceInfo.networkType, false);
        if (level.equals("1")) {
            params = appendParam(params, "size", "5", false);
        } else if (level.equals("2")) {
            if (size.equals("")) {
                params = appendParam(params, "size", "10", false);
            } else {
                params = appendParam(params, "size", size, false);
            }
        } else if (level.equals("3")) {
            params = appendParam(params, "size", "30", false);
        }
        params = appendParam(params, "page", page, false);
        params = appendParam(params, "apiver", "2.0", false);
        params = appendParam(params, "requiretype", level, false);
        params = appendParam(params, "bid", DeviceInfo.getBid(), false);
        params = appendParam(params, "idfa", "", false);
        params = appendParam(params, "idfa", "", false);
        params = appendParam(params, "idfv", "", false);
        String url = "http://sr.api.example/qdi/?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(params.toString(), SECRET_KEY).getBytes()));
        executeRequest(context, url, null, callback, 0);
    }

    /**
     * Requests items of the given type; type goes into the encrypted query as atype, next to the
     * usual device fields from DeviceInfo.
     */
    public <E> void getCarticalByType(final Context context, String type, final ResultCallback2<JSONObject> callback) {

        StringBuilder params = new StringBuilder();
        params = appendParam(params, "mid", DeviceInfo.mid, true);
        params = appendParam(params, "gameid", DeviceInfo.gameId, false);
        params = appendParam(params, "ua", DeviceInfo.userAgent, false);
        params = appendParam(params, "ver", DeviceInfo.version, false);
        params = appendParam(params, "udid", DeviceInfo.udid, false);
        params = appendParam(params, "mac", DeviceInfo.mac, false);
        params = appendParam(params, "nt", DeviceInfo.networkType, false);
        params = appendParam(params, "apiver", "2.0", false);
        params = appendParam(params, "atype", type, false);
        params = appendParam(params, "idfa", "", false);
        params = appendParam(params, "idfv", "", false);
        String url = "http://sr.api.example/cartical/1?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(params.toString(), SECRET_KEY).getBytes()));

        executeRequest(context, url, null, callback, 0);

    }


    /**
     * Sends a withdrawal request as an encrypted GET. The amount, method and contact fields are
     * appended in order after the device fields. A null field is sent as the text "null", because
     * appendParam does not encode or skip null values.
     */
    public <E> void submitWithdraw(final Context context, String witType, String witMoney, String mobile
            , String qq, String alipay, String username, final ResultCallback2<JSONObject> callback) {

        StringBuilder params = new StringBuilder();
        params = appendParam(params, "mid", DeviceInfo.mid, true);
        params = appendParam(params, "ua", DeviceInfo.userAgent, false);
        params = appendParam(params, "ver", DeviceInfo.version, false);
        params = appendParam(params, "gameid", DeviceInfo.gameId, false);
        params = appendParam(params, "udid", DeviceInfo.udid, false);
        params = appendParam(params, "mac", DeviceInfo.mac, false);
        params = appendParam(params, "nt", DeviceInfo.networkType, false);
        params = appendParam(params, "wit_type", witType, false);
        params = appendParam(params, "wit_money", witMoney, false);
        params = appendParam(params, "mobile", mobile, false);
        params = appendParam(params, "qq", qq, false);
        params = appendParam(params, "alipay", alipay, false);
        params = appendParam(params, "username", username, false);
        params = appendParam(params, "apiver", "2.0", false);
        params = appendParam(params, "idfa", "", false);
        params = appendParam(params, "idfv", "", false);
        String url = "http://sr.api.example/corder/1?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(params.toString(), SECRET_KEY).getBytes()));

        executeRequest(context, url, null, callback, 0);

    }


    /**
     * 分享上报
     */
    public <E> void reportShare(final Context context, String ad, String rid, String shareChannel, final ResultCallback2<JSONObject> callback) {

        // Reports a share event: ad, rid and the share channel are added to the device fields and
        // sent in the encrypted msg parameter.
        StringBuilder params = new StringBuilder();
        params = appendParam(params, "mid", DeviceInfo.mid, true);
        params = appendParam(params, "ad", ad, false);
        params = appendParam(params, "ua", DeviceInfo.userAgent, false);
        params = appendParam(params, "ver", DeviceInfo.version, false);
        params = appendParam(params, "udid", DeviceInfo.udid, false);
        params = appendParam(params, "gameid", DeviceInfo.gameId, false);
        params = appendParam(params, "mac", DeviceInfo.mac, false);
        params = appendParam(params, "nt", DeviceInfo.networkType, false);
        params = appendParam(params, "rid", rid, false);
        params = appendParam(params, "sharechannel", shareChannel, false);
        params = appendParam(params, "apiver", "2.0", false);
        params = appendParam(params, "idfa", "", false);
        params = appendParam(params, "idfv", "", false);
        String url = "http://sr.api.example/aadshare/1?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(params.toString(), SECRET_KEY).getBytes()));
        executeRequest(context, url, null, callback, 0);
    }

    /**
     * 获取可用金额
     */
    public <E> void getAbleMoney(final Context context, final ResultCallback2<JSONObject> callback) {
        // Asks for the available balance; only device identity goes into the query, and the amount
        // comes back inside the JSON passed to onSuccess.
        StringBuilder params = new StringBuilder();
        params = appendParam(params, "mid", DeviceInfo.mid, true);
        params = appendParam(params, "ua", DeviceInfo.userAgent, false);
        params = appendParam(params, "gameid", DeviceInfo.gameId, false);
        params = appendParam(params, "ver", DeviceInfo.version, false);
        params = appendParam(params, "udid", DeviceInfo.udid, false);
        params = appendParam(params, "mac", DeviceInfo.mac, false);
        params = appendParam(params, "nt", DeviceInfo.networkType, false);
        params = appendParam(params, "apiver", "2.0", false);
        params = appendParam(params, "idfa", "", false);
        params = appendParam(params, "idfv", "", false);
        String url = "http://sr.api.example/cmyablemoney/1?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(params.toString(), SECRET_KEY).getBytes()));

        executeRequest(context, url, null, callback, 0);
    }


    /**
     * 提现列表
     */
    public <E> void getWithdrawLog(final Context context, String page, final ResultCallback2<JSONObject> callback) {
        // Fetches one page of the withdrawal history; page is sent as given, without a size, so
        // the server decides how many rows make up a page.
        StringBuilder params = new StringBuilder();
        params = appendParam(params, "mid", DeviceInfo.mid, true);
        params = appendParam(params, "ua", DeviceInfo.userAgent, false);
        params = appendParam(params, "gameid", DeviceInfo.gameId, false);
        params = appendParam(params, "ver", DeviceInfo.version, false);
        params = appendParam(params, "udid", DeviceInfo.udid, false);
        params = appendParam(params, "mac", DeviceInfo.mac, false);
        params = appendParam(params, "nt", DeviceInfo.networkType, false);
        params = appendParam(params, "page", page, false);
        params = appendParam(params, "apiver", "2.0", false);
        params = appendParam(params, "idfa", "", false);
        params = appendParam(params, "idfv", "", false);

        String url = "http://sr.api.example/cuserwitlog/1?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(params.toString(), SECRET_KEY).getBytes()));

        executeRequest(context, url, null, callback, 0);
    }


    /**
     * 修改用户信息
     */
    public <E> void updateUserInfo(final Context context, String gender, String ageSection, String fdsTotal,
                                   String wxAccount, String interest, String nickname, String image,
                                   String mobile, String qq, String alipay, final ResultCallback2<JSONObject> callback) {
        // Sends every profile field on each call. Empty strings go out as key= with no value, so
        // the caller passes the current values of the fields it does not change.
        StringBuilder params = new StringBuilder();
        params = appendParam(params, "mid", DeviceInfo.mid, true);
        params = appendParam(params, "ua", DeviceInfo.userAgent, false);
        params = appendParam(params, "ver", DeviceInfo.version, false);
        params = appendParam(params, "udid", DeviceInfo.udid, false);
        params = appendParam(params, "gameid", DeviceInfo.gameId, false);
        params = appendParam(params, "ver", DeviceInfo.version, false);
        params = appendParam(params, "mac", DeviceInfo.mac, false);
        params = appendParam(params, "nt", DeviceInfo.networkType, false);
        params = appendParam(params, "gender", gender, false);
        params = appendParam(params, "age_section", ageSection, false);
        params = appendParam(params, "fds_total", fdsTotal, false);
        params = appendParam(params, "wx_account", wxAccount, false);
        params = appendParam(params, "interest", interest, false);
        params = appendParam(params, "nickname", nickname, false);
        params = appendParam(params, "img", image, false);
        params = appendParam(params, "mobile", mobile, false);
        params = appendParam(params, "qq", qq, false);
        params = appendParam(params, "alipay", alipay, false);
        params = appendParam(params, "apiver", "2.0", false);
        params = appendParam(params, "idfa", "", false);
        params = appendParam(params, "idfv", "", false);

        String url = "http://sr.api.example/causer/1?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(params.toString(), SECRET_KEY).getBytes()));
        executeRequest(context, url, null, callback, 0);
    }


    /**
     * 获取等级信息
     */
    public <E> void getUserLevel(final Context context, final ResultCallback2<JSONObject> callback) {
        // Fetches level information using only the device identity fields and the API version.
        StringBuilder params = new StringBuilder();
        params = appendParam(params, "mid", DeviceInfo.mid, true);
        params = appendParam(params, "ua", DeviceInfo.userAgent, false);
        params = appendParam(params, "gameid", DeviceInfo.gameId, false);
        params = appendParam(params, "ver", DeviceInfo.version, false);
        params = appendParam(params, "udid", DeviceInfo.udid, false);
        params = appendParam(params, "mac", DeviceInfo.mac, false);
        params = appendParam(params, "nt", DeviceInfo.networkType, false);
        params = appendParam(params, "apiver", "2.0", false);
        params = appendParam(params, "idfa", "", false);
        params = appendParam(params, "idfv", "", false);
        String url = "http://sr.api.example/Cuserlv/1?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(params.toString(), SECRET_KEY).getBytes()));

        executeRequest(context, url, null, callback, 0);

    }



    /**
     * 现金日志
     */
    public <E> void getCashLog(final Context context, String page, String size, final ResultCallback2<JSONObject> callback) {
        // Fetches one page of the cash log, sending both page and size from the caller, plus bid
        // and a fixed os value, unlike the withdrawal log.
        StringBuilder params = new StringBuilder();

        params = appendParam(params, "mid", DeviceInfo.mid, true);
        params = appendParam(params, "ua", DeviceInfo.userAgent, false);
        params = appendParam(params, "ver", DeviceInfo.version, false);
        params = appendParam(params, "udid", DeviceInfo.udid, false);
        params = appendParam(params, "page", page, false);
        params = appendParam(params, "size", size, false);
        params = appendParam(params, "mac", DeviceInfo.mac, false);
        params = appendParam(params, "gameid", DeviceInfo.gameId, false);
        params = appendParam(params, "nt", DeviceInfo.networkType, false);
        params = appendParam(params, "apiver", "2.0", false);
        params = appendParam(params, "bid", DeviceInfo.getBid(), false);
        params = appendParam(params, "os", "android", false);
        params = appendParam(params, "idfa", "", false);
        params = appendParam(params, "idfv", "", false);
        String url = "http://sr.api.example/Ccashlog/1?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(params.toString(), SECRET_KEY).getBytes()));

        executeRequest(context, url, null, callback, 0);

    }


    /**
     * 获取短网址
     */
    public <E> void shortenUrl(final Context context, String longUrl, final ResultCallback2<JSONObject> callback) {

        // Sends mid and the long URL as plain form parameters in a POST with no encryption; the
        // short link comes back in the JSON passed to onSuccess.
        RequestParams params = new RequestParams("http://m.api.example/Cshorturl/index");
        params.addParameter("mid", DeviceInfo.mid);
        params.addParameter("url", longUrl);

        executeRequest(context, null, params, callback, 1);

    }

    /**
     * 结果上报
     */
    public <E> void reportResult(final Context context, String pbkey, final ResultCallback2<JSONObject> callback) {

        // Sends only pbkey, encrypted into msg like the other GET endpoints.
        StringBuilder params = new StringBuilder();
        params = appendParam(params, "pbkey", pbkey, true);
        String url = "http://sr.api.example/resultcallback/1?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(params.toString(), SECRET_KEY).getBytes()));
        // Writes the full encrypted URL to the debug log, so the log shows exactly what was sent.
        Logger.debug("lihua", "url:" + url);
        executeRequest(context, url, null, callback, 0);

    }

    /**
     * Sends a GET to a URL the caller has already built. The response still goes through
     * handleResponse, so it must be a JSON object.
     */
    public <E> void fetchUrl(final Context context, String url, final ResultCallback2<JSONObject> callback) {

        executeRequest(context, url, null, callback, 0);

    }

    /**
     * Behaves exactly like fetchUrl: a GET to the given URL with the same JSON result handling.
     */
    public <E> void fetchRawUrl(final Context context, String url, final ResultCallback2<JSONObject> callback) {

        executeRequest(context, url, null, callback, 0);
    }


    /**
     * 用授权码换取微博access token
     */
    public <E> void getWeiboToken(final Context context, String code, final ResultCallback2<JSONObject> callback) {

        // Exchanges an OAuth2 authorization code for a Weibo access token, posting the app key,
        // app secret and redirect URI from AppConfig as form parameters.
        RequestParams params = new RequestParams("https://api.weibo.com/oauth2/access_token?");
        params.addParameter("client_id", AppConfig.weiboAppKey);
        params.addParameter("client_secret", AppConfig.weiboAppSecret);
        params.addParameter("grant_type", "authorization_code");
        params.addParameter("redirect_uri", AppConfig.weiboRedirectUrl);
        params.addParameter("code", code);
        // The caller's callback is wrapped so the token can be saved before onSuccess runs. A
        // response with no result key takes the empty-status branch of handleResponse and so still
        // reaches this onSuccess.
        executeRequest(context, null, params, new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // uploadWeiboImage sends the stored token.
                PrefStore.saveAccessToken(response.optString("access_token"));
                // optString returns "" when access_token is missing, so in that case an empty
                // token is saved and success is still reported.
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                callback.onCancelled(e);
            }
        }, 1);

    }

    /**
     * 上传图片和文字到微博
     */
    public <E> void uploadWeiboImage(final Context context, String content, String imageUrl, final ResultCallback2<JSONObject> callback) {
        // Posts status text and an optional picture using the token that getWeiboToken saved. The
        // request is sent only after ImageCache reports back, because the picture file must first
        // be attached to params.
        final RequestParams params = new RequestParams("https://upload.api.weibo.com/2/statuses/upload.json");
        params.addParameter("access_token", PrefStore.getAccessToken());
        params.addParameter("status", content);
        ImageCache.load(imageUrl, new ImageCache.ImageLoadListener() {
            @Override
            public void onLoaded(File file) {
                // When no file is delivered, the post is still sent with text only, without the
                // pic parameter.
                if (file != null) {
                    params.addParameter("pic", file);
                }

                executeRequest(context, null, params, callback, 1);
            }

            @Override
            public void onFailed() {
                Logger.debug("VolleyService", "图片缓存获取失败");
                // On a load failure no request is made, and only onError reaches the caller;
                // onFinished is not called on this path.
                callback.onError(new Exception("图片缓存获取失败"));
            }
        });
    }


    /**
     * 意见反馈
     */
    public <E> void submitFeedback(final Context context, String content, final ResultCallback2<JSONObject> callback) {
        // Builds the feedback fields as JSON, encrypts the JSON text with POST_SECRET_KEY and
        // posts the result as a UTF-8 string body.
        JSONObject addParams = new JSONObject();
        try {
            addParams.put("unionid", "");
            addParams.put("mid", DeviceInfo.mid);
            addParams.put("ua", DeviceInfo.userAgent);
            addParams.put("content", content);
            addParams.put("apiver", "2.0");
            addParams.put("mac", DeviceInfo.mac);
            addParams.put("userid", PrefStore.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = addParams.toString();
        body = MessageCipher.encrypt(body, POST_SECRET_KEY);
        RequestParams params = new RequestParams("http://api.feedback.example/apiv1.0/feedback/add");

        try {
            // UTF-8 is always supported by Java, so the catch below is not expected to run in
            // practice.
            params.setRequestBody(new StringBody(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        executeRequest(context, null, params,  callback, 1);
    }

    /**
     * 提交发布信息到服务器
     */
    public <E> void addPost(final Context context, String userName, String phone, String companyName, String money, final ResultCallback2<JSONObject> callback) {
        // Sends a post with the user name, phone, company name and amount, built like
        // submitFeedback: the JSON text is encrypted with POST_SECRET_KEY and posted as the body,
        // then the reply goes through handleResponse.
        JSONObject addParams = new JSONObject();
        try {
            addParams.put("unionid", "");
            addParams.put("mid", DeviceInfo.mid);
            addParams.put("ua", DeviceInfo.userAgent);
            addParams.put("userName", userName);
            addParams.put("phone", phone);
            addParams.put("companyName", companyName);
            addParams.put("money", money);
            addParams.put("apiver", "2.0");
            addParams.put("mac", DeviceInfo.mac);
            addParams.put("userid", PrefStore.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = addParams.toString();
        body = MessageCipher.encrypt(body, POST_SECRET_KEY);
        RequestParams params = new RequestParams("http://api.feedback.example/apiv1.0/posts/add");

        try {
            params.setRequestBody(new StringBody(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Passes a null url because for a POST executeRequest uses only the RequestParams, which
        // already holds the endpoint and the encrypted body.
        executeRequest(context, null, params,  callback, 1);
    }

}
