/*
 * Runs phone-number verification: the user picks a country code and types a number, asks the
 * server to send a code, then submits that 4-character code. Each of the three server calls (send,
 * confirm, profile fetch) starts in a Connect method on an AsyncThread. The thread's completion
 * listener routes to a matching asyncResultData method. Each call also has its own NetworkError,
 * whose reconnect listener replays the call from values cached in fields. A successful confirm
 * saves the number and auth flag, then chains into the profile fetch, which stores the user data
 * and closes with RESULT_OK.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Locale;

import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.Language;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.Library.funcPhoneNumber;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPhoneAuth extends BaseActivity {

    private EditText edtPhoneNumber             = null;
    private EditText edtPhoneAuth               = null;
    private Button btnPhoneAuthRequest          = null;
    private Button btnPhoneAuthCommit           = null;

    private CustomAlertDialog AlertDialog       = null;         // 얼럿 다이얼로그 생성 객체
    private Listener listener                   = null;
    /**
     * One error handler per request, so each can replay only its own request; onCreate wires them
     * to the matching nextListener fields.
     */
    private NetworkError networkAuth            = null;
    private NetworkError networkConfirm         = null;
    private NetworkError networkMe               = null;
    /**
     * Kept in fields because each result handler reads the response back from the same thread
     * object through getThreadData.
     */
    private AsyncThread asyncAuthThread         = null;
    private AsyncThread asyncConfirmThread      = null;
    private AsyncThread asyncMeThread           = null;
    private SharedPreferences pref              = null;

    /**
     * Retry cache for the send request. The click handler stores the raw field text here, but
     * ConnectData then overwrites it with the normalized number, so after a send it holds the
     * parsed form.
     */
    private String STR_PhoneNumber              = null;
    private String STR_CountryType              = null;
    /**
     * Retry cache for the confirm request; STR_PhoneNumberConfirm is also the number written to
     * preferences when the confirm succeeds.
     */
    private String STR_PhoneNumberConfirm       = null;
    private String STR_AuthNumberConfirm        = null;
    /**
     * Dial code digits, set by the spinner listener and replaced by the parser's country number
     * after a successful parse; it is prefixed with "+" to build the number that gets parsed.
     */
    private String STR_CountryNumb              = null;

    /**
     * Normalized number with country code from the last successful parse; this, not the raw field
     * text, is what goes to the server.
     */
    private String UserPhoneNumber              = null;
    /**
     * Message from the confirm response, held until the profile fetch finishes and shown as the
     * toast at that point.
     */
    private String STR_SuccessMessage           = null;


    private Spinner spinCountryCode             = null;
    private ArrayAdapter<String> arraySpinner   = null;
    private final static int REQUEST_CODE_PERMISSION = 1111;



    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_auth);

        edtPhoneNumber = (EditText) findViewById(R.id.edtPhoneNumber);
        edtPhoneAuth = (EditText) findViewById(R.id.edtPhoneAuth);
        btnPhoneAuthRequest = (Button) findViewById(R.id.btnPhoneAuthRequest);
        btnPhoneAuthCommit = (Button) findViewById(R.id.btnPhoneAuthCommit);
        spinCountryCode = (Spinner) findViewById(R.id.spinCountryCode);

        // Upper-casing lets both "ko" and "ko_KR" style values match the checks below.
        String language = Language.getLanguage(this).toUpperCase();
        spinCountryCode.setOnItemSelectedListener(mItemselectedListener);
        // The selection listener is attached before the adapter, so the initial selection made
        // below is also delivered to mItemselectedListener, which fills STR_CountryNumb.
        arraySpinner = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, Arrays.asList(getResources().getStringArray(R.array.arrays_country_code)));
        spinCountryCode.setAdapter(arraySpinner);

        // Preselect the country code from the app language / device locale
        if (language.equals("KO") || language.equals("KO_KR")) {
            // The indices 0, 1 and 2 only mean something relative to the order of
            // arrays_country_code, so reordering that array changes which entry each case picks.
            spinCountryCode.setSelection(0);
        } else if (Locale.getDefault().toString().toUpperCase().contains("ZH_CN")) {
            spinCountryCode.setSelection(1);

        } else {
            spinCountryCode.setSelection(2);
        }

        // The same preferences file later receives the auth flag after confirm and the profile
        // fields after the profile fetch.
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

        setActivityTitle(getString(R.string.activity_title_phone_auth));

        // Listener supplies the shared OK handler and is handed each dialog through setCustomAlert
        // before that dialog is shown.
        listener = new Listener(this);
        networkAuth = new NetworkError(this);
        networkConfirm = new NetworkError(this);
        networkMe = new NetworkError(this);
        // Each reconnect listener calls back into exactly one Connect method, so a retry after an
        // error repeats only the request that failed.
        networkAuth.setNextReconnectListener(nextListenerAuth);
        networkConfirm.setNextReconnectListener(nextListenerConfirm);
        networkMe.setNextReconnectListener(nextListenerMe);

        btnPhoneAuthRequest.setOnClickListener(mClickListener);
        btnPhoneAuthCommit.setOnClickListener(mClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the action bar title with the inflated actionbar_title layout; its back button
     * simply closes the activity.
     */
    public void setActivityTitle(String strTitle)
    {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View v  = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView titleTxtView = (TextView) v.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnHome=(LinearLayout) v.findViewById(R.id.btnActionbarHome);
        View btnHome01=v.findViewById(R.id.btnActionbarHome01);

        int color = 0;
        // getColor with a theme argument exists only from API 23 (M), so older devices fall back
        // to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.title_text, getTheme());
        } else {
            color = getResources().getColor(R.color.title_text);
        }
        titleTxtView.setText(strTitle);
        btnHome.setVisibility(View.VISIBLE);
        btnHome01.setBackgroundResource(R.mipmap.top_icon_back);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        titleTxtView.setTextColor(color);
        BitmapDrawable bg = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        getSupportActionBar().setBackgroundDrawable(bg);

        getSupportActionBar().setCustomView(v, params);
        // After setCustomView, the custom view's parent is the Toolbar that hosts it. Zeroing its
        // content insets lets the title span the full width instead of starting after the default
        // inset.
        Toolbar parent = (Toolbar)v.getParent();
        parent.setContentInsetsAbsolute(0,0);

        btnHome01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both buttons parse the typed number the same way. For example, dial code 82 and input
     * 1012345678 give "+821012345678". When the parser accepts it, UserPhoneNumber and
     * STR_CountryNumb take the parsed values; a rejected number shows the empty-number alert and
     * the click stops there.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnPhoneAuthRequest:

                    // The field is read again on every click, so each request uses the text as it
                    // is now.
                    STR_PhoneNumber = edtPhoneNumber.getText().toString();

                    String language = Language.getLanguage(ActivityPhoneAuth.this);
                    language = language.toUpperCase();
                    funcPhoneNumber myPhoneNumber = new funcPhoneNumber(ActivityPhoneAuth.this);
                    myPhoneNumber.setPhoneNumber("+"+STR_CountryNumb + STR_PhoneNumber);
                    if (myPhoneNumber.isPossible_SetAfter())
                    {
                        UserPhoneNumber = myPhoneNumber.getPhoneNumber_with_CountryNumber_SetAfter();
                        // Overwriting STR_CountryNumb means later clicks prefix the parser's
                        // country number until the spinner selection changes again.
                        STR_CountryNumb = myPhoneNumber.getCountryNumber_SetAfter();
                    }
                    else
                    {
                        AlertDialog = new CustomAlertDialog(ActivityPhoneAuth.this,
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_phoenumber_null),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                        return ;
                    }


                    // checkPhoneInfo tests the raw input, not the parsed number, and only rejects
                    // null or empty text.
                    if(checkPhoneInfo(STR_PhoneNumber))
                        ConnectData(UserPhoneNumber,STR_CountryNumb);
                    break;
                case R.id.btnPhoneAuthCommit:
                    // Commit re-parses the number instead of reusing the one from the send step,
                    // so the confirm goes out for whatever the number field holds at this moment.
                    STR_PhoneNumber = edtPhoneNumber.getText().toString();

                    String language2 = Language.getLanguage(ActivityPhoneAuth.this);
                    language2 = language2.toUpperCase();
                    funcPhoneNumber myPhoneNumber2 = new funcPhoneNumber(ActivityPhoneAuth.this);

                    myPhoneNumber2.setPhoneNumber("+"+STR_CountryNumb + STR_PhoneNumber);
                    if (myPhoneNumber2.isPossible_SetAfter())
                    {
                        UserPhoneNumber = myPhoneNumber2.getPhoneNumber_with_CountryNumber_SetAfter();
                        STR_CountryNumb = myPhoneNumber2.getCountryNumber_SetAfter();
                    }
                    else
                    {
                        AlertDialog = new CustomAlertDialog(ActivityPhoneAuth.this,
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_phoenumber_null),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                        return ;
                    }

                    String authNumber = edtPhoneAuth.getText().toString();
                    // The checks run left to right and each shows its own alert, so an empty
                    // number stops before the code length is examined.
                    if(checkPhoneInfo(STR_PhoneNumber) && checkAuthNum(authNumber))
                        ConnectConfirmData(UserPhoneNumber,authNumber);
                    break;
            }
        }
    };

    AdapterView.OnItemSelectedListener mItemselectedListener = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Asks funcPhoneNumber for the dial code of the spinner's current item and stores it
            // as text; nothing else reacts until the next button click.
            funcPhoneNumber myPhoneNumber = new funcPhoneNumber(ActivityPhoneAuth.this);
            STR_CountryNumb = String.valueOf(myPhoneNumber.getCountryNumberOnSpinner((Spinner) parent));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private boolean checkPhoneInfo(String phoneNumber)
    {
        // Null or zero-length input shows the empty-number alert and returns false; any other text
        // passes, even a single space.
        if (phoneNumber == null || phoneNumber.length() < 1) {
            AlertDialog = new CustomAlertDialog(this,
                    getString(R.string.txt_custom_alert_title),
                    getString(R.string.txt_custom_alert_contents_phoenumber_null),
                    getString(R.string.btn_custom_alert_ok),
                    listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if (!AlertDialog.isShowing()) {
                AlertDialog.show();
            }
            return false;

        }
        return true;
    }

    private boolean checkAuthNum(String authNumber)
    {
        // Only the length is tested: "1234" and "abcd" pass, while "123" and "12345" show the
        // four-digit alert.
        if (authNumber == null || authNumber.length() != 4) {
            AlertDialog = new CustomAlertDialog(this,
                    getString(R.string.txt_custom_alert_title),
                    getString(R.string.txt_custom_alert_contents_sign_number_size_4),
                    getString(R.string.btn_custom_alert_ok),
                    listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if (!AlertDialog.isShowing()) {
                AlertDialog.show();
            }
            return false;

        }
        return true;
    }

    private void ConnectData(String phoneNumber, String countryType)
    {
        // Locks the spinner, number field and request button while the send runs.
        // asyncResultDataAuth unlocks them on every outcome except 200, so once a code is sent the
        // number can no longer be changed.
        spinCountryCode.setEnabled(false);
        edtPhoneNumber.setEnabled(false);
        btnPhoneAuthRequest.setEnabled(false);
        // Saved so that nextListenerAuth, held by networkAuth, resends exactly this number and
        // country type.
        STR_PhoneNumber = phoneNumber;
        STR_CountryType = countryType;

        // Only the phone number goes into the body; countryType is kept solely for the retry path.
        // A JSONException from put is only logged, and the request is still sent.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("PhoneNumber", phoneNumber);
            Log.d("nh", "data : " + jsonData.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Storing the thread in asyncAuthThread before execute lets asyncResultDataAuth read the
        // reply through the same field.
        asyncAuthThread = new AsyncThread(this, getString(R.string.Function_sms_send), jsonData, asyncExecuteListenerAuth, "POST");
        asyncAuthThread.execute();
    }

    private void ConnectConfirmData(String phoneNumber, String authNumber)
    {
        // Saved so that nextListenerConfirm, held by networkConfirm, repeats the confirm with the
        // same number and code.
        STR_PhoneNumberConfirm = phoneNumber;
        // Unlike ConnectData, this locks no controls, so the commit button stays usable while a
        // confirm is running.
        STR_AuthNumberConfirm = authNumber;

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("PhoneNumber", phoneNumber);
            jsonData.put("AuthNumber", authNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        asyncConfirmThread = new AsyncThread(this, getString(R.string.Function_sms_confirm), jsonData, asyncExecuteListenerConfirm);
        asyncConfirmThread.execute();
    }

    private void ConnectMeData()
    {
        // Fetches the current user's profile with an empty body. It is called after a successful
        // confirm and again by nextListenerMe on retry.
        JSONObject jsonData = new JSONObject();

        asyncMeThread = new AsyncThread(this, getString(R.string.Function_me), jsonData, asyncExecuteListenerMe, "GET");
        asyncMeThread.execute();
    }

    onNextDefinitionListener nextListenerAuth = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            // Replays the send with the cached values, which ConnectData set to the normalized
            // number and country code on the last attempt.
            ConnectData(STR_PhoneNumber,STR_CountryType);
        }
    };

    onNextDefinitionListener nextListenerConfirm = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectConfirmData(STR_PhoneNumberConfirm,STR_AuthNumberConfirm);

        }
    };

    onNextDefinitionListener nextListenerMe = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectMeData();
        }
    };

    /**
     * AsyncThread invokes this once its request finishes; it only forwards to the handler that
     * reads that thread's data.
     */
    onAsyncExecuteListener asyncExecuteListenerAuth = new onAsyncExecuteListener() {

        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataAuth();
        }
    };

    onAsyncExecuteListener asyncExecuteListenerConfirm = new onAsyncExecuteListener() {

        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataConfirm();
        }
    };

    onAsyncExecuteListener asyncExecuteListenerMe = new onAsyncExecuteListener() {

        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataMe();
        }
    };

    private void asyncResultDataAuth()
    {
        // ResponseCode 200 toasts the server message and leaves the inputs locked. -1 unlocks them
        // and hands off to networkAuth. Any other code unlocks them and shows an alert chosen by
        // Data.code. A reply without ResponseCode or Data, or with malformed JSON, lands in the
        // catch and is treated like -1.
        if (asyncAuthThread != null) {
			Log.d("nh", "asyncResultData jsonObject : " + asyncAuthThread.getThreadData());
            try {
                JSONObject json = new JSONObject(asyncAuthThread.getThreadData());
                int responseCode = json.getInt("ResponseCode");
                JSONObject data = json.getJSONObject("Data");


                if (responseCode == 200) {
                    String message = data.getString("message");
                    Toast.makeText(ActivityPhoneAuth.this,message,Toast.LENGTH_SHORT).show();
                    return;
                }
                else if(responseCode == -1)
                {
                    spinCountryCode.setEnabled(true);
                    edtPhoneNumber.setEnabled(true);
                    btnPhoneAuthRequest.setEnabled(true);
                    // -1 is passed to networkAuth, which holds nextListenerAuth, so its reconnect
                    // path goes back through ConnectData with the saved values.
                    networkAuth.setNetworkErrorCode(responseCode);
                    return ;
                }
                else
                {

                    spinCountryCode.setEnabled(true);
                    edtPhoneNumber.setEnabled(true);
                    btnPhoneAuthRequest.setEnabled(true);
                    // Data must carry both code and message here; if either is missing, getInt or
                    // getString throws and the catch reports -1 instead.
                    int code =data.getInt("code");
                    String message = data.getString("message");

                    // -500 shows the fixed exception text and ignores the server message. -410
                    // shows the server message and logs out. Any other code shows the server
                    // message with the plain OK handler.
                    if (code == -500)
                    {
                        AlertDialog =new CustomAlertDialog(ActivityPhoneAuth.this,
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_exception_error2),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing())
                        {
                            AlertDialog.show();
                        }
                    }
                    else if(code == -410) {

                        // Confirming this alert logs the user out and closes the screen
                        AlertDialog = new CustomAlertDialog(ActivityPhoneAuth.this,
                                getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(message).toString(),
                                getString(R.string.btn_custom_alert_ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AlertDialog.dismiss();
                                        ActivityMyPage.logout(ActivityPhoneAuth.this);
                                        finish();
                                    }
                                });
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                        return;
                    }
                    else
                    {
                        AlertDialog = new CustomAlertDialog(ActivityPhoneAuth.this,
                                getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(message).toString(),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing())
                        {
                            AlertDialog.show();
                        }
                    }
                }

            } catch (JSONException e) {
                // The inputs are unlocked here too, because the send has ended even though its
                // reply could not be read.
                spinCountryCode.setEnabled(true);
                edtPhoneNumber.setEnabled(true);
                btnPhoneAuthRequest.setEnabled(true);
				Log.d("nh", "JSONException : " + e.toString());
                networkAuth.setNetworkErrorCode(-1);
            }
        }
    }

    private void asyncResultDataConfirm()
    {
        // Same response shape as the send handler. On 200 it records the confirmed number with an
        // auth flag of "Y" and moves on to the profile fetch, so the screen stays open until that
        // call also finishes.
        if (asyncConfirmThread != null) {
			Log.d("nh", "asyncResultData jsonObject : " + asyncConfirmThread.getThreadData());
            try {
                JSONObject json = new JSONObject(asyncConfirmThread.getThreadData());
                int responseCode = json.getInt("ResponseCode");
                JSONObject data = json.getJSONObject("Data");

                if (responseCode == 200) {
                    STR_SuccessMessage = data.getString("message");

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), STR_PhoneNumberConfirm);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "Y");
                    // commit writes synchronously, so the flag is stored before ConnectMeData
                    // starts.
                    editor.commit();
                    ConnectMeData();
                    return;
                }
                else if(responseCode == -1)
                {
                    // There are no controls to unlock here because ConnectConfirmData never
                    // disabled any.
                    networkConfirm.setNetworkErrorCode(responseCode);
                    return ;
                }
                else
                {
                    int code =data.getInt("code");
                    String message = data.getString("message");

                    if (code == -500)
                    {
                        AlertDialog =new CustomAlertDialog(ActivityPhoneAuth.this,
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_exception_error2),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing())
                        {
                            AlertDialog.show();
                        }
                    }
                    else if(code == -410) {

                        // Confirming this alert logs the user out and closes the screen
                        AlertDialog = new CustomAlertDialog(ActivityPhoneAuth.this,
                                getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(message).toString(),
                                getString(R.string.btn_custom_alert_ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AlertDialog.dismiss();
                                        ActivityMyPage.logout(ActivityPhoneAuth.this);
                                        finish();
                                    }
                                });
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                        return;
                    }
                    else
                    {
                        AlertDialog = new CustomAlertDialog(ActivityPhoneAuth.this,
                                getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(message).toString(),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing())
                        {
                            AlertDialog.show();
                        }
                    }
                }

            } catch (JSONException e) {
				Log.d("nh", "JSONException : " + e.toString());
                networkConfirm.setNetworkErrorCode(-1);
            }
        }
    }

    private void asyncResultDataMe()
    {
        // Last step of the flow: a 200 profile reply is copied into preferences, the confirm
        // message is toasted and the screen finishes with RESULT_OK for the caller.
        if (asyncMeThread != null) {
			Log.d("nh", "asyncResultData3 asyncMeThread : " + asyncMeThread.getThreadData());
            try {
                JSONObject json = new JSONObject(asyncMeThread.getThreadData());
                int responseCode = json.getInt("ResponseCode");
                JSONObject data = json.getJSONObject("Data");

                if (responseCode == 200) {
                    // Each getString throws if its key is absent, including keys whose values are
                    // not stored below. So a reply missing any of them ends in the catch as -1,
                    // and the screen stays open.
                    String point = data.getString("Point");
                    String countryType = data.getString("CountryType");
                    String phoneNumberCountry = data.getString("PhoneNumberCountry");
                    String externalType = data.getString("ExternalType");
                    String role = data.getString("Role");
                    String userCode = data.getString("UserCode");
                    String isPhoneAuth = data.getString("IsPhoneAuth");
                    String maxVoteCount = data.getString("MaxiumVoteCount");
                    String phoneNumber = data.getString("PhoneNumber");
                    String emailAddress = data.getString("Mail");
                    String[] arr = getResources().getStringArray(R.array.array_login_info);


                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_POINT), point);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), userCode);
                    // PhoneNumber and IsPhoneAuth from the server overwrite the values
                    // asyncResultDataConfirm wrote just before this call.
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), phoneNumber);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), isPhoneAuth);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), emailAddress);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_EXTERNAL_TYPE), externalType);
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER_COUNTRY), phoneNumberCountry);
                    editor.commit();


                    // The toast uses STR_SuccessMessage saved from the confirm response; no
                    // message from this reply is read.
                    Toast.makeText(ActivityPhoneAuth.this,STR_SuccessMessage,Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                else if(responseCode == -1)
                {
                    networkMe.setNetworkErrorCode(responseCode);
                    return ;
                }
                else
                {
                    int code =data.getInt("code");
                    String message = data.getString("message");

                    // There is no -410 case here, so a logout code from this call falls to the
                    // generic branch and shows the server message without logging out.
                    if (code == -500)
                    {
                        AlertDialog =new CustomAlertDialog(ActivityPhoneAuth.this,
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_exception_error2),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing())
                        {
                            AlertDialog.show();
                        }
                    }
                    else
                    {
                        AlertDialog = new CustomAlertDialog(ActivityPhoneAuth.this,
                                getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(message).toString(),
                                getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing())
                        {
                            AlertDialog.show();
                        }
                    }
                }

            } catch (JSONException e) {
				Log.d("nh", "JSONException : " + e.toString());
                // -1 routes to networkMe, whose reconnect listener calls ConnectMeData again; the
                // preferences from the confirm step are already saved by then.
                networkMe.setNetworkErrorCode(-1);
            }
        }
    }
}
