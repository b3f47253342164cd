/*
 * Lets the user change a password by checking three text fields and sending the old and new values
 * to the server as a PUT request. A click on the commit button runs checkChangePassowrd, and only
 * if it passes does ConnectData store both passwords in fields, build the JSON body and start an
 * AsyncThread. When the thread completes, asyncExecuteListener calls asyncResultData, which either
 * closes the screen, shows an alert, or passes code -1 to NetworkError. NetworkError's reconnect
 * callback, nextListener, calls ConnectData again with the stored passwords, so a retry resends
 * the last request unchanged.
 */
package kr.brasatix.asia.aaa2017.Setting;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChangePassword extends BaseActivity {
    /**
     * These view references are null until onCreate binds them after setContentView.
     */
    private Button btnChangePasswordCommit = null;
    private EditText edtCurrentPassword = null;
    private EditText edtChangePassword = null;
    private EditText edtChangePasswordOK = null;


    /**
     * Holds the most recently built dialog and is replaced on every alert; the -410 click handler
     * reads this field when clicked, not when it was built.
     */
    private CustomAlertDialog AlertDialog = null;
    /**
     * Supplies the default OK click handler and must be given each new dialog through
     * setCustomAlert before it is shown.
     */
    private Listener listener = null;
    private NetworkError networkChange = null;
    /**
     * Only the latest request is kept here; asyncResultData reads its result from this field.
     */
    private AsyncThread asyncChangeThread = null;

    /**
     * Copies of the last values sent, reused by the reconnect path; they stay null until
     * ConnectData first runs.
     */
    private String STR_currentPassword = null;
    private String STR_changePassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_change_password);

        btnChangePasswordCommit = (Button) findViewById(R.id.btnChangePasswordCommit);
        edtCurrentPassword = (EditText) findViewById(R.id.edtCurrentPassword);
        edtChangePassword = (EditText) findViewById(R.id.edtChangePassword);
        edtChangePasswordOK = (EditText) findViewById(R.id.edtChangePasswordOK);

        setActivityTitle(getString(R.string.activity_title_change_password));
        // listener and networkChange are created before the click listener is attached, so
        // validation alerts and error handling never see null objects.
        listener = new Listener(this);
        networkChange = new NetworkError(this);
        // nextListener is a field initializer, so it is already assigned when onCreate runs.
        networkChange.setNextReconnectListener(nextListener);

        btnChangePasswordCommit.setOnClickListener(mClickListener);
    }


    /**
     * Replaces the action bar content with an inflated custom view that has a title and a back
     * button which finishes the activity.
     */
    public void setActivityTitle(String title) {
        ActionBar.LayoutParams lp;
        lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,                            // width
                ActionBar.LayoutParams.WRAP_CONTENT,                            // height
                Gravity.CENTER);                                                // align
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.txtActionbarTitle);
        LinearLayout actionBarRightButton = (LinearLayout) actionBarView.findViewById(R.id.btnActionbarHome);
        View actionBarRightButton01 = actionBarView.findViewById(R.id.btnActionbarHome01);

        actionBarTitle.setText(title);
        actionBarRightButton.setVisibility(View.VISIBLE);

        int color;
        // The two-argument getColor needs API 23; older versions fall back to the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.title_text, getTheme());
        } else {
            color = getResources().getColor(R.color.title_text);
        }
        actionBarRightButton01.setBackgroundResource(R.mipmap.top_icon_back);
        // Showing only the custom view hides the default title and home affordance.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBarTitle.setTextColor(color);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        getSupportActionBar().setBackgroundDrawable(bitmapDrawable);
        getSupportActionBar().setCustomView(actionBarView, lp);
        // The custom view gets a parent only after setCustomView, so this must come after it; zero
        // insets let the view span the full bar width.
        Toolbar parent = (Toolbar) actionBarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        actionBarRightButton01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( v.getId() == R.id.btnChangePasswordCommit) {
                String strCurrentPassword = edtCurrentPassword.getText().toString();
                String strChangePassword = edtChangePassword.getText().toString();
                String strChangePasswordOK = edtChangePasswordOK.getText().toString();

                // No request is sent unless all three checks pass.
                boolean isValid = checkChangePassowrd(strCurrentPassword, strChangePassword, strChangePasswordOK);
                if(isValid) {
                    ConnectData(strCurrentPassword, strChangePassword);
                }
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure, which shows an alert and returns false.
     * Example: a current password "12345" fails the first check; a new "123456" with a
     * confirmation "123457" fails only the third. Both length checks use the same message.
     */
    private boolean checkChangePassowrd(String strCurrentPassword, String strChangePassword, String strChangePasswordOK) {

        if(strCurrentPassword.length() != 6) {
            AlertDialog = new CustomAlertDialog(ActivityChangePassword.this,
                    ActivityChangePassword.this.getString(R.string.txt_custom_alert_title),
                    ActivityChangePassword.this.getString(R.string.txt_custom_alert_password_not_length_6),
                    ActivityChangePassword.this.getString(R.string.btn_custom_alert_ok),
                    listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if (!AlertDialog.isShowing()) {
                AlertDialog.show();
            }
            return false;
        }

        if(strChangePassword.length() != 6) {
            AlertDialog = new CustomAlertDialog(ActivityChangePassword.this,
                    ActivityChangePassword.this.getString(R.string.txt_custom_alert_title),
                    ActivityChangePassword.this.getString(R.string.txt_custom_alert_password_not_length_6),
                    ActivityChangePassword.this.getString(R.string.btn_custom_alert_ok),
                    listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if (!AlertDialog.isShowing()) {
                AlertDialog.show();
            }
            return false;
        }

        if(!strChangePassword.equals(strChangePasswordOK)) {
            AlertDialog = new CustomAlertDialog(ActivityChangePassword.this,
                    ActivityChangePassword.this.getString(R.string.txt_custom_alert_title),
                    ActivityChangePassword.this.getString(R.string.txt_custom_alert_password_not_ok),
                    ActivityChangePassword.this.getString(R.string.btn_custom_alert_ok),
                    listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if (!AlertDialog.isShowing()) {
                AlertDialog.show();
            }
            return false;
        }

        return true;
    }


    /**
     * Both passwords are kept in fields so a reconnect can resend the same request.
     */
    private void ConnectData(String currentPassword, String changePassword) {
        STR_currentPassword = currentPassword;
        STR_changePassword = changePassword;

        // The server expects the keys oldPassword and newPassword in the request body.
        JSONObject json = new JSONObject();
        try {
            // put with a literal key and a String value does not throw here, so the catch is not
            // expected to run.
            json.put("oldPassword", currentPassword);
            json.put("newPassword", changePassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint name comes from a string resource. Creating a new thread for each call
        // overwrites the previous reference, so only the newest result is read.
        asyncChangeThread = new AsyncThread(ActivityChangePassword.this,
                ActivityChangePassword.this.getString(R.string.Function_change_password),
                json, asyncExecuteListener, "PUT");
        asyncChangeThread.execute();
    }

    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            // Resends the passwords saved by the last ConnectData call.
            ConnectData(STR_currentPassword, STR_changePassword);
        }
    };

    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            // Runs when the AsyncThread reports completion.
            asyncResultData();
        }
    };

    /**
     * Only a ResponseCode of 200 closes the screen with a toast. A value of -1 goes to
     * NetworkError. Any other value is sorted further by the code inside Data.
     */
    private void asyncResultData() {
        if (asyncChangeThread != null) {
            String strJson = asyncChangeThread.getThreadData();
            Log.d("nh", "asyncResultData jsonObject : " + strJson);
            try {
                // The response is parsed from a second getThreadData call, not from strJson.
                JSONObject resultJson = new JSONObject(asyncChangeThread.getThreadData());
                int responsecode = resultJson.getInt("ResponseCode");
                // Data is read before the code is checked, so a response without it throws. The
                // catch below then reports -1, which means a -1 response still reaches
                // NetworkError.
                JSONObject jsonData = resultJson.getJSONObject("Data");
                if (responsecode == 200) {
                    Toast.makeText(ActivityChangePassword.this, jsonData.getString("message"), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (responsecode == -1) {
                    networkChange.setNetworkErrorCode(responsecode);
                } else {
                    // Example: ResponseCode 400 with Data code -410 shows the server message, and
                    // OK logs out and closes the screen.
                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");
                    if(code == -500) {
                        // For -500 the alert shows fixed resource text and ignores the server
                        // message.
                        AlertDialog = new CustomAlertDialog(ActivityChangePassword.this,
                                ActivityChangePassword.this.getString(R.string.txt_custom_alert_title),
                                ActivityChangePassword.this.getString(R.string.txt_custom_alert_contents_exception_error2),
                                ActivityChangePassword.this.getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    } else if(code == -410) {
                        AlertDialog = new CustomAlertDialog(ActivityChangePassword.this,
                                ActivityChangePassword.this.getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(message).toString(),
                                ActivityChangePassword.this.getString(R.string.btn_custom_alert_ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.dismiss();
                                        ActivityMyPage.logout(ActivityChangePassword.this);
                                        finish();
                                    }
                                });
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    } else {
                        // Any other error code shows the server message converted from HTML to
                        // plain text, with the default OK handler.
                        AlertDialog = new CustomAlertDialog(ActivityChangePassword.this,
                                ActivityChangePassword.this.getString(R.string.txt_custom_alert_title),
                                Utils.fromHtml(message).toString(),
                                ActivityChangePassword.this.getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                // Any parse failure is treated as a network error, so the reconnect path can
                // resend the stored request.
                networkChange.setNetworkErrorCode(-1);
            }
        }
    }
}
