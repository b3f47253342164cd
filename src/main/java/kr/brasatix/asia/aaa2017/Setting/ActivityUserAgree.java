/*
 * Fetches the service terms and the privacy policy from the server, shows them, and records
 * whether the user agrees. onCreate binds the views, reads the caller's "type" extra, registers a
 * reconnect listener with NetworkError and starts ConnectData. The request's completion listener
 * calls asyncResultData, which parses the JSON reply and either fills both text views or shows an
 * error dialog. The two buttons write the agreement flag to the settings SharedPreferences, set a
 * result code derived from the type where one applies, and close the screen.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @details 약관 및 개인정보 취급방침 약관
 */

public class ActivityUserAgree extends Activity {

    private TextView            txtAllAgree            = null;
    private TextView            txtCancel              = null;
    private TextView            txtSettingAgreeUse     = null;
    private TextView            txtSettingAgreePrivate = null;
    private CustomAlertDialog   AlertDialog            = null;
    private SharedPreferences   pref                   = null;
    private AsyncThread         asyncTermThread        = null;
    private NetworkError        networkTerm            = null;

    /**
     * Request type passed by the caller in the "type" extra; it is -1 when the extra is absent,
     * and then agreeing sets no result code.
     */
    private int INT_Type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_agree);

        txtAllAgree            = (TextView) findViewById(R.id.txtAllAgree);
        txtCancel              = (TextView) findViewById(R.id.txtCancel);
        txtSettingAgreeUse     = (TextView) findViewById(R.id.txtSettingAgreeUse);
        txtSettingAgreePrivate = (TextView) findViewById(R.id.txtSettingAgreePrivate);

        // 동의 여부 PREF
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);
        INT_Type = getIntent().getIntExtra("type", -1);

        // Created right after the request is started and before the reply handler can need it,
        // since asyncResultData reports connection failures through it.
        networkTerm = new NetworkError(this);
        networkTerm.setNextReconnectListener(nextListener);

        ConnectData();

        txtAllAgree.setOnClickListener(mClickListener);
        txtCancel.setOnClickListener(mClickListener);
    }

    /**
     * @details 클릭 리스너
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // A new editor is taken on each click; commit() writes synchronously, so the flag is
            // stored before finish() closes the screen.
            SharedPreferences.Editor editor = pref.edit();

            switch (v.getId()) {
                case R.id.txtAllAgree:
                    editor.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_IS_SERVICE_AGREE), true);
                    editor.commit();
                    // Maps the caller's type to the result code it receives: 1001 gives 200, 1002
                    // gives 300, 1003 gives 400; any other value, including the default -1, leaves
                    // the result unset.
                    switch (INT_Type) {
                        case 1001 :
                            setResult(200);
                            break;
                        case 1002:
                            setResult(300);
                            break;
                        case 1003:
                            setResult(400);
                            break;
                        default:
                            break;
                    }
                    finish();
                    break;
                // Cancelling stores false and finishes without calling setResult, so the caller
                // gets no result code from this button.
                case R.id.txtCancel:
                    editor.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_IS_SERVICE_AGREE), false);
                    editor.commit();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @details 약관 데이터 요청 함수
     */
    private void ConnectData() {

        // Empty body, because the terms request sends no parameters.
        JSONObject jsonObject = new JSONObject();
        asyncTermThread = new AsyncThread(this, getString(R.string.Function_term), jsonObject, asyncExecuteListener, "GET");
        asyncTermThread.execute();
    }

    /**
     * @details 네트워크 오류 후 재접속 리스너
     */
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectData();
        }
    };

    /**
     * @details ConnectData 에서 실행된 AsyncTask return 값 리스너
     */
    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };

    /**
     * @details ConnectData 에서 실행된 AsyncTask return 값 뷰에 세팅
     */
    private void asyncResultData() {
        // Nothing is parsed if no request has been started.
        if (asyncTermThread != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncTermThread.getThreadData());
            try {
                JSONObject jsonObject = new JSONObject(asyncTermThread.getThreadData());

                int ResponseCode = jsonObject.getInt("ResponseCode");
                // Data is read before ResponseCode is checked, so a reply without a Data object
                // throws JSONException and is reported through the catch block as a network error.
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                if (ResponseCode == 200) {
                    String terms1 = jsonData.getString("terms1");
                    String terms2 = jsonData.getString("terms2");

                    // The terms arrive as HTML markup and are passed through Utils.fromHtml before
                    // being set on the views.
                    txtSettingAgreeUse.setText(Utils.fromHtml(terms1));
                    txtSettingAgreePrivate.setText(Utils.fromHtml(terms2));

                } else {
                    // A code of -1 hands control to NetworkError; its registered reconnect
                    // listener calls ConnectData again.
                    if (ResponseCode == -1) {   //network error
                        networkTerm.setNetworkErrorCode(ResponseCode);
                    } else {
                        int errorCode = jsonData.getInt("code");
                        String errorMessage =  jsonData.getString("message");

                        // For -500 a fixed exception message replaces the server text; any other
                        // code other than -410 shows the server's own message behind a single OK
                        // button.
                        if (errorCode == -500) {
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
                            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this, AlertDialog));
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        } else if (errorCode == -410) {
                            // 확인 시 로그아웃 후 종료
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(errorMessage).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.dismiss();
                                    ActivityMyPage.logout(ActivityUserAgree.this);
                                    finish();
                                }
                            });
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                            // Handling stops here; logout and finish run only when the user
                            // presses OK.
                            return;
                        } else {
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(errorMessage).toString(), getString(R.string.btn_custom_alert_ok));
                            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this, AlertDialog));
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                // A malformed body or any missing key is reported the same way as a failed
                // connection, with code -1.
                networkTerm.setNetworkErrorCode(-1);
            }
        }
    }
}
