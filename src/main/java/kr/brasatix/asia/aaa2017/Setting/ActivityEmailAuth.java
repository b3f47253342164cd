/*
 * Runs an email check before opening ActivityMembership. The user types the part of the address
 * before the "@", picks a domain from a spinner that a server request fills, asks for a code to be
 * mailed, then submits the four-character code. onCreate sets up three request and response pairs.
 * Each pair is an AsyncThread whose listener calls one asyncResultData method, plus a NetworkError
 * whose retry listener sends the same request again. STR_EmailAddress and STR_AuthNumberConfirm
 * keep the last values sent, so retries and the hand-off reuse them. Until the domain list
 * arrives, every address ends in "@null", which checkEmail rejects.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.annotation.TargetApi;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEmailAuth extends BaseActivity {

    private EditText edtEmailAddress = null;    // 이메일 주소 EditText
    private EditText edtEmailAuth = null;       // 이메일 주소 인증번호 EditText
    private Button btnEmailAuthRequest = null;  // 이메일 주소 인증번호 요청 Button
    private Button btnEmailAuthCommit = null;   // 이메일 주소 인증번호 확인 Button

    /**
     * This field is replaced every time a dialog is shown. The -410 click handlers read this field
     * when clicked, so they dismiss whatever dialog it holds at that moment.
     */
    private CustomAlertDialog AlertDialog = null;   // AlertDialog
    private Listener listener = null;   // 다이얼로그 이벤트 리스너
    private NetworkError networkAuth = null;    // 네트워크 에러 처리(인증 번호 요청)
    private NetworkError networkConfirm = null; // 네트워크 에러 처리(인증 번호 확인)
    private NetworkError networkWhiteAddress = null;    // 네트워크 에러 처리(이메일 도메인)
    /**
     * There is one field per kind of request. Each result method reads the response back from its
     * own field, so starting a new request of the same kind replaces the instance whose data is
     * read.
     */
    private AsyncThread asyncWhiteAddressThread = null; // Thread
    private AsyncThread asyncAuthThread = null; // Thread
    private AsyncThread asyncConfirmThread = null;  // Thread
    private SharedPreferences pref = null;  // SharedPreferences
    /**
     * Both ConnectData and ConnectConfirmData write this field, so after a confirm attempt it
     * holds the confirmed address rather than the one the code was requested for.
     */
    private String STR_EmailAddress = null; // 요청한 이메일주소 (재시도 및 회원가입 화면 전달용)
    private String STR_AuthNumberConfirm = null;    // 입력한 인증번호 (재시도 및 회원가입 화면 전달용)
    private Spinner spinWhiteAddress = null;    // 이메일 도메인 Spinner
    /**
     * Stays null until a domain response arrives with a non-empty list. After that, each
     * successful response replaces it with a new adapter.
     */
    private ArrayAdapter<String> arraySpinner = null; // Spinner 어댑터

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls below, or they find no views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_auth);

        edtEmailAddress = (EditText) findViewById(R.id.edtEmailAddress);
        edtEmailAuth = (EditText) findViewById(R.id.edtEmailAuth);
        btnEmailAuthRequest = (Button) findViewById(R.id.btnEmailAuthRequest);
        btnEmailAuthCommit = (Button) findViewById(R.id.btnEmailAuthCommit);
        spinWhiteAddress = (Spinner) findViewById(R.id.spinWhiteAddress);
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

        setActivityTitle(getString(R.string.activity_title_email_auth));
        listener = new Listener(this);
        networkAuth = new NetworkError(this);
        networkConfirm = new NetworkError(this);
        networkWhiteAddress = new NetworkError(this);
        // The three retry listeners are instance field initializers, so they already exist when
        // handed over here. Each NetworkError gets its own listener, so a retry repeats only the
        // request that failed.
        networkAuth.setNextReconnectListener(nextAuthListener);
        networkConfirm.setNextReconnectListener(nextConfirmListener);
        networkWhiteAddress.setNextReconnectListener(nextWhiteAddressListener);
        // Both buttons share one listener, which routes by view id.
        btnEmailAuthRequest.setOnClickListener(mClickListener);
        btnEmailAuthCommit.setOnClickListener(mClickListener);
        // The domain list is fetched once per creation. Until it arrives the spinner has no
        // selection, so "kim" plus the empty spinner becomes "kim@null". checkEmail rejects that
        // because the domain part needs at least one dotted label.
        ConnectWhiteAddress();
        
    }

    /**
     * ActionBar 설정
     * @param title: ActionBar 중앙에 표시될 title String
     */
    public void setActivityTitle(String title) {
        // Stretches the custom title view across the bar width and centres it vertically and
        // horizontally.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        LayoutInflater inflater = getLayoutInflater();
        View actionbarView = inflater.inflate(R.layout.actionbar_title, null);
        TextView mTitleTextView = (TextView) actionbarView.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnHomeLayout = (LinearLayout) actionbarView.findViewById(R.id.btnActionbarHome);
        View btnHome = actionbarView.findViewById(R.id.btnActionbarHome01);
        mTitleTextView.setText(title);
        btnHomeLayout.setVisibility(View.VISIBLE);
        // Both branches read the same color resource. The two-argument getColor that takes a theme
        // exists only from API 23, so older devices use the one-argument form.
        int color = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.title_text, getTheme());
        } else {
            color = getResources().getColor(R.color.title_text);
        }
        btnHome.setBackgroundResource(R.mipmap.top_icon_back);

        ActionBar actionBar = getSupportActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the default title and home icon are hidden and only
        // the inflated view shows.
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        mTitleTextView.setTextColor(color);

        Bitmap bgTopSub = BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub);
        BitmapDrawable background = new BitmapDrawable(getResources(), bgTopSub);
        getSupportActionBar().setBackgroundDrawable(background);
        getSupportActionBar().setCustomView(actionbarView, params);
        // The cast relies on setCustomView having placed the view directly inside the support
        // Toolbar. Setting its content insets to zero removes the gap at the start, so the title
        // layout fills the bar.
        Toolbar parent = (Toolbar) actionbarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // The back icon only finishes this activity. Nothing is sent or saved.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityEmailAuth.this.finish();
            }
        });

    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnEmailAuthRequest:  // 이메일 주소 인증번호 요청
                    String mail = edtEmailAddress.getText().toString();
                    mail += "@";
                    mail += spinWhiteAddress.getSelectedItem();
                    if (checkEmail(mail)) {
                        ConnectData(mail);  // 서버 통신
                    }
                    break;

                case R.id.btnEmailAuthCommit:   // 이메일 주소 인증번호 확인
                    String mailAddress = edtEmailAddress.getText().toString();
                    mailAddress += "@";
                    mailAddress += spinWhiteAddress.getSelectedItem();
                    String sign = edtEmailAuth.getText().toString();
                    // The && stops early: an invalid address shows only the address dialog, and
                    // the code length is not checked. Confirming does not require an earlier
                    // request, and the inputs stay enabled while it runs.
                    if (checkEmail(mailAddress) && checkAuthNum(sign)) {
                        ConnectConfirmData(mailAddress, sign);  // 서버 통신
                    }
                    break;
            }

        }
    };

    /**
     * 이메일 양식 검사
     * @param mail: 이메일주소
     */
    private boolean checkEmail(String mail) {
        boolean isValid = Pattern.matches("[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+", mail.trim());
        if (!isValid) {
            // The dialog is built and shown here, so callers only need to branch on the returned
            // boolean.
            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_not_email_form), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if (!AlertDialog.isShowing()) {
                AlertDialog.show();
            }
        }

        return isValid;
    }

    /**
     * 인증번호 자릿수 체크
     * @param sign: 인증번호
     */
    private boolean checkAuthNum(String sign) {
        // Only the length is checked, not the characters. "12a4" passes, while "123" and "12345"
        // fail.
        if (sign != null && sign.length() == 4) {
            return true;
        }

        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_sign_number_size_4), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
        listener.setCustomAlert(AlertDialog);
        if (!AlertDialog.isShowing()) {
            AlertDialog.show();
        }

        return false;
    }

    /**
     * NetworkErrorDialog, 이메일주소 인증번호 요청
     */
    onNextDefinitionListener nextAuthListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            // Resends the address saved when the failed request started, not whatever the field
            // shows now.
            ConnectData(STR_EmailAddress);
        }
    };

    /**
     * NetworkErrorDialog, 이메일주소 인증번호 확인
     */
    onNextDefinitionListener nextConfirmListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            // Uses both saved values, so a retry sends exactly the pair that failed, even if the
            // user edited the fields in the meantime.
            ConnectConfirmData(STR_EmailAddress, STR_AuthNumberConfirm);
        }
    };

    /**
     * NetworkErrorDialog, 이메일 도메인
     */
    onNextDefinitionListener nextWhiteAddressListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            // The domain request takes no input, so a retry is just a fresh call.
            ConnectWhiteAddress();
        }
    };

    /**
     * 이메일주소 인증번호 요청
     * @param mail: 이메일주소
     */
    private void ConnectData(String mail) {
        // Inputs stay locked while the request is in flight. They are re-enabled only on the
        // failure paths in asyncResultDataAuth. After a 200 they stay locked, so the confirm step
        // reads the same address the code was sent to.
        edtEmailAddress.setEnabled(false);
        spinWhiteAddress.setEnabled(false);
        btnEmailAuthRequest.setEnabled(false);
        // Stored before sending so nextAuthListener can repeat the request after a network error.
        STR_EmailAddress = mail;

        // A JSONException from put is only logged. The request still goes out with whatever was
        // added before the failure.
        JSONObject data = new JSONObject();
        try {
            data.put("Mail", mail);
            Log.d("nh", "data : " + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POST is given explicitly here. The confirm request uses the constructor without a method
        // argument.
        asyncAuthThread = new AsyncThread(this, getString(R.string.Function_join_email_send), data, asyncExecuteAuthListener, "POST");
        asyncAuthThread.execute();
    }

    /**
     * 이메일주소 인증번호 확인
     * @param mail: 이메일주소
     * @param sign: 인증번호
     */
    private void ConnectConfirmData(String mail, String sign) {
        // Saved before sending, for nextConfirmListener and for the extras passed to
        // ActivityMembership on success.
        STR_EmailAddress = mail;
        STR_AuthNumberConfirm = sign;

        JSONObject data = new JSONObject();
        try {
            data.put("Mail", mail);
            data.put("AuthNumber", sign);
            Log.d("nh", "data : " + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        asyncConfirmThread = new AsyncThread(this, getString(R.string.Function_join_email_confirm), data, asyncExecuteConfirmListener);
        asyncConfirmThread.execute();
    }

    /**
     * 이메일 도메인 요청
     */
    private void ConnectWhiteAddress() {
        JSONObject data = new JSONObject();

        // Sent as GET with an empty JSON object as its data.
        asyncWhiteAddressThread = new AsyncThread(this, getString(R.string.Function_white_address), data, asyncExecuteWhiteAddressListener, "GET");
        asyncWhiteAddressThread.execute();
    }

    /**
     * 이메일주소 인증번호 요청 응답
     */
    onAsyncExecuteListener asyncExecuteAuthListener = new onAsyncExecuteListener() {
        // The callback takes no arguments, so the handler reads the response text from
        // asyncAuthThread itself.
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataAuth();
        }
    };

    /**
     * 이메일주소 인증번호 확인 응답
     */
    onAsyncExecuteListener asyncExecuteConfirmListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataConfirm();
        }
    };

    /**
     * 이메일 도메인 응답
     */
    onAsyncExecuteListener asyncExecuteWhiteAddressListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataWhiteAddress();
        }
    };

    /**
     * 이메일주소 인증번호 요청 응답 데이터 처리
     */
    private void asyncResultDataAuth() {
        // The null guard covers a callback arriving when no request of this kind was ever created.
        if (asyncAuthThread != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncAuthThread.getThreadData());

            try {
                // ResponseCode and an object under Data are both read before branching. A body
                // that is not JSON, or lacks either key, goes to the catch and is handled the same
                // way as network code -1.
                JSONObject jsonObject = new JSONObject(asyncAuthThread.getThreadData());
                int resCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                // After 200 the inputs stay disabled, which leaves the typed address fixed for the
                // confirm step. The user is only shown the server's message.
                if (resCode == 200) {
                    Toast.makeText(this, jsonData.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    // -1 means a network failure. networkAuth was given nextAuthListener, so its
                    // retry path calls ConnectData again.
                    if (resCode == -1) {
                        // Every failure branch re-enables the three request controls, so the
                        // address can be edited and sent again.
                        edtEmailAddress.setEnabled(true);
                        spinWhiteAddress.setEnabled(true);
                        btnEmailAuthRequest.setEnabled(true);
                        networkAuth.setNetworkErrorCode(resCode);
                    } else {
                        edtEmailAddress.setEnabled(true);
                        spinWhiteAddress.setEnabled(true);
                        btnEmailAuthRequest.setEnabled(true);

                        // Error responses other than -1 carry their own code and an HTML message
                        // inside Data.
                        int code = jsonData.getInt("code");
                        String message = jsonData.getString("message");

                        // For -500 a fixed local text is shown and the server message is ignored.
                        // For -410, OK logs the user out and closes this screen. Any other code
                        // shows the server message converted from HTML to plain text.
                        if(code == -500) {
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if(!AlertDialog.isShowing()) { AlertDialog.show(); }
                        } else if(code == -410) {
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.dismiss();
                                    // Logout runs before finish, so the screen only closes after
                                    // the logged-in state has been handled.
                                    ActivityMyPage.logout(ActivityEmailAuth.this);
                                    ActivityEmailAuth.this.finish();
                                }
                            });
                            listener.setCustomAlert(AlertDialog);
                            if(!AlertDialog.isShowing()) { AlertDialog.show(); }
                        } else {
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if(!AlertDialog.isShowing()) { AlertDialog.show(); }
                        }

                    }
                }
            } catch (JSONException e) {
                edtEmailAddress.setEnabled(true);
                spinWhiteAddress.setEnabled(true);
                btnEmailAuthRequest.setEnabled(true);
                Log.d("nh", "JSONException : " + e.toString());
                // A response that cannot be parsed goes through the same retry dialog as a network
                // failure. Retrying calls ConnectData with the saved address.
                networkAuth.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * 이메일주소 인증번호 확인 응답 데이터 처리
     */
    private void asyncResultDataConfirm() {
        if (asyncConfirmThread != null) {
            Log.d("nh", "asyncResultData2 jsonObject : " + asyncConfirmThread.getThreadData());

            try {
                // Data is read before the ResponseCode branch, the same as in the request handler.
                // A response without a Data object goes to the catch.
                JSONObject jsonObject = new JSONObject(asyncConfirmThread.getThreadData());
                int resCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                // Passes both saved values to ActivityMembership, then finishes, so Back from the
                // next screen does not return here.
                if (resCode == 200) {
                    Intent intent = new Intent(this, ActivityMembership.class);
                    intent.putExtra("email", STR_EmailAddress);
                    intent.putExtra("authNumber", STR_AuthNumberConfirm);
                    startActivity(intent);
                    finish();
                } else {
                    // Unlike the request path, confirming never disabled the inputs, so nothing
                    // needs re-enabling before the retry dialog.
                    if (resCode == -1) {
                        networkConfirm.setNetworkErrorCode(resCode);
                        return;
                    }

                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");

                    // The same three-way split as the request handler: a fixed text for -500,
                    // logout and close for -410, and the server's HTML message for any other code.
                    if (code == -500) {
                        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) AlertDialog.show();
                    } else if (code == -410) {
                        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.dismiss();
                                ActivityMyPage.logout(ActivityEmailAuth.this);
                                ActivityEmailAuth.this.finish();
                            }
                        });
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    } else {
                        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) AlertDialog.show();
                    }
                }

            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                // A body that cannot be parsed opens the retry path, which calls
                // ConnectConfirmData again with the saved pair.
                networkConfirm.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * 이메일주소 도메인 요청 응답 데이터 처리
     */
    private void asyncResultDataWhiteAddress() {
        if (asyncWhiteAddressThread != null) {
            Log.d("nh", "asyncResultData3 jsonObject : " + asyncWhiteAddressThread.getThreadData());

            try {
                JSONObject jsonObject = new JSONObject(asyncWhiteAddressThread.getThreadData());
                int resCode = jsonObject.getInt("ResponseCode");

                // 204 is treated like 200 and still expects a Data array. If Data is missing or
                // not an array, the catch starts the retry path.
                if (resCode == 200 || resCode == 204) {
                    JSONArray jsonData = jsonObject.getJSONArray("Data");

                    // An empty array leaves the current adapter in place. If there is none yet,
                    // the spinner stays empty, and request attempts fail validation as "@null"
                    // addresses.
                    if (jsonData != null && jsonData.length() > 0) {
                        ArrayList<String> list = new ArrayList<>();

                        int size = jsonData.length();
                        // For example, [{"Mail":"example.com"},{"Mail":"test.org"}] gives two
                        // spinner items in that order.
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonSpinner = jsonData.getJSONObject(i);
                            // Each element must be an object with a string "Mail". One bad element
                            // sends the whole response to the catch, and the spinner is left as it
                            // was.
                            list.add(jsonSpinner.getString("Mail"));
                        }

                        // The new adapter replaces any earlier one, so after a successful retry
                        // the spinner shows the fresh list.
                        arraySpinner = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, list);
                        spinWhiteAddress.setAdapter(arraySpinner);

                    }
                } else {
                    if (resCode == -1) {
                        networkWhiteAddress.setNetworkErrorCode(resCode);
                    } else {
                        // Data is read as an object only on this error branch. Success responses
                        // carry an array under the same key.
                        JSONObject jsonData = jsonObject.getJSONObject("Data");
                        int code = jsonData.getInt("code");
                        String message = jsonData.getString("message");

                        if (code == -500) {
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if(!AlertDialog.isShowing()) AlertDialog.show();
                        } else if (code == -410) {
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.dismiss();
                                    ActivityMyPage.logout(ActivityEmailAuth.this);
                                    ActivityEmailAuth.this.finish();
                                }
                            });
                            listener.setCustomAlert(AlertDialog);
                            if(!AlertDialog.isShowing()) AlertDialog.show();
                        } else {
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if(!AlertDialog.isShowing()) AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                // Parse failures reuse the domain retry through nextWhiteAddressListener, which
                // calls ConnectWhiteAddress again.
                networkWhiteAddress.setNetworkErrorCode(-1);
            }
        }
    }

}
