/*
 * Signs the user in with an email and password or with a Facebook, Naver or Google account, and
 * ends by saving the access token and profile to shared preferences. Each social path first
 * collects an external ID and email. It then asks the server whether that account is already a
 * member, and either logs in at once or opens the agreement screen and logs in when a result code
 * of 400 comes back. Every server call runs on its own AsyncThread, whose listener parses a JSON
 * reply carrying ResponseCode and Data. A successful login always chains into the profile request,
 * which stores the profile and closes this screen. The STR_ fields keep the arguments of the last
 * request so that each NetworkError's reconnect listener can replay the call that failed.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.GCM.GCMManager;
import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.CustomProgress;
import kr.brasatix.asia.aaa2017.Library.Language;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends BaseActivity {
    /**
     * Static so the static Naver handler can reach this screen. It is set only in showNaverLogin,
     * and the handler casts it back to ActivityLogin, so Naver callbacks work only after
     * showNaverLogin has run on this activity.
     */
    private static Context mContext;
    private CustomProgress customProgress = null;
    private FrameLayout btnLoginFacebook = null;
    private FrameLayout btnLoginNaver = null;
    private FrameLayout btnLoginGoogle = null;
    // facebook
    private CallbackManager callbackManager;
    /**
     * The permissions requested at Facebook login, checked again one by one in facebookCallback.
     * It stays null when showFacebookLogin is never called, as on the branch in onCreate that
     * hides social logins.
     */
    private List<String> listFacebookPermissions = null;
    // google
    private static final int RC_SIGN_IN = 9001;
    /**
     * Set in showGoogleLogin and null if Google login is never shown; onActivityResult tests it
     * for null only on the OUR_REQUEST_CODE path.
     */
    private LoginGooglePlus loginGooglePlus = null;
    /**
     * Holds the last failed Google connection result; it is null when showGoogleLogin passes it on
     * during onCreate.
     */
    private ConnectionResult mConnectionResult = null;
    // email
    private TextView btnMembershipEmail = null;
    private TextView btnFindPassword = null;
    private Button btnLoginEmail = null;
    private EditText edtLoginEmail = null;
    private EditText edtLoginPassword = null;
    /**
     * Request code handed to the Play services error dialog when a connection failure offers no
     * resolution.
     */
    private static final int SIGN_IN_CODE = 0;
    //
    private static final int OUR_REQUEST_CODE = 49404;
    /**
     * The app's settings file: read for the push registration ID, and written with the token,
     * email and profile fields after each successful step.
     */
    private SharedPreferences pref = null;
    /**
     * Created once by storeRegId; it stays null when that method is not reached.
     */
    private GCMManager gcmMng = null;
    // Custom Alert
    private CustomAlertDialog AlertDialog = null;
    // Custom Listener
    private Listener listener = null;
    // NetworkError
    private NetworkError networkLogin = null;
    /**
     * Each NetworkError is tied to one request type and, in onCreate, to the listener that replays
     * that request. Result handlers pass -1 to the matching object when a reply reports a network
     * failure or cannot be parsed.
     */
    private NetworkError networkEmail = null;
    private NetworkError networkNaverUserInfo = null;
    private NetworkError networkMe = null;
    private NetworkError networkExternalInfo = null;

    // Naver-------------------------------------------------------------------------------------------------
    private static OAuthLogin mOAuthLoginInstance;
    /**
     * Static copy of the last Naver access token, written by the static handler, so
     * nextNaverUserInfoListener can resend the profile request without a new Naver login.
     */
    private static String STR_Naver_Authorization;

    // Async Thread
    private AsyncThread asyncMeThread = null;
    /**
     * Each thread field holds the most recent request of its kind; its result method reads the
     * reply through getThreadData and does nothing while the field is null.
     */
    private AsyncThread asyncExternalInfoThread = null;
    private AsyncThread asyncLoginThread = null;
    private AsyncThread asyncEmailThread = null;
    private AsyncThread asyncNaverUserInfoThread = null;
    // 네트워크 연결 실패시 필요한 data
    private String STR_Url = null;
    private String STR_ExternalEMail = null;
    private String STR_ExternalID = null;
    private String STR_ExternalType = null;
    private String STR_CountryType = null;
    private String STR_DeviceType = null;
    /**
     * The push registration ID, read from preferences with "Empty" as the default;
     * GCMMngListener.onError also stores "Empty", so the server gets the same placeholder in both
     * cases.
     */
    private String STR_RegID = null;

    //email 로그인 시 필요한 data
    private String STR_Email = null;
    /**
     * Kept only so nextEmailListener can resend the same credentials after a network failure.
     */
    private String STR_PassWord = null;
    //info type로그인 할 때 필요한 data
    private String STR_LoginInfo = null;

    // 메일지로그일 경우 true, 소셜 로그인은 false;
    private boolean BOOL_isEmailLogin = false;
    /**
     * Set from the IsMember answer in asyncResultDataExternalInfo: true before logging in
     * directly, false before opening the agreement screen.
     */
    private boolean BOOL_isExternalMember = false;

    /**
     * OAuthLoginHandler를 startOAuthLoginActivity() 메서드 호출 시 파라미터로 전달하거나 OAuthLoginButton
     * 객체에 등록하면 인증이 종료되는 것을 확인할 수 있습니다.
     */
    public static OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            // On success, the values are read from the Naver singleton using the context saved in
            // mContext, so showNaverLogin must already have initialised both.
            if (success) {
                String accessToken = mOAuthLoginInstance.getAccessToken(mContext);
                String refreshToken = mOAuthLoginInstance.getRefreshToken(mContext);
                long expiresAt = mOAuthLoginInstance.getExpiresAt(mContext);
                String tokenType = mOAuthLoginInstance.getTokenType(mContext);
                // The state value is only logged; the token type, refresh token and expiry read
                // above are not passed on.
                String STR_Naver_State = mOAuthLoginInstance.getState(mContext).toString();

                // The token is kept in a static field before the request so the reconnect listener
                // can reuse it, and the cast fails unless mContext holds an ActivityLogin.
                STR_Naver_Authorization = accessToken;
                ((ActivityLogin) mContext).ConnectNaverData(STR_Naver_Authorization);
                Log.d("nh", "naver login success, state : " + STR_Naver_State);
            } else {
                // A failed Naver login is only logged here; no dialog is shown to the user.
                String errorCode = mOAuthLoginInstance.getLastErrorCode(mContext).getCode();
                String errorDesc = mOAuthLoginInstance.getLastErrorDesc(mContext);
                Log.d("nh", "naver error : " + errorCode + ", desc :" + errorDesc);
            }
        }
    };

    //--------------------------------------------------------------------------------------------------

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All social buttons, the email login button and both text links share this listener,
            // which dispatches on the clicked view's ID.
            switch (v.getId()) {
                case R.id.btnFindPassword:
                    Intent intent = new Intent(ActivityLogin.this, ActivityFindPassword.class);
                    startActivity(intent);
                    break;
                case R.id.btnMembershipEmail:
                    // Passing true marks the email path, so a result code of 400 from the
                    // agreement screen opens email sign-up instead of a social login.
                    showAgreeAlert(true);
                    break;
                // facebook ---------------------------------------
                case R.id.btnLoginFacebook:
                    // The Facebook result comes back through onActivityResult, which forwards it
                    // to callbackManager and from there to facebookCallback.
                    LoginManager.getInstance().logInWithReadPermissions(ActivityLogin.this, listFacebookPermissions);
                    break;
                // naver ---------------------------------------
                case R.id.btnLoginNaver:
                    // The Naver login activity reports its outcome to the static
                    // mOAuthLoginHandler, not to onActivityResult.
                    mOAuthLoginInstance.startOauthLoginActivity(ActivityLogin.this,
                            mOAuthLoginHandler);
                    break;
                // google ---------------------------------------
                case R.id.btnLoginGoogle:
                    // 구글은 handler가 없음. 전부 handleSignInResult에서 처리.
                    loginGooglePlus.setLogin(ActivityLogin.this);
                    break;
                case R.id.btnLoginEmail:
                    // EMAIL ---------------------------------------
                    loginEmail();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_login);

        LinearLayout layoutLoginEmail = (LinearLayout) findViewById(R.id.layoutLoginEmail);
        LinearLayout layoutMembership = (LinearLayout) findViewById(R.id.layoutMembership);

        btnLoginNaver = (FrameLayout) findViewById(R.id.btnLoginNaver);
        btnLoginNaver.setOnClickListener(mClickListener);
        btnLoginFacebook = (FrameLayout) findViewById(R.id.btnLoginFacebook);
        btnLoginFacebook.setOnClickListener(mClickListener);
        btnLoginGoogle = (FrameLayout) findViewById(R.id.btnLoginGoogle);
        btnLoginGoogle.setOnClickListener(mClickListener);
        btnLoginEmail = (Button) findViewById(R.id.btnLoginEmail);
        btnMembershipEmail = (TextView) findViewById(R.id.btnMembershipEmail);
        btnFindPassword = (TextView) findViewById(R.id.btnFindPassword);

        edtLoginEmail = (EditText) findViewById(R.id.edtLoginEmail);
        edtLoginPassword = (EditText) findViewById(R.id.edtLoginPassword);

        customProgress = new CustomProgress(this);

        pref = this.getSharedPreferences(this.getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);
        // Social logins are hidden only when the app language is not Korean and the device locale
        // contains ZH_CN. For example, language "en" with locale "zh_CN" shows no social buttons
        // and requests no push registration ID, while language "ko" with that same locale shows
        // all three.
        if (!Language.getLanguage(this).toUpperCase().equals("KO") && !Language.getLanguage(this).toUpperCase().equals("KO_KR")) {
            if (Locale.getDefault().toString().toUpperCase().contains("ZH_CN"))  //중국이면 sns로그인 회면보이지 않도록
            {
                //중국거주
            } else {
                //그외거주
                showNaverLogin();
                showFacebookLogin();
                showGoogleLogin();
                // The push registration ID is requested only on the branches that show social
                // logins; on the other branch, every later login sends the "Empty" default read
                // from preferences.
                storeRegId();
            }
        } else {
            showNaverLogin();
            showFacebookLogin();
            showGoogleLogin();
            storeRegId();
        }

        // set title
        setActivityTitle(getString(R.string.activity_title_login));

        // Shared helper whose mOKClickListener serves as the OK handler for most alerts here; each
        // alert is registered with setCustomAlert before it is shown.
        listener = new Listener(this);

        // The reconnect listeners are instance fields, so they are already initialised by the time
        // onCreate pairs them with their NetworkError objects.
        networkLogin = new NetworkError(this);
        networkLogin.setNextReconnectListener(nextLoginListener);

        networkEmail = new NetworkError(this);
        networkEmail.setNextReconnectListener(nextEmailListener);

        networkMe = new NetworkError(this);
        networkMe.setNextReconnectListener(nextMeListener);

        networkNaverUserInfo = new NetworkError(this);
        networkNaverUserInfo.setNextReconnectListener(nextNaverUserInfoListener);

        networkExternalInfo = new NetworkError(this);
        networkExternalInfo.setNextReconnectListener(nextExternalInfoListener);

        btnMembershipEmail.setOnClickListener(mClickListener);
        btnLoginEmail.setOnClickListener(mClickListener);
        btnFindPassword.setOnClickListener(mClickListener);
    }

    /**
     * Replaces the action bar with a custom title view that has a back button and a bitmap
     * background.
     */
    public void setActivityTitle(String strTitle) {
        ActionBar.LayoutParams titleParam = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        View titleView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView textView = (TextView) titleView.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnActionbarHome = (LinearLayout) titleView.findViewById(R.id.btnActionbarHome);
        View btnActionbarHome01 = titleView.findViewById(R.id.btnActionbarHome01);

        textView.setText(strTitle);
        btnActionbarHome.setVisibility(View.VISIBLE);
        int color = 0;
        // The two-argument getColor that takes a Theme exists only from API 23, so older versions
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.title_text, getTheme());
        } else {
            color = getResources().getColor(R.color.title_text);
        }
        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);
        // Setting only DISPLAY_SHOW_CUSTOM turns off the default title and home display, so the
        // inflated view is all that appears.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
        textView.setTextColor(color);
        Bitmap topBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub);
        BitmapDrawable background = new BitmapDrawable(getResources(), topBg);
        getSupportActionBar().setBackgroundDrawable(background);
        // setCustomView must come before the Toolbar cast on the next line, because titleView has
        // no parent until it is attached; zeroing the insets lets the view span the full width.
        getSupportActionBar().setCustomView(titleView, titleParam);
        ((Toolbar) titleView.getParent()).setContentInsetsAbsolute(0, 0);
        // The custom back button closes this screen.
        btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Makes the Naver button visible, saves this activity in the static mContext and initialises
     * the Naver singleton with the client ID, secret and name from resources. A Naver button click
     * or a result code of 200 in onActivityResult both rely on this having run.
     */
    private void showNaverLogin() {
        btnLoginNaver.setVisibility(View.VISIBLE);

        OAuthLoginDefine.DEVELOPER_VERSION = true;
        mContext = this;

        /**
         * client 정보를 넣어준다.
         */
        mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.init(this
                , getString(R.string.OAUTH_CLIENT_ID)
                , getString(R.string.OAUTH_CLIENT_SECRET)
                , getString(R.string.OAUTH_CLIENT_NAME)
        );
    }

    /**
     * ----------------------------------------------------------------------------------------------------------
     * facebook 기능들
     */

    // 페이스북 callback - 화면이 사라질때 값을 보내주는코드
    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Only the permissions granted in this login are returned here, and each requested
            // permission is checked against this set.
            final Set<String> permissionsGranted = loginResult.getRecentlyGrantedPermissions();  //동의된 퍼미션 목록

            // The first missing permission ends the flow. For example, with [public_profile,
            // email] requested and only {public_profile} granted, the alert names "email" and no
            // Graph request is sent.
            for (int i = 0; i<ActivityLogin.this.listFacebookPermissions.size(); i++) {
                final String permisson = ActivityLogin.this.listFacebookPermissions.get(i);
                if(!permissionsGranted.contains(permisson)) {
                    AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                            getString(R.string.txt_custom_alert_title),
                            getString(R.string.txt_custom_alert_denied_facebook_permission, permisson),
                            getString(R.string.btn_custom_alert_ok),
                            listener.mOKClickListener);
                    listener.setCustomAlert(AlertDialog);
                    if (!AlertDialog.isShowing())
                        AlertDialog.show();
                    return;
                }
            }

            // Asks for the user's own record, limited to the id and email fields; the answer
            // arrives asynchronously in graphJSONObjectCallback.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), ActivityLogin.this.graphJSONObjectCallback);
            Bundle params = new Bundle();
            params.putString("fields", "id,email");
            request.setParameters(params);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {
            // SDK errors are shown as a short toast with the exception's localized message.
            Toast.makeText(getBaseContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    // 페이스북 섹션에서 정보를 json으로 받는 callback 으로 형변환하는 코드.
    GraphRequest.GraphJSONObjectCallback graphJSONObjectCallback = new GraphRequest.GraphJSONObjectCallback() {
        @Override
        public void onCompleted(final JSONObject object, final GraphResponse response) {
            try {
                // optString returns "" for a missing key; if the request failed and object is
                // null, this line throws inside the try, and the catch shows the Facebook failure
                // toast.
                final String id = object.optString("id");
                final String email = object.optString("email");

                String deniedValue = "";

                // Only one missing value is reported, and the ID is checked first, so an answer
                // with neither ID nor email reports "public_profile".
                if(id == null || "".equals(id)) {
                    deniedValue = "public_profile";
                }
                if("".equals(deniedValue) && (email == null || "".equals(email))){
                    deniedValue = "email";
                }

                if(!"".equals(deniedValue)) {
                    AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                            getString(R.string.txt_custom_alert_title),
                            getString(R.string.txt_custom_alert_denied_facebook_permission, deniedValue),
                            getString(R.string.btn_custom_alert_ok),
                            listener.mOKClickListener);
                    listener.setCustomAlert(AlertDialog);
                    if (!AlertDialog.isShowing())
                        AlertDialog.show();
                    return;
                }

                Log.d("nh", "facebook id : " + id + ", Email : " + email);

                // Index 3 of array_login_info marks a Facebook login; asyncResultDataMe stores it
                // once the profile loads.
                String[] arrLoginInfo = getResources().getStringArray(R.array.array_login_info);
                STR_LoginInfo = arrLoginInfo[3];
                STR_ExternalEMail = email;
                STR_ExternalID = id;
                STR_Url = getString(R.string.Function_login_facebook);
                STR_ExternalType = "facebook";
                STR_CountryType = Language.getLanguage(ActivityLogin.this);
                STR_DeviceType = getString(R.string.device_type);
                STR_RegID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
                // The fields above are saved before the membership check so that ConnectData,
                // reached either directly or after the agreement screen, has all it needs.
                ConnectDataExternalInfo(STR_ExternalID, STR_ExternalType);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), R.string.txt_custom_alert_facebook_login_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Makes the Facebook button visible, fixes the requested permissions, and creates the callback
     * manager that onActivityResult forwards results to, registering facebookCallback with the
     * login manager.
     */
    private void showFacebookLogin() {
        btnLoginFacebook.setVisibility(View.VISIBLE);
        // 퍼미션 설정
        listFacebookPermissions = Arrays.asList("public_profile", "email");

        // 콜백 메니저 등록
        callbackManager = CallbackManager.Factory.create();

        // 콜백 동작 정의
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    /**
     * ------------------------------------------------------------------------------------------------------------------
     * google 기능들
     */

    GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
        }

        @Override
        public void onConnectionSuspended(int i) {
        }
    };

    GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        // Keeps the result in mConnectionResult. If it has a resolution, that activity is started
        // with OUR_REQUEST_CODE so onActivityResult can reconnect; otherwise the Play services
        // error dialog is shown.
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            mConnectionResult = connectionResult;
            if (mConnectionResult.hasResolution()) {
                try {
                    mConnectionResult.startResolutionForResult(ActivityLogin.this, OUR_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, the trace is printed and no dialog
                    // follows.
                    e.printStackTrace();
                }
            } else {
                GooglePlayServicesUtil.getErrorDialog(mConnectionResult.getErrorCode(), ActivityLogin.this, SIGN_IN_CODE).show();

                return;
            }
        }
    };


    /**
     * Makes the Google button visible, hands the two callbacks and the current mConnectionResult
     * to onGoogleLoginConnected, then fetches the helper that click handling and onActivityResult
     * use.
     */
    private void showGoogleLogin() {
        btnLoginGoogle.setVisibility(View.VISIBLE);

        onGoogleLoginConnected(mConnectionCallbacks, mConnectionFailedListener, mConnectionResult);

        loginGooglePlus = getLoginGooglePlus();
    }

    /**
     * Creates the GCM manager only once per activity, and starts fetching a registration ID only
     * when none is stored yet.
     */
    private void storeRegId() {
        if (gcmMng == null) {
            gcmMng = new GCMManager(this,
                    getString(R.string.google_cloud_message_key),
                    GCMMngListener);

            // An empty stored ID means no token exists yet; a non-empty one is reused without
            // starting the manager.
            if (gcmMng.getRegistrationId().isEmpty()) {
                //토큰이 없음 -> 가져오는 명령을 내림.
                gcmMng.start();
            }
        }
    }

    /**
     * Both outcomes set the push-state flag to true. Success stores the new registration ID, and
     * failure stores the same "Empty" placeholder that readers use as their default.
     */
    GCMManager.GCMManagerListener GCMMngListener = new GCMManager.GCMManagerListener() {
        @Override
        public void onError(int error, String message) {
            // 시스템에서 레지스트어이디를 발급하지 못할경우 그냥 생략.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
            editor.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true);
            editor.commit();
            Log.d("nh", "onError");
        }

        @Override
        public boolean doInBackground(String regId) {
            return false;
        }

        @Override
        public void onAsyncPreExecute() {

        }

        @Override
        public void onSucceed(String regId, boolean isRefresh) {
            Log.d("nh", "regid : " + regId);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), regId);
            editor.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true);
            editor.commit();
        }
    };
    /**
     * Replays the login call with the fields ConnectData saved on its previous attempt.
     */
    onNextDefinitionListener nextLoginListener = new onNextDefinitionListener() {

        @Override
        public void setReconnectNextListener() {
            ConnectData(STR_Url,
                    STR_ExternalID,
                    STR_ExternalType,
                    STR_ExternalEMail,
                    STR_CountryType,
                    STR_DeviceType,
                    STR_RegID);
        }
    };
    /**
     * Replays email login with the lowercased email and the password saved by ConnectEmailData.
     */
    onNextDefinitionListener nextEmailListener = new onNextDefinitionListener() {

        @Override
        public void setReconnectNextListener() {
            // 네트워크로 email login보여주기
            ConnectEmailData(
                    STR_Email,
                    STR_PassWord,
                    STR_CountryType,
                    STR_DeviceType,
                    STR_RegID);

        }
    };
    /**
     * The profile request has no arguments, so a replay simply sends it again.
     */
    onNextDefinitionListener nextMeListener = new onNextDefinitionListener() {

        @Override
        public void setReconnectNextListener() {
            // 네트워크 연결 끊겼을때 - 또 다시 네트워크 연결 시킬때 처리합니다.(둘다 네트웍 커넥션 체크)
            ConnectMeData();


        }
    };

    /**
     * Resends the Naver profile request with the token kept in the static field.
     */
    onNextDefinitionListener nextNaverUserInfoListener = new onNextDefinitionListener() {

        @Override
        public void setReconnectNextListener() {
            // 네트워크 연결 끊겼을때 - 또 다시 네트워크 연결 시킬때 처리합니다.(둘다 네트웍 커넥션 체크)
            ConnectNaverData(STR_Naver_Authorization);

        }
    };

    /**
     * Replays the membership check with the ID and type saved by ConnectDataExternalInfo.
     */
    onNextDefinitionListener nextExternalInfoListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectDataExternalInfo(STR_ExternalID, STR_ExternalType);
        }
    };

    private boolean checkEmail(String email) {
        String regex = "[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+";
        email = email.trim();
        return Pattern.matches(regex, email);
    }

    /**
     * Validates the form in order (empty email, email format, empty password, length not 6), shows
     * a dialog for the first failure and returns; only input that passes every check is sent.
     */
    private void loginEmail() {
        String email = edtLoginEmail.getText().toString();
        String password = edtLoginPassword.getText().toString();

        // 로그인 방법
        String[] arrLoginInfo = getResources().getStringArray(R.array.array_login_info);
        // Index 0 of array_login_info marks an email login.
        STR_LoginInfo = arrLoginInfo[0];

        String regID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");

        if (email.length() < 1) {
            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                    getString(R.string.txt_custom_alert_title),
                    getString(R.string.txt_custom_alert_contents_email_null),
                    getString(R.string.btn_custom_alert_ok));
            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(ActivityLogin.this, AlertDialog));
            listener.setCustomAlert(AlertDialog);
            if (!AlertDialog.isShowing())
                AlertDialog.show();
            return;
        } else if (!checkEmail(email)) {
            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                    getString(R.string.txt_custom_alert_title),
                    getString(R.string.txt_custom_alert_contents_not_email_form),
                    getString(R.string.btn_custom_alert_ok),
                    listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if (!AlertDialog.isShowing())
                AlertDialog.show();
            return;
        } else if (password.length() < 1) {
            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                    getString(R.string.txt_custom_alert_title),
                    getString(R.string.txt_custom_alert_empty_password),
                    getString(R.string.btn_custom_alert_ok));
            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(ActivityLogin.this, AlertDialog));
            listener.setCustomAlert(AlertDialog);
            if (!AlertDialog.isShowing())
                AlertDialog.show();
            return;
        } else if (password.length() != 6) {
            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                    getString(R.string.txt_custom_alert_title),
                    getString(R.string.txt_custom_alert_password_not_length_6),
                    getString(R.string.btn_custom_alert_ok));
            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(ActivityLogin.this, AlertDialog));
            listener.setCustomAlert(AlertDialog);
            if (!AlertDialog.isShowing())
                AlertDialog.show();
            return;
        }

        // The raw field text is sent; ConnectEmailData lowercases it and writes it back to the
        // field.
        ConnectEmailData(
                email,
                password,
                Language.getLanguage(ActivityLogin.this),
                getString(R.string.device_type),
                regID);
    }

    /**
     * Records which path asked for agreement, so the 400 branch of onActivityResult knows whether
     * to open email sign-up or continue the social login.
     */
    private void showAgreeAlert(boolean isEmailLogin) {
        BOOL_isEmailLogin = isEmailLogin;
        Intent intent = new Intent(ActivityLogin.this, ActivityUserAgree.class);
        intent.putExtra("type", 1003);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the Facebook callback manager first; it stays null when
        // showFacebookLogin never ran.
        super.onActivityResult(requestCode, resultCode, data);
        // 페이스북 callback 메니저
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);

        // After a Google connection resolution returns, the client reconnects only when it is not
        // already connected.
        if (requestCode == OUR_REQUEST_CODE) {
            //GoogleApiClient가 정상적이지 않은 상태일 때 다시 설정해준다.
            if (loginGooglePlus != null && !loginGooglePlus.mGoogleApiClient().isConnected()) {
                loginGooglePlus.mGoogleApiClient().connect();
            }
        }

        // This switch looks only at resultCode and ignores requestCode, so any returning activity
        // that sets 200, 300 or 400 reaches these branches.
        switch (resultCode) {
            case 200:
                // 네이버 성공했을가 이벤트
                mOAuthLoginInstance.startOauthLoginActivity(this, mOAuthLoginHandler);
                break;
            case 300:
                // 구글일 때 실패하면 다시 한번 로그인 시도
                loginGooglePlus.setLogin(this);
                break;
            case 400:
                // On the email path, sign-up continues on the email authentication screen and this
                // screen closes; on a social path, login runs with the fields saved before the
                // agreement screen opened.
                if (BOOL_isEmailLogin) {
                    Intent intent = new Intent(ActivityLogin.this, ActivityEmailAuth.class);
                    startActivity(intent);
                    finish();
                } else {
                    ConnectData(STR_Url,
                            STR_ExternalID,
                            STR_ExternalType,
                            STR_ExternalEMail,
                            STR_CountryType,
                            STR_DeviceType,
                            STR_RegID);
                }
                break;
        }
        // Results carrying RC_SIGN_IN are parsed as Google sign-in results; handleSignInResult
        // returns quietly when none can be built.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }


    /**
     * On success, saves the Google account's ID and email with the other login fields and starts
     * the membership check; on failure, logs the status and shows a toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result == null)
            return;
        Log.d("nh", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.d("nh", "isSuccess : " + acct.getId() + " getEmail : " + acct.getEmail());

            String[] arrLoginInfo = getResources().getStringArray(R.array.array_login_info);
            // Index 2 of array_login_info marks a Google login.
            STR_LoginInfo = arrLoginInfo[2];
            Log.d("nh", "loginGooglePlus : " + loginGooglePlus.mGoogleApiClient().isConnecting());
            // The helper's client is handed to setGoogleApiClient before the login fields are
            // filled in.
            setGoogleApiClient(loginGooglePlus.mGoogleApiClient());
            STR_ExternalEMail = acct.getEmail();
            STR_ExternalID = acct.getId();
            STR_Url = getString(R.string.Function_login_google);
            STR_ExternalType = "google";
            STR_CountryType = Language.getLanguage(this);
            STR_DeviceType = getString(R.string.device_type);
            STR_RegID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
            ConnectDataExternalInfo(STR_ExternalID, STR_ExternalType);
        } else {
            Log.d("nh", "isFail");
            Log.d("nh", "getStatus : " + result.getStatus());
            Toast.makeText(getBaseContext(), R.string.txt_custom_alert_google_login_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the ID and type for nextExternalInfoListener, then asks the membership endpoint
     * whether this external account already exists. Its reply goes to asyncResultDataExternalInfo.
     */
    private void ConnectDataExternalInfo(String externalID, String externalType) {
        this.STR_ExternalID = externalID;
        this.STR_ExternalType = externalType;

        JSONObject jsonObject = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, and neither can occur
        // with these string values.
        try {
            jsonObject.put("ExternalID", STR_ExternalID);
            jsonObject.put("ExternalType", STR_ExternalType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        asyncExternalInfoThread = new AsyncThread(this, getString(R.string.Function_is_member_external), jsonObject, asyncExecuteExternalInfoListener);
        asyncExternalInfoThread.execute();
    }

    onAsyncExecuteListener asyncExecuteExternalInfoListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataExternalInfo();
        }
    };

    /**
     * Reads the membership reply. On 200, IsMember decides between direct login and the agreement
     * screen; -1 goes to the network error handler, and other codes show a dialog from Data's code
     * and message.
     */
    private void asyncResultDataExternalInfo() {
        if (asyncExternalInfoThread != null) {
            Log.d("nh", "asyncResultDataExternalInfo jsonObject : " + asyncExternalInfoThread.getThreadData());
            try {
                JSONObject jResult = new JSONObject(asyncExternalInfoThread.getThreadData());
                int responseCode = jResult.getInt("ResponseCode");
                // Data is read before ResponseCode is checked, so a reply without a Data object
                // throws and is treated as a network error.
                JSONObject jsonData = jResult.getJSONObject("Data");

                if (responseCode == 200) {
                    String isMember = jsonData.getString("IsMember");

                    // The comparison ignores case, so "y" also counts as a member; any other
                    // value, including an empty one, leads to the agreement screen.
                    if (isMember != null && isMember.toUpperCase().equals("Y")) {
                        BOOL_isExternalMember = true;
                        ConnectData(STR_Url,
                                STR_ExternalID,
                                STR_ExternalType,
                                STR_ExternalEMail,
                                STR_CountryType,
                                STR_DeviceType,
                                STR_RegID);
                    } else {
                        BOOL_isExternalMember = false;
                        showAgreeAlert(false);
                    }
                } else {
                    if (responseCode == -1) {
                        // -1 means the request itself failed; NetworkError takes over and may call
                        // nextExternalInfoListener to retry.
                        networkExternalInfo.setNetworkErrorCode(responseCode);
                    } else {
                        int errorCode = jsonData.getInt("code");
                        String errorMessage = jsonData.getString("message");

                        // A -500 code shows a fixed server-error text instead of the server's
                        // message.
                        if (errorCode == -500) {
                            // 서버오류(-500)
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                                    getString(R.string.txt_custom_alert_title),
                                    getString(R.string.txt_custom_alert_contents_exception_error2),
                                    getString(R.string.btn_custom_alert_ok),
                                    listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        } else if (errorCode == -410) {//인증 기간 만료
                            // For -410, the OK button dismisses the dialog, logs out through
                            // ActivityMyPage.logout and closes this screen, instead of only
                            // closing the dialog.
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                                    getString(R.string.txt_custom_alert_title),
                                    Utils.fromHtml(errorMessage).toString(),
                                    getString(R.string.btn_custom_alert_ok),new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.dismiss();
                                    ActivityMyPage.logout(ActivityLogin.this);
                                    ActivityLogin.this.finish();
                                }
                            }
                            );
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        } else {
                            // Any other code shows the server's message; fromHtml turns HTML
                            // markup into plain text first.
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                                    getString(R.string.txt_custom_alert_title),
                                    Utils.fromHtml(errorMessage).toString(),
                                    getString(R.string.btn_custom_alert_ok),
                                    listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                // An unparseable reply is reported like a network failure, so the user is offered
                // the same retry.
                networkExternalInfo.setNetworkErrorCode(-1);
            }
        }
    }

    private void ConnectData(String url, String externalID, String externalType, String externalEMail, String countryType, String deviceType, String regID) {
        this.STR_Url = url;
        this.STR_ExternalID = externalID;
        this.STR_ExternalType = externalType;
        this.STR_ExternalEMail = externalEMail.toLowerCase();
        this.STR_CountryType = countryType;
        this.STR_DeviceType = deviceType;
        this.STR_RegID = regID;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ExternalID", externalID);
            jsonObject.put("ExternalType", externalType);
            jsonObject.put("Mail", this.STR_ExternalEMail);
            jsonObject.put("CountryType", countryType);
            jsonObject.put("DeviceType", deviceType);
            jsonObject.put("RegID", regID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The login URL differs per provider, taken from the STR_Url set by each path; the reply
        // goes to asyncResultDataLogin.
        asyncLoginThread = new AsyncThread(this, url, jsonObject, asyncExecuteLoginListener);
        asyncLoginThread.execute();
    }

    /**
     * Lowercases the email, shows that form in the input field, and saves all arguments for
     * nextEmailListener before posting to the email login endpoint.
     */
    private void ConnectEmailData(String email, String password, String countryType, String deviceType, String regID) {
        this.STR_Email = email.toLowerCase();
        edtLoginEmail.setText(STR_Email);
        this.STR_PassWord = password;
        this.STR_CountryType = countryType;
        this.STR_DeviceType = deviceType;
        this.STR_RegID = regID;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Mail", STR_Email);
            jsonObject.put("Password", password);
            jsonObject.put("CountryType", countryType);
            jsonObject.put("DeviceType", deviceType);
            jsonObject.put("RegID", regID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        asyncEmailThread = new AsyncThread(this, getString(R.string.Function_login_email), jsonObject, asyncExecuteEmailListener);
        asyncEmailThread.execute();
    }

    /**
     * Sends an empty JSON body with GET to the profile endpoint. It is called after a successful
     * login reply or by its reconnect listener.
     */
    private void ConnectMeData() {
        JSONObject jsonObject = new JSONObject();
        asyncMeThread = new AsyncThread(this, getString(R.string.Function_me), jsonObject, asyncExecuteMeListener, "GET");
        asyncMeThread.execute();
    }

    /**
     * Public because the static Naver handler calls it through the mContext cast. It passes the
     * Naver token as an extra argument and uses mContext as the thread's context.
     */
    public void ConnectNaverData(String AuthToken) {
        JSONObject jsonObject = new JSONObject();
        asyncNaverUserInfoThread = new AsyncThread(mContext, "https://openapi.naver.com/v1/nid/me", jsonObject, asyncExecuteNaverUserInfoListener, "GET", AuthToken);
        asyncNaverUserInfoThread.execute();
    }

    /**
     * Each listener below only routes its thread's completion to the matching result method.
     */
    onAsyncExecuteListener asyncExecuteLoginListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataLogin();
        }
    };

    onAsyncExecuteListener asyncExecuteEmailListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataEmail();
        }
    };

    onAsyncExecuteListener asyncExecuteMeListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataMe();
        }
    };

    onAsyncExecuteListener asyncExecuteNaverUserInfoListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataNaverUserInfo();
        }
    };

    /**
     * Handles the social login reply. On 200, stores the access token and the lowercased external
     * email, then requests the profile; error codes follow the same -1, -500, -410 and message
     * split as the membership check.
     */
    private void asyncResultDataLogin() {
        if (asyncLoginThread != null) {
            // the response carries the access token, so it is not logged
            Log.d("nh", "asyncResultData");
            try {
                JSONObject jResult = new JSONObject(asyncLoginThread.getThreadData());
                int responseCode = jResult.getInt("ResponseCode");
                JSONObject jsonData = jResult.getJSONObject("Data");
                if (responseCode == 200) {
                    String access_token = jsonData.getString("access_token");

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), access_token);
                    // The email saved here is replaced by the server's Mail value once
                    // asyncResultDataMe succeeds.
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), STR_ExternalEMail);
                    editor.commit();

                    // The profile request is what finally closes this screen, so a successful
                    // login always goes through it.
                    ConnectMeData();
                } else {
                    if (responseCode == -1) {
                        networkLogin.setNetworkErrorCode(responseCode);
                    } else {
                        int errorCode = jsonData.getInt("code");
                        String errorMessage = jsonData.getString("message");

                        if (errorCode == -500) {
                            // 서버오류(-500)
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                                    getString(R.string.txt_custom_alert_title),
                                    getString(R.string.txt_custom_alert_contents_exception_error2),
                                    getString(R.string.btn_custom_alert_ok),
                                    listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        } else if (errorCode == -410) {//인증 기간 만료
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                                    getString(R.string.txt_custom_alert_title),
                                    Utils.fromHtml(errorMessage).toString(),
                                    getString(R.string.btn_custom_alert_ok),new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.dismiss();
                                    ActivityMyPage.logout(ActivityLogin.this);
                                    ActivityLogin.this.finish();
                                }
                            }
                            );
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        } else {
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                                    getString(R.string.txt_custom_alert_title),
                                    Utils.fromHtml(errorMessage).toString(),
                                    getString(R.string.btn_custom_alert_ok),
                                    listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                networkLogin.setNetworkErrorCode(-1) ;
            }
        }
    }

    /**
     * Handles the email login reply the same way as asyncResultDataLogin, except that it stores
     * the lowercased STR_Email and reports failures through networkEmail.
     */
    private void asyncResultDataEmail() {
        if (asyncEmailThread != null) {
            // the response carries the access token, so it is not logged
            Log.d("nh", "asyncResultData");
            try {
                JSONObject jResult = new JSONObject(asyncEmailThread.getThreadData());
                int responseCode = jResult.getInt("ResponseCode");
                JSONObject jsonData = jResult.getJSONObject("Data");
                if (responseCode == 200) {
                    String access_token = jsonData.getString("access_token");

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), access_token);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), STR_Email);
                    editor.commit();

                    // Email logins also finish through the profile request.
                    ConnectMeData();
                } else {
                    if (responseCode == -1) {
                        networkEmail.setNetworkErrorCode(responseCode);
                    } else {
                        int errorCode = jsonData.getInt("code");
                        String errorMessage = jsonData.getString("message");

                        if (errorCode == -500) {
                            // 서버오류(-500)
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                                    getString(R.string.txt_custom_alert_title),
                                    getString(R.string.txt_custom_alert_contents_exception_error2),
                                    getString(R.string.btn_custom_alert_ok),
                                    listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        } else if (errorCode == -410) {//인증 기간 만료
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                                    getString(R.string.txt_custom_alert_title),
                                    Utils.fromHtml(errorMessage).toString(),
                                    getString(R.string.btn_custom_alert_ok),new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.dismiss();
                                    ActivityMyPage.logout(ActivityLogin.this);
                                    ActivityLogin.this.finish();
                                }
                            }
                            );
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        } else {
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                                    getString(R.string.txt_custom_alert_title),
                                    Utils.fromHtml(errorMessage).toString(),
                                    getString(R.string.btn_custom_alert_ok),
                                    listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                networkEmail.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * Reads the profile reply, stores it in preferences, and on success always closes this screen,
     * first opening phone authentication when the phone is not verified.
     */
    private void asyncResultDataMe() {
        if (asyncMeThread != null) {
            Log.d("nh", "asyncResultData3 asyncMeThread : " + asyncMeThread.getThreadData());
            try {

                JSONObject jResult = new JSONObject(asyncMeThread.getThreadData());
                int responseCode = jResult.getInt("ResponseCode");
                JSONObject jsonData = jResult.getJSONObject("Data");
                if (responseCode == 200) {

                    // userInfo object 갖고오는 부분
                    String Point = jsonData.getString("Point");
                    String CountryType = jsonData.getString("CountryType");
                    String PhoneNumberCountry = jsonData.getString("PhoneNumberCountry");
                    String ExternalType = jsonData.getString("ExternalType");
                    String Role = jsonData.getString("Role");
                    String UserCode = jsonData.getString("UserCode");
                    String IsPhoneAuth = jsonData.getString("IsPhoneAuth");
                    String MaxiumVoteCount = jsonData.getString("MaxiumVoteCount");
                    String PhoneNumber = jsonData.getString("PhoneNumber");
                    String Mail = jsonData.getString("Mail");

                    // 로그인 방법
                    String[] arrLoginInfo = getResources().getStringArray(R.array.array_login_info);

                    // 저장
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_POINT), Point);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), UserCode);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), PhoneNumber);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), IsPhoneAuth);
                    // STR_LoginInfo, set by whichever login path ran, is written only here, after
                    // the profile has loaded.
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), STR_LoginInfo);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), Mail);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_EXTERNAL_TYPE), ExternalType);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER_COUNTRY), PhoneNumberCountry);
                    editor.commit();

                    // IsPhoneAuth is compared without regard to case; any value other than "Y"
                    // opens the phone authentication screen.
                    if (IsPhoneAuth != null && "Y".equals(IsPhoneAuth.toUpperCase())) {

                    } else {
                        Intent intent = new Intent(ActivityLogin.this, ActivityPhoneAuth.class);
                        startActivity(intent);
                    }
                    // finish runs on both branches, so this screen never stays open after a
                    // profile loads.
                    finish();
                } else {
                    if (responseCode == -1) {
                        networkMe.setNetworkErrorCode(responseCode);
                    } else {
                        int errorCode = jsonData.getInt("code");
                        String errorMessage = jsonData.getString("message");

                        // This reply has no -410 branch; every code other than -500 shows the
                        // server's message with a plain OK.
                        if (errorCode == -500) {
                            // 서버오류(-500)
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                                    getString(R.string.txt_custom_alert_title),
                                    getString(R.string.txt_custom_alert_contents_exception_error2),
                                    getString(R.string.btn_custom_alert_ok),
                                    listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        } else {
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this,
                                    getString(R.string.txt_custom_alert_title),
                                    Utils.fromHtml(errorMessage).toString(),
                                    getString(R.string.btn_custom_alert_ok),
                                    listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                networkMe.setNetworkErrorCode(-1);
            }

        }
    }

    /**
     * Takes the Naver profile from Data, whose "response" value is a string that is parsed as JSON
     * a second time. It saves the Naver ID and email with the other login fields and starts the
     * membership check. No ResponseCode is read, so any failure shows up as a JSONException.
     */
    private void asyncResultDataNaverUserInfo() {
        if (asyncNaverUserInfoThread != null) {
            Log.d("nh", "asyncResultData4 asyncNaverUserInfoThread : " + asyncNaverUserInfoThread.getThreadData());
            try {
                JSONObject jResult = new JSONObject(asyncNaverUserInfoThread.getThreadData());
                JSONObject jsonData = jResult.getJSONObject("Data");
                JSONObject naverResponse = new JSONObject(jsonData.getString("response"));

                // 로그인 방법
                String[] arrLoginInfo = getResources().getStringArray(R.array.array_login_info);
                // Index 1 of array_login_info marks a Naver login.
                STR_LoginInfo = arrLoginInfo[1];
                STR_ExternalEMail = naverResponse.getString("email");
                STR_ExternalID = naverResponse.getString("id");
                STR_Url = getString(R.string.Function_login_naver);
                STR_ExternalType = "naver";
                STR_CountryType = Language.getLanguage(this);
                STR_DeviceType = getString(R.string.device_type);
                STR_RegID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
                ConnectDataExternalInfo(STR_ExternalID, STR_ExternalType);
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                // A missing email or ID, or a reply without Data, is reported as a network error,
                // and a retry resends the profile request with the stored token.
                networkNaverUserInfo.setNetworkErrorCode(-1);

            }
        }
    }

}
