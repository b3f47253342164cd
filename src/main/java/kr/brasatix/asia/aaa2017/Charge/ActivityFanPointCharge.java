/*
 * Shows two balances, app points and fan points, and lets the user exchange fan points through a
 * fan point SDK and the app's own server API. onCreate reads the stored email, phone and user code
 * and leaves the screen if any is missing. It then starts a chain of SDK callbacks: check
 * membership, then sign up in the embedded WebView or log in, then fetch user info, then run phone
 * auth if needed and fetch again. It ends by calling ConnectMe for the app balance. The exchange
 * button posts the amount and, on success, runs the user info fetch again, so both balances
 * refresh. The three user strings and the single AlertDialog field are shared by every step, and
 * onDestroy logs out of the SDK.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleren.fanpoint.openapi.FanpointOpenApi;
import com.ixleren.fanpoint.openapi.service.FanpointUser;
import com.ixleren.fanpoint.openapi.service.GetFanpointUserInfoRequest;
import com.ixleren.fanpoint.openapi.service.GetFanpointUserInfoResponse;
import com.ixleren.fanpoint.openapi.service.LoginRequest;
import com.ixleren.fanpoint.openapi.service.LoginResponse;
import com.ixleren.fanpoint.openapi.service.LogoutRequest;
import com.ixleren.fanpoint.openapi.service.LogoutResponse;
import com.ixleren.fanpoint.openapi.service.Response;
import com.ixleren.fanpoint.openapi.service.ResponseCallback;
import com.ixleren.fanpoint.openapi.service.SetPhoneAuthRequest;
import com.ixleren.fanpoint.openapi.service.SetPhoneAuthResponse;

import java.util.Timer;
import java.util.TimerTask;

import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.CustomProgress;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Setting.ActivityMyPage;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFanPointCharge extends AppCompatActivity implements FanpointJS {

    private final static String TAG = "ActivityFanPointCharge";

    /**
     * Filled from the Point field of the Me API response in asyncResultMe.
     */
    private TextView txtMyPoint = null;
    /**
     * Filled from the SDK user info point once phone auth reads as "y".
     */
    private TextView txtMyFanPoint = null;

    /**
     * Amount to exchange; it is read and validated only when the exchange button is pressed.
     */
    private EditText edtFanPoint = null;

    /**
     * Hosts the SDK signup page. onDestroy nulls it once the deferred destroy has run.
     */
    private WebView webview = null;

    private LinearLayout layoutWebView = null;

    private View btnBackward = null;
    private View btnForeward = null;
    private View btnClose = null;

    private CustomProgress progress = null;

    private Listener listener = null;
    /**
     * One dialog reference reused by every error path; each new alert replaces the previous
     * reference before it is shown.
     */
    private CustomAlertDialog AlertDialog = null;

    /**
     * Kept as a field so that asyncResultMe can read the finished thread's response through
     * getThreadData.
     */
    private AsyncThread asyncMeThread = null;
    private AsyncThread asyncExchangePointThread = null;

    /**
     * Each request type has its own NetworkError, so a reconnect re-runs only the request that
     * failed (see the next listeners set below).
     */
    private NetworkError networkMeError = null;
    private NetworkError networkExchangePointError = null;

    private SharedPreferences pref = null;
    /**
     * These default to "" and are loaded from SharedPreferences in onCreate; every SDK and server
     * request below reads them.
     */
    private String sUserEmail = "";
    private String sUserPhoneNumber = "";
    private String sUserCode = "";

    /**
     * Wires up the views and WebView and loads the stored user data. If that data is incomplete it
     * stops here; otherwise it initializes the SDK and starts the membership check that drives the
     * rest of the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fan_point_charge);

        /***** Set Title *****/
        setActivityTitle(getString(R.string.activity_title_fan_point_charge));

        /***** Init *****/
        txtMyPoint = (TextView) findViewById(R.id.txtMyPoint);
        txtMyFanPoint = (TextView) findViewById(R.id.txtMyFanPoint);

        edtFanPoint = (EditText) findViewById(R.id.edtFanPoint);

        findViewById(R.id.layoutExchangeFanPoint).setOnClickListener(mClickListener);
        findViewById(R.id.imgFanPointBanner).setOnClickListener(mClickListener);

        layoutWebView = (LinearLayout) findViewById(R.id.layoutWebView);
        btnBackward = findViewById(R.id.btnBackward);
        btnBackward.setOnClickListener(mClickListener);
        btnForeward = findViewById(R.id.btnForeward);
        btnForeward.setOnClickListener(mClickListener);
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(mClickListener);

        webview = (WebView) findViewById(R.id.webView);
        // The SDK signup page needs JavaScript, and it reports completion back through the
        // interface registered below.
        webview.getSettings().setJavaScriptEnabled(true);  // 자바스크립트 허용 여부 결정
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());

        // 액티비티와 SDK 간의 콜백을 처리하기 위해, JavascriptInterface 등록한다.
        webview.addJavascriptInterface(this, "Fanpoint");

        listener = new Listener(this);

        networkMeError = new NetworkError(this);
        networkExchangePointError = new NetworkError(this);

        // Each NetworkError is handed a listener that calls the matching Connect method again,
        // either ConnectMe or ConnectExchangePoint.
        networkMeError.setNextReconnectListener(nextListenerMe);
        networkExchangePointError.setNextReconnectListener(nextListenerExchangePoint);

        progress = new CustomProgress(ActivityFanPointCharge.this);

        // Default UI
        txtMyPoint.setText(Utils.fromHtml(getString(R.string.txt_my_point, "0")));
        txtMyFanPoint.setText(Utils.fromHtml(getString(R.string.txt_my_point, "0")));

        /***** app에서 회원 정보 빼오기 *****/
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);

        sUserEmail = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");
        sUserPhoneNumber = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), "");
        sUserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");

        // A missing email or user code counts as logged out. It returns before SDK initialization,
        // so no SDK request is ever issued.
        if("".equals(sUserEmail) || "".equals(sUserCode)) {
            Toast.makeText(ActivityFanPointCharge.this, R.string.txt_custom_alert_login, Toast.LENGTH_SHORT).show();
            finish();

            return;
        } else {
            // Phone number is required because the SDK user lookup and phone auth both send it.
            if("".equals(sUserPhoneNumber)) {
                Toast.makeText(ActivityFanPointCharge.this, R.string.txt_custom_alert_need_phone_auth, Toast.LENGTH_SHORT).show();
                finish();

                return;
            } else {
                // Removes every plus sign before the number is sent to the SDK, so "+15550100"
                // becomes "15550100".
                sUserPhoneNumber = sUserPhoneNumber.replaceAll("\\+", "");
            }
        }

        /***** 팬 포인트 SDK 초기화 *****/
        FanpointOpenApi.initialize(this, getString(R.string.fanpoint_productKey), getString(R.string.fanpoint_accessKey), FanpointOpenApi.Mode.Product);

        checkSignupFanPoint();
    }

    /**
     * Replaces the action bar with a custom layout that has a centered title and a back icon,
     * which closes the screen.
     */
    public void setActivityTitle(String activityTitle) {
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView txtActionbarTitle = (TextView) actionBar.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnActionbarHome = (LinearLayout) actionBar.findViewById(R.id.btnActionbarHome);
        View btnActionbarHome01 = actionBar.findViewById(R.id.btnActionbarHome01);

        txtActionbarTitle.setText(activityTitle);
        btnActionbarHome.setVisibility(View.VISIBLE);

        int titleColor;
        // Resources.getColor(int, Theme) exists only from API 23 (M); older devices use the
        // deprecated single-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            titleColor = getResources().getColor(R.color.title_text);
        } else {
            titleColor = getResources().getColor(R.color.title_text, getTheme());
        }

        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  // custom layout 출력
        txtActionbarTitle.setTextColor(titleColor);

        Drawable myDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_top_sub));

        getSupportActionBar().setBackgroundDrawable(myDrawable);  // titlebar 배경색 변경
        // setCustomView must run before the getParent cast below, since only then is the view
        // attached to the support Toolbar.
        getSupportActionBar().setCustomView(actionBar, layoutParams);

        getSupportActionBar().setElevation(0);  // 그림자 삭제

        ((Toolbar) actionBar.getParent()).setContentInsetsAbsolute(0, 0);  // 양쪽 여백 삭제

        // Back button 클릭 이벤트
        btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * While the signup WebView is showing, back steps through its page history and leaves the
     * screen only when there is no history left.
     */
    @Override
    public void onBackPressed() {
        if(layoutWebView.getVisibility() == View.VISIBLE) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Logs the stored email out of the SDK and ignores the result. It then defers WebView
     * destruction by the zoom controls timeout.
     */
    @Override
    public void onDestroy() {
        /***** 팬포인트 SDK logout *****/
        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.setEmail(sUserEmail);

        FanpointOpenApi.getInstance().logout(logoutRequest, fanPointResponseLogout);

        if (webview != null) {
            long defaultWaitTime = ViewConfiguration.getZoomControlsTimeout();

            final Timer webviewDestroyTimer = new Timer();

            // Timer runs on a background thread, so the destroy is posted back with runOnUiThread,
            // because WebView must be used on the UI thread. Cancelling the timer stops its thread
            // after this single run.
            webviewDestroyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    webviewDestroyTimer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.destroy();
                            webview = null;
                        }
                    });
                }
            }, defaultWaitTime);
        }

        // Closes any spinner still open from a request that had not answered.
        progress.setEndProgress();

        super.onDestroy();
    }

    /***** 팬포인트 SDK콜백 JSInterface *****/
    @JavascriptInterface
    @Override
    public void showMypoint(String location, String myPoint) {
        // JavascriptInterface methods are called off the UI thread, so the view changes are posted
        // to run on it. This undoes signupFanPoint's layout and then logs in.
        webview.post(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().show();

                layoutWebView.setVisibility(View.GONE);

                loginFanPoint();
            }
        });
    }

    /***** 회원가입 *****/
    private void checkSignupFanPoint() {
        GetFanpointUserInfoRequest getFanpointUserInfoRequest = new GetFanpointUserInfoRequest();
        getFanpointUserInfoRequest.setEmail(sUserEmail);
        getFanpointUserInfoRequest.setPhone(sUserPhoneNumber);

        FanpointOpenApi fanpointOpenApi = FanpointOpenApi.getInstance();
        fanpointOpenApi.setListener(null);
        fanpointOpenApi.getFanpointUserInfo(getFanpointUserInfoRequest, fanPointResponseCheckSignup);

        // Every SDK request starts the spinner, and each of its callbacks ends it on both success
        // and failure.
        progress.setStartProgress();
    }

    /**
     * Gives the whole screen to the WebView: the action bar is hidden and the WebView layout is
     * shown. The SDK then loads its signup page into it, and the page answers through showMypoint.
     */
    private void signupFanPoint() {
        // 전체 레이아웃 변경
        getSupportActionBar().hide();
        layoutWebView.setVisibility(View.VISIBLE);

        // 키보드가 화면을 가리지 않도록 한다.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        FanpointOpenApi.getInstance().openSignupView(webview, sUserEmail, sUserPhoneNumber);
    }

    /***** 로그인 *****/
    private void loginFanPoint() {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setEmail(sUserEmail);

        FanpointOpenApi fanpointOpenApi = FanpointOpenApi.getInstance();
        fanpointOpenApi.setListener(null);
        fanpointOpenApi.login(loginRequest, fanPointResponseLogin);

        progress.setStartProgress();
    }

    /***** 회원정보 호출 *****/
    private void getFanPointUserInfo() {
        GetFanpointUserInfoRequest getFanpointUserInfoRequest = new GetFanpointUserInfoRequest();
        getFanpointUserInfoRequest.setEmail(sUserEmail);
        getFanpointUserInfoRequest.setPhone(sUserPhoneNumber);

        FanpointOpenApi fanpointOpenApi = FanpointOpenApi.getInstance();
        fanpointOpenApi.setListener(null);
        fanpointOpenApi.getFanpointUserInfo(getFanpointUserInfoRequest, fanPointResponseUserInfo);

        progress.setStartProgress();
    }

    /***** 전화번호 인증 *****/
    private void setPhoneAuth() {
        SetPhoneAuthRequest setPhoneAuthRequest = new SetPhoneAuthRequest();
        setPhoneAuthRequest.setUserCode(sUserCode);
        setPhoneAuthRequest.setEmail(sUserEmail);
        setPhoneAuthRequest.setPhone(sUserPhoneNumber);
        setPhoneAuthRequest.setAuthYn("y");

        FanpointOpenApi fanpointOpenApi = FanpointOpenApi.getInstance();
        fanpointOpenApi.setListener(null);
        fanpointOpenApi.setPhoneAuth(setPhoneAuthRequest, fanPointResponsePhoneAuth);

        progress.setStartProgress();
    }

    // 팬 포인트
    private ResponseCallback<GetFanpointUserInfoResponse> fanPointResponseCheckSignup = new ResponseCallback<GetFanpointUserInfoResponse>() {
        @Override
        public void onFailure() {
            progress.setEndProgress();
            Log.d(TAG, "fanPointResponseCheckSignup. failure");

            Toast.makeText(ActivityFanPointCharge.this, R.string.txt_custom_alert_contents_exception_error2, Toast.LENGTH_SHORT).show();

            finish();
        }

        @Override
        public void onResponse(GetFanpointUserInfoResponse response) {
            progress.setEndProgress();

            int code = response.getCode();
            Log.d(TAG, "fanPointResponseCheckSignup. code : " + code);

            // 10200: 가입되지 않은 회원 -> 가입 화면, 0: 성공 -> 로그인
            if (code == 10200) {
                signupFanPoint();
            } else if (code == 0) {
                loginFanPoint();
            } else {
                // Codes other than 10200 and 0 show the SDK's message for that code.
                Toast.makeText(ActivityFanPointCharge.this, Response.getMessage(code), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    private ResponseCallback<LoginResponse> fanPointResponseLogin = new ResponseCallback<LoginResponse>() {
        @Override
        public void onFailure() {
            progress.setEndProgress();
            Log.d(TAG, "fanPointResponseLogin. failure");

            Toast.makeText(ActivityFanPointCharge.this, R.string.txt_custom_alert_contents_exception_error2, Toast.LENGTH_SHORT).show();

            finish();
        }

        @Override
        public void onResponse(LoginResponse response) {
            progress.setEndProgress();

            int code = response.getCode();
            Log.d(TAG, "fanPointResponseLogin. code : " + code);

            // Only code 0 continues the chain; the login response's own message is shown for any
            // other code.
            if (code == 0) {
                getFanPointUserInfo();
            } else {
                Toast.makeText(ActivityFanPointCharge.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Decides between showing the balance and requesting phone auth. For example, "Y" or "y" shows
     * the point, while null or "n" calls setPhoneAuth; once that succeeds this callback runs
     * again.
     */
    private ResponseCallback<GetFanpointUserInfoResponse> fanPointResponseUserInfo = new ResponseCallback<GetFanpointUserInfoResponse>() {
        @Override
        public void onFailure() {
            progress.setEndProgress();
            Log.d(TAG, "fanPointResponseUserInfo. failure");

            Toast.makeText(ActivityFanPointCharge.this, R.string.txt_custom_alert_contents_exception_error2, Toast.LENGTH_SHORT).show();

            finish();
        }

        @Override
        public void onResponse(GetFanpointUserInfoResponse response) {
            progress.setEndProgress();

            int responseCode = response.getCode();
            Log.d(TAG, "fanPointResponseUserInfo. code : " + responseCode);

            if (responseCode == 0) {
                FanpointUser fanpointUser = response.getUser();
                String phoneAuthYn = fanpointUser.getPhoneAuthYn();
                // The null check comes first because toLowerCase on a null flag would throw.
                if (phoneAuthYn != null && "y".equals(phoneAuthYn.toLowerCase())) {
                    txtMyFanPoint.setText(Utils.fromHtml(getString(R.string.txt_my_point, Long.toString(fanpointUser.getPoint()))));

                    // The app point refresh happens only after the fan point value is shown, so
                    // both balances update together.
                    ConnectMe();  // 값을 업데이트한다
                } else {
                    setPhoneAuth();
                }
            } else {
                Toast.makeText(ActivityFanPointCharge.this, Response.getMessage(responseCode), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Logout is only sent from onDestroy, so there is no screen left to update from either
     * outcome.
     */
    private ResponseCallback<LogoutResponse> fanPointResponseLogout = new ResponseCallback<LogoutResponse>() {
        @Override
        public void onFailure() {  // 처리 필요 없음

        }

        @Override
        public void onResponse(LogoutResponse response) {  // 처리 필요 없음

        }
    };

    private ResponseCallback<SetPhoneAuthResponse> fanPointResponsePhoneAuth = new ResponseCallback<SetPhoneAuthResponse>() {
        @Override
        public void onFailure() {
            progress.setEndProgress();
            Log.d(TAG, "fanPointResponsePhoneAuth. failure");

            Toast.makeText(ActivityFanPointCharge.this, R.string.txt_custom_alert_contents_exception_error2, Toast.LENGTH_SHORT).show();

            finish();
        }

        @Override
        public void onResponse(SetPhoneAuthResponse response) {
            progress.setEndProgress();

            // Unlike the other callbacks this one logs no code; code 0 loops back to the user info
            // check.
            int code = response.getCode();

            if (code == 0) {
                getFanPointUserInfo();
            } else {
                Toast.makeText(ActivityFanPointCharge.this, Response.getMessage(code), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /***** EditText Fan Point 숫자 여부 *****/
    private boolean isAllDigits(String string) {
        try {
            Long.parseLong(string);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /***** 로그인시 Me정보 가져오기 *****/
    private void ConnectMe() {

        JSONObject data = new JSONObject();
        asyncMeThread = new AsyncThread(this,
                getString(R.string.Function_me),
                data,
                asyncMeExecuteListener,
                "GET");
        asyncMeThread.execute();

    }

    onNextDefinitionListener nextListenerMe = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectMe();
        }
    };

    /**
     * AsyncThread calls this when it finishes. The reply is then read from the asyncMeThread
     * field, so that field must still point at this request.
     */
    onAsyncExecuteListener asyncMeExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultMe();

        }
    };

    /**
     * Parses the Me reply, which carries a ResponseCode and a Data object. On 200 it shows
     * Data.Point; on 401 it offers login; any other code shows Data.message, or special handling
     * for -500 and -410.
     */
    private void asyncResultMe() {
        // With no thread or no response data, nothing is shown and no error is raised.
        if (asyncMeThread != null && asyncMeThread.getThreadData() != null) {
            JSONObject jsonObject;
            Log.d("nh", "asyncResultData jsonObject : " + asyncMeThread.getThreadData());

            try {
                jsonObject = new JSONObject(asyncMeThread.getThreadData());

                int resultCode = jsonObject.getInt("ResponseCode");
                // Data is read before any branch, so a reply without it throws and is treated
                // below like a network error (-1).
                JSONObject json_ret = jsonObject.getJSONObject("Data");
                if (resultCode == 200) {

                    String result = json_ret.getString("Point");
                    txtMyPoint.setText(Utils.fromHtml(getString(R.string.txt_my_point, result)));

                } else if (resultCode == -1) {
                    // -1 is handed to the NetworkError set up in onCreate, whose reconnect
                    // listener can re-run ConnectMe.
                    networkMeError.setNetworkErrorCode(resultCode);
                } else if (resultCode == 401) {
                    String error_message = json_ret.getString("message");
                    AlertDialog = new CustomAlertDialog(this,
                            getString(R.string.txt_custom_alert_title),
                            Utils.fromHtml(error_message).toString(),
                            getString(R.string.btn_custom_alert_ok),
                            getString(R.string.btn_custom_alert_cancel));
                    // The two listeners come from AlertListener: one leads to login and one just
                    // closes the dialog.
                    AlertDialog.setClickEventListener(
                            AlertListener.mLoginClickListener(this, AlertDialog),
                            AlertListener.mOKClickListener(this, AlertDialog));
                    if (!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }

                } else {
                    int error_code = json_ret.getInt("code");
                    String error_message = json_ret.getString("message");
                    // -500 hides the server text and shows a generic error instead.
                    if (error_code == -500) {
                        AlertDialog = new CustomAlertDialog(this,
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_exception_error2),
                                getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this, AlertDialog));
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }

                    } else if (error_code == -410) {
                        AlertDialog = new CustomAlertDialog(this,
                                getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(error_message).toString(),
                                getString(R.string.btn_custom_alert_ok),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.dismiss();

                                        // -410 logs the user out through ActivityMyPage when the
                                        // dialog's OK is pressed; this screen stays open.
                                        ActivityMyPage.logout(ActivityFanPointCharge.this);

                                    }
                                });
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    } else {
                        AlertDialog = new CustomAlertDialog(this,
                                getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(error_message).toString(),
                                getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this, AlertDialog));
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                // A malformed reply is reported like a network failure, using code -1.
                networkMeError.setNetworkErrorCode(-1);
            }

        }
    }

    /***** 포인트 교환하기 *****/
    private void ConnectExchangePoint() {
        if (isAllDigits(edtFanPoint.getText().toString()) && !("0".equals(edtFanPoint.getText().toString()))) {
            JSONObject data = new JSONObject();
            try {
                data.put("changePoint", Long.parseLong(edtFanPoint.getText().toString()));
                data.put("mail", sUserEmail);
            } catch (Exception e) {
                e.printStackTrace();
            }

            asyncExchangePointThread = new AsyncThread(this,
                    getString(R.string.Function_exchange_fan_point),
                    data,
                    asyncExchangePointExecuteListener,
                    "POST");
            asyncExchangePointThread.execute();

        } else {
            AlertDialog = new CustomAlertDialog(this,
                    getString(R.string.txt_custom_alert_title),
                    getString(R.string.txt_custom_alert_invalid_digits),
                    getString(R.string.btn_custom_alert_ok),
                    listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if (!AlertDialog.isShowing()) {
                AlertDialog.show();
            }
        }

    }

    onNextDefinitionListener nextListenerExchangePoint = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectExchangePoint();
        }
    };

    /**
     * As with Me, the result is read back from the asyncExchangePointThread field when the thread
     * reports completion.
     */
    onAsyncExecuteListener asyncExchangePointExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultExchangePoint();

        }
    };

    /**
     * Handles the exchange reply, which has the same ResponseCode and Data shape as the Me reply.
     * Unlike asyncResultMe, it checks only that the thread exists before parsing.
     */
    private void asyncResultExchangePoint() {
        if (asyncExchangePointThread != null) {
            JSONObject jsonObject;
            Log.d("nh", "asyncResultExchangePoint jsonObject : " + asyncExchangePointThread.getThreadData());
            try {
                jsonObject = new JSONObject(asyncExchangePointThread.getThreadData());

                int resultCode = jsonObject.getInt("ResponseCode");
                JSONObject json_ret = jsonObject.getJSONObject("Data");
                // On success it shows the server message and re-fetches SDK user info. That
                // callback then calls ConnectMe, so both balances refresh after one exchange.
                if (resultCode == 200) {
                    String message = json_ret.getString("message");

                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                    // 팬 포인트 다시 가져오기
                    getFanPointUserInfo();

                } else if (resultCode == -1) {
                    // Hands -1 to the exchange NetworkError, whose reconnect calls
                    // ConnectExchangePoint, which re-reads the current text field.
                    networkExchangePointError.setNetworkErrorCode(resultCode);
                } else if (resultCode == 401) {
                    String error_message = json_ret.getString("message");
                    AlertDialog = new CustomAlertDialog(this,
                            getString(R.string.txt_custom_alert_title),
                            Utils.fromHtml(error_message).toString(),
                            getString(R.string.btn_custom_alert_ok),
                            getString(R.string.btn_custom_alert_cancel));
                    AlertDialog.setClickEventListener(
                            AlertListener.mLoginClickListener(this, AlertDialog),
                            AlertListener.mOKClickListener(this, AlertDialog));
                    if (!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }

                } else {
                    int error_code = json_ret.getInt("code");
                    String error_message = json_ret.getString("message");
                    if (error_code == -500) {
                        AlertDialog = new CustomAlertDialog(this,
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_exception_error2),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }

                    } else if (error_code == -410) {
                        AlertDialog = new CustomAlertDialog(this,
                                getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(error_message).toString(),
                                getString(R.string.btn_custom_alert_ok),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.dismiss();

                                        // Here the -410 logout also closes this screen after the
                                        // dialog is dismissed.
                                        ActivityMyPage.logout(ActivityFanPointCharge.this);

                                        finish();
                                    }
                                });
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    } else {
                        AlertDialog = new CustomAlertDialog(this,
                                getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(error_message).toString(),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("nh", "JSONException : " + e.toString());
                networkExchangePointError.setNetworkErrorCode(-1);
            }

        }
    }

    /**
     * One listener serves every button set in onCreate. The exchange row starts the exchange, the
     * banner opens a URL from resources in an external viewer, and the arrows step through WebView
     * history only when it can move that way.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layoutExchangeFanPoint :
                    ConnectExchangePoint();
                    break;
                case R.id.imgFanPointBanner :
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Webview_FanPoint)));
                    startActivity(intent);
                    break;
                case R.id.btnBackward :
                    if (webview.canGoBack()) {
                        webview.goBack();
                    }
                    break;
                case R.id.btnForeward :
                    if (webview.canGoForward()) {
                        webview.goForward();
                    }
                    break;
                case R.id.btnClose :
                    finish();
                    break;
            }
        }

    };
}
