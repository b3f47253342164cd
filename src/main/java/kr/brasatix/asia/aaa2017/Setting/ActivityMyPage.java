/*
 * Shows the signed-in account from the settings SharedPreferences (email with a login-type label,
 * user code and phone-auth state) and offers logout, user-code copy, password change, phone
 * authentication and account withdrawal. onCreate reads the stored values and attaches one shared
 * click listener, and onResume rebuilds the phone section each time the screen returns. Withdrawal
 * runs as a chain: a confirm dialog, then ConnectData starts an AsyncThread DELETE request, and
 * asyncExecuteListener calls asyncResultData when it ends. asyncResultData parses the reply and
 * logs out, shows an error, or hands -1 to NetworkError, whose reconnect listener calls
 * ConnectData again. The static logout ends the third-party sessions and blanks the stored account
 * keys.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.nhn.android.naverlogin.OAuthLogin;

import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.Language;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyPage extends BaseActivity {

    protected static final String HTTPMETHOD_POST = "POST";
    /**
     * Request code for ActivityPhoneAuth; onActivityResult matches it together with RESULT_OK to
     * detect a finished phone authentication.
     */
    private static final int REQUEST_CODE_PHONE_AUTH = 1000;
    private static Context mContext;
    /**
     * Static so the static logout can reuse it; onCreate creates it only for a Korean language
     * setting, and otherwise logout creates it on first use.
     */
    private static OAuthLogin mOAuthLoginInstance;
    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";

    /**
     * Holds whichever dialog was created last; each new dialog overwrites it, and
     * mLeaveClickListener and mFinishClickListener dismiss whatever this field holds when they
     * fire.
     */
    private CustomAlertDialog AlertDialog = null;
    private Listener listener = null;

    /**
     * Created by ConnectData; asyncResultData reads its response text once the thread reports
     * completion.
     */
    private AsyncThread asyncDeleteThread = null;
    /**
     * Reports withdrawal network errors; its reconnect callback (nextListener) runs the withdrawal
     * request again.
     */
    private NetworkError networkDelete = null;

    private TextView txtLoginState                 = null;
    private TextView txtPhoneAuth                  = null;
    private TextView txtUserCode                   = null;
    private TextView txtPhoneAuth02                = null;
    private TextView txtChangePassword             = null;
    private Button btnLogout                       = null;
    private Button btnMemberLeave                  = null;
    private Button btnCopy                         = null;
    private LinearLayout layoutPhoneAuth           = null;
    private LinearLayout layoutLoginState          = null;

    private SharedPreferences pref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);

        txtLoginState     = (TextView)findViewById(R.id.txtLoginState);
        txtPhoneAuth      = (TextView)findViewById(R.id.txtPhoneAuth);
        txtUserCode       = (TextView)findViewById(R.id.txtUserCode);
        txtPhoneAuth02    = (TextView)findViewById(R.id.txtPhoneAuth02);
        txtChangePassword = (TextView)findViewById(R.id.txtChangePassword);
        btnLogout         = (Button)findViewById(R.id.btnLogout);
        btnMemberLeave    = (Button)findViewById(R.id.btnMemberLeave);
        findViewById(R.id.btnCopy).setOnClickListener(mClickListener);

        layoutPhoneAuth   = (LinearLayout)findViewById(R.id.layoutPhoneAuth);
        layoutLoginState  = (LinearLayout)findViewById(R.id.layoutLoginState);

        // Defaults matter here: isSecession falls back to "Y", so the leave button stays visible
        // unless "N" is stored, and externalType falls back to "normal", which keeps the
        // password-change path.
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);
        String userCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        String userEmail = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");
        String loginInfo = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), "");
        String isSecession = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_SECESSION), "Y");
        String externalType = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_EXTERNAL_TYPE), "normal");

        listener = new Listener(this);

        networkDelete = new NetworkError(this);
        // On retry NetworkError calls nextListener, which re-sends the withdrawal request.
        networkDelete.setNextReconnectListener(nextListener);

        // Parallel arrays: the login-info value at index i is labelled by the message at the same
        // index, so both arrays must be kept in the same order.
        String[] arrayLoginInfo = getResources().getStringArray(R.array.array_login_info);
        String[] arrayLoginMessage = getResources().getStringArray(R.array.array_login_message);

        // Matches "ko" or "ko_kr" in any letter case, because both sides are compared upper-cased.
        if (Language.getLanguage(ActivityMyPage.this).toUpperCase().equals("KO") || Language.getLanguage(ActivityMyPage.this).toUpperCase().equals("KO_KR")) {
            mOAuthLoginInstance = OAuthLogin.getInstance();
            mOAuthLoginInstance.init(this, getString(R.string.OAUTH_CLIENT_ID), getString(R.string.OAUTH_CLIENT_SECRET), getString(R.string.OAUTH_CLIENT_NAME));
        }

        String loginMessage = null;
        // For example, if loginInfo equals arrayLoginInfo[2], the label is arrayLoginMessage[2];
        // with no match loginMessage stays null, and the concatenation below prints "null" inside
        // the parentheses.
        for (int i = 0; arrayLoginInfo.length > i; i++) {
            if (loginInfo.equals(arrayLoginInfo[i])) {
                loginMessage = arrayLoginMessage[i];
                break;
            }
        }

        setActivityTitle(getString(R.string.activity_title_login_info));

        txtLoginState.setText(userEmail + "\n" + "(" + loginMessage + ")");
        txtUserCode.setText(userCode);

        // Only "N", in any case, hides the withdrawal button; any other stored value shows it.
        if (isSecession.toUpperCase().equals("N")) {
            btnMemberLeave.setVisibility(View.GONE);
        }

        btnLogout.setOnClickListener(mClickListener);
        btnMemberLeave.setOnClickListener(mClickListener);

        // Accounts that are not "normal" get no password-change text, and layoutLoginState gets no
        // click listener, so tapping it does nothing for them.
        if (!"normal".equals(externalType)) {
            txtChangePassword.setVisibility(View.GONE);

        }else {
            layoutLoginState.setOnClickListener(mClickListener);
        }
    }

    /**
     * Builds a custom action-bar view with the given title and a back icon that closes this
     * screen.
     */
    public void setActivityTitle(String title) {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View actionbarView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView txtActionbarTitle = (TextView)actionbarView.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnActionbarHome = (LinearLayout)actionbarView.findViewById(R.id.btnActionbarHome);
        View btnActionbarHome01 = actionbarView.findViewById(R.id.btnActionbarHome01);

        txtActionbarTitle.setText(title);
        btnActionbarHome.setVisibility(View.VISIBLE);

        int sdkVersion = Build.VERSION.SDK_INT;
        int color = 0x00000000;
        // getColor(int, Theme) exists only from API 23 (M); older devices use the single-argument
        // form.
        if (sdkVersion >= Build.VERSION_CODES.M ) {
            color = getResources().getColor(R.color.title_text, getTheme());
        } else {
            color = getResources().getColor(R.color.title_text);
        }
        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtActionbarTitle.setTextColor(color);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        getSupportActionBar().setBackgroundDrawable(bitmapDrawable);
        // After setCustomView the custom view's parent is the Toolbar; its insets are zeroed next
        // so the view spans the full width.
        getSupportActionBar().setCustomView(actionbarView, params);

        ((Toolbar)actionbarView.getParent()).setContentInsetsAbsolute(0, 0);

        btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Phone state is re-read on every resume rather than in onCreate, so a number saved by
     * ActivityPhoneAuth shows as soon as the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String loginInfo = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), "");
        String isPhoneNumberAuth = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "");

        String phoneNumber = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), "");

        // A stored literal "null" string is treated as no number.
        if ("null".equals(phoneNumber)) {
            phoneNumber = "";

        }

        // Authenticated ("Y" in any case) shows the number and hides the second text. Otherwise
        // that text is set to the auth-button label, which the click handler compares to choose
        // the authentication path, and the row becomes clickable.
        if ("Y".equals(isPhoneNumberAuth.toUpperCase())) {
            txtPhoneAuth.setText(phoneNumber);
            txtPhoneAuth02.setVisibility(View.GONE);

        }else {
            txtPhoneAuth.setText(getString(R.string.txt_pohne_not_auth_message));
            txtPhoneAuth02.setText(R.string.btn_phone_number_auth);
            layoutPhoneAuth.setOnClickListener(mClickListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful phone-auth result detaches the row's listener so it stops opening
        // authentication; every other result goes to the base class.
        if (!(requestCode == REQUEST_CODE_PHONE_AUTH && resultCode == RESULT_OK)) {
            super.onActivityResult(requestCode, resultCode, data);

        }else {
            layoutPhoneAuth.setOnClickListener(null);
        }
    }

    /**
     * One listener for every clickable view on the screen, dispatched by view id.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layoutPhoneAuth:
                    // The visible text decides the path: the auth-button label always opens
                    // ActivityPhoneAuth, and any other text falls through to the stored modify
                    // rules.
                    if (txtPhoneAuth02.getText().toString().equals(getString(R.string.btn_phone_number_auth))) {
                        Intent intent = new Intent(ActivityMyPage.this, ActivityPhoneAuth.class);
                        startActivityForResult(intent, REQUEST_CODE_PHONE_AUTH);

                    }else {

                        String isPhoneModify = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_MODIFY), "");
                        String phoneModifyMessage = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_MODIFY_MESSAGE), "");

                        // "Y" allows re-authentication; otherwise the stored message is rendered
                        // from HTML to plain text and shown in a one-button dialog.
                        if (isPhoneModify.toUpperCase().equals("Y")) {
                            Intent intent = new Intent(ActivityMyPage.this, ActivityPhoneAuth.class);
                            startActivityForResult(intent, REQUEST_CODE_PHONE_AUTH);

                        }else {
                            AlertDialog = new CustomAlertDialog(ActivityMyPage.this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(phoneModifyMessage).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                            // The dialog is passed to Listener, whose mOKClickListener was given
                            // as the button handler above.
                            listener.setCustomAlert(AlertDialog);
                            // The guard keeps show from being called on a dialog that is already
                            // visible.
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }
                    }
                    break;
                case R.id.layoutLoginState:
                    Intent intent = new Intent(ActivityMyPage.this, ActivityChangePassword.class);
                    startActivity(intent);
                    break;
                case R.id.btnCopy:
                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the displayed user code as plain text; "text" is only the clip's
                    // label.
                    ClipData clip = ClipData.newPlainText("text", txtUserCode.getText().toString());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(ActivityMyPage.this, R.string.txt_custom_alert_success_copy, Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btnLogout:
                    // Stored login data is cleared before the screen closes.
                    logout(ActivityMyPage.this);
                    finish();
                    break;
                case R.id.btnMemberLeave:
                    // Two-button confirm: OK runs mLeaveClickListener and starts the withdrawal,
                    // while cancel uses AlertListener's handler for this dialog.
                    AlertDialog = new CustomAlertDialog(ActivityMyPage.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_membership_leave), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
                    AlertDialog.setClickEventListener(mLeaveClickListener, AlertListener.mOKClickListener(ActivityMyPage.this, AlertDialog));
                    if (!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }
                    break;
            }
        }
    };

    View.OnClickListener mLeaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The confirm dialog is closed before the request starts, so the result dialog
            // replaces it in the shared field.
            AlertDialog.dismiss();
            ConnectData();
        }
    };

    View.OnClickListener mFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Used only by the success dialog, so confirming the withdrawal message closes this
            // screen.
            AlertDialog.dismiss();
            finish();
        }
    };

    ///재접속을 위한 리스너
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            // Retry after a network error sends the same empty withdrawal request again.
            ConnectData();
        }
    };

    ///비동기 쓰레드 종료 listener
    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            // Invoked when the AsyncThread finishes, which is when its response data can be read.
            asyncResultData();
        }
    };


    //탈퇴 서버연동
    private void ConnectData() {
        JSONObject jsonObject = null;

        jsonObject = new JSONObject();
        // Sends an empty JSON body with the DELETE method to the withdraw function named in
        // resources.
        asyncDeleteThread = new AsyncThread(ActivityMyPage.this, getString(R.string.Function_withdraw), jsonObject, asyncExecuteListener, "DELETE");
        asyncDeleteThread.execute();
    }

    private void asyncResultData() {
        // Guards against a completion callback arriving before any request was created.
        if (asyncDeleteThread != null) {
            JSONObject jsonObject;
            Log.d("nh", "asyncResultData jsonObject : " + asyncDeleteThread.getThreadData());
            try {
                // Expected shape is {"ResponseCode": int, "Data": {"code": int, "message":
                // string}}. Data is read before branching, so a reply without it throws and is
                // reported as -1, even when ResponseCode is -1.
                jsonObject = new JSONObject(asyncDeleteThread.getThreadData());
                int responseCode = jsonObject.getInt("ResponseCode");
                JSONObject subJson = jsonObject.getJSONObject("Data");

                if (responseCode == 200) {
                    int code = 0;
                    String message = null;

                    // Local login data is cleared before the message is shown, so leaving the
                    // dialog cannot keep the account signed in.
                    logout(this);

                    code = subJson.getInt("code");
                    message = subJson.getString("message");

                    AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok));
                    AlertDialog.setClickEventListener(mFinishClickListener);
                    // Not cancelable, so the only way out is OK, which finishes the screen.
                    AlertDialog.setCancelable(false);
                    if (!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }

                }else if (responseCode == -1) {
                    // -1 marks a network failure; NetworkError handles it and may retry through
                    // nextListener.
                    networkDelete.setNetworkErrorCode(responseCode);

                }else {
                    int code = 0;
                    String message = null;

                    code = subJson.getInt("code");
                    message = subJson.getString("message");

                    // -500 shows a fixed resource message instead of the server text; -410 logs
                    // out and closes the screen on OK; any other code shows the server message.
                    if (code == -500) {
                        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this, AlertDialog));
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }

                    }else if (code == -410) {

                        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.dismiss();
                                logout(ActivityMyPage.this);
                                finish();
                            }
                        });
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }

                    }else {
                        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this, AlertDialog));
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    }
                }

            }catch (JSONException e) {
                // Any malformed or incomplete reply is handled exactly like a network failure.
                Log.d("nh", "JSONException : " + e.toString());
                networkDelete.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * Static so it can run with any context, but the body casts the context to BaseActivity. Each
     * provider step sits inside one try, so an exception there (including a failed cast) is
     * printed and the preference clearing below still runs.
     */
    public static void logout(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

        try {
            // Lazy setup for callers that never passed through onCreate's Korean-language branch.
            if (mOAuthLoginInstance == null) {
                mOAuthLoginInstance = OAuthLogin.getInstance();
                mOAuthLoginInstance.init(context, context.getString(R.string.OAUTH_CLIENT_ID), context.getString(R.string.OAUTH_CLIENT_SECRET), context.getString(R.string.OAUTH_CLIENT_NAME));
            }

            // A failed token deletion does not stop logout; only the error code and description
            // are logged.
            boolean isSuccessDeleteToken = mOAuthLoginInstance.logoutAndDeleteToken(mContext);

            if (!isSuccessDeleteToken) {
                // 토큰 삭제 실패 시 오류 정보 기록
                Log.d("nh", "errorCode:" + mOAuthLoginInstance.getLastErrorCode(mContext));
                Log.d("nh", "errorDesc:" + mOAuthLoginInstance.getLastErrorDesc(mContext));
            }

            // The Google client is connected and the activity's logout hook is run; the default
            // account is cleared only if the client reports connected at this check.
            if (((BaseActivity)context).getGoogleApiClient() != null) {
                Log.d("nh", "getGoogleApiClient() : " + ((BaseActivity)context).getGoogleApiClient());
                Log.d("nh", "isConnected() : " + ((BaseActivity)context).getGoogleApiClient().isConnected());
                Log.d("nh", "isConnected() : " + ((BaseActivity)context).getLoginGooglePlus().isConnected());
                ((BaseActivity)context).getGoogleApiClient().connect();
                ((BaseActivity)context).setLogout();

                if (((BaseActivity)context).getGoogleApiClient().isConnected() == true) {
                    ((BaseActivity)context).getGoogleApiClient().clearDefaultAccountAndReconnect();
                }
            }

            // Facebook's LoginManager session is ended as well.
            LoginManager.getInstance().logOut();

        }catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = pref.edit();

        // Point resets to "0", and every other listed key gets null, which SharedPreferences
        // treats as removal. On the next read onCreate's defaults apply: for example, login info
        // reads "" and external type reads "normal".
        editor.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_POINT), "0");
        editor.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), null);
        editor.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), null);
        editor.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), null);
        editor.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), null);
        editor.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), null);
        editor.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), null);
        editor.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_EXTERNAL_TYPE), null);
        editor.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER_COUNTRY), null);
        // apply writes asynchronously, so callers such as finish() don't wait for the disk write.
        editor.apply();
    }
}
