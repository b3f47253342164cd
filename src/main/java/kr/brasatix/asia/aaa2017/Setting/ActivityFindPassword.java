/*
 * Collects an email address, checks it, posts it as JSON to a server function, and reacts to the
 * server's JSON reply. A button click goes through checkEmailInfo and then ConnectData, which
 * starts an AsyncThread. The thread is given asyncExecuteListener, which calls asyncResultData to
 * read that same thread's data. STR_Email keeps the last address sent, so the reconnect listener
 * registered with NetworkError can resend it unchanged. A reply of 200 shows the server message
 * and closes the screen; a reply of -1 or one that cannot be parsed goes to NetworkError; any
 * other reply shows an alert, and server code -410 also logs the user out.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFindPassword extends BaseActivity {

    private Button btnFindEmail = null;
    private EditText edtFindEmail = null;

    /**
     * Holds the most recent dialog and is replaced on every alert, so the -410 click handler
     * dismisses whatever this field holds when the button is pressed.
     */
    private CustomAlertDialog AlertDialog = null;
    private Listener listener = null;

    private NetworkError networkAuth = null;

    private AsyncThread asyncAuthThread = null;

    /**
     * Stays null until the first ConnectData call, which is the only place it is set.
     */
    private String STR_Email = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_password);

        this.btnFindEmail = (Button) findViewById(R.id.btnFindEmail);
        this.edtFindEmail = (EditText) findViewById(R.id.edtFindEmail);

        this.setActivityTitle(getString(R.string.activity_title_find_password));

        // Listener and NetworkError are built before the click listener is attached, so every path
        // into ConnectData and asyncResultData finds them non-null.
        this.listener = new Listener(this);
        this.networkAuth = new NetworkError(this);
        this.networkAuth.setNextReconnectListener(nextListener);

        this.btnFindEmail.setOnClickListener(this.mClickListener);
    }

    /**
     * Replaces the action bar with the actionbar_title layout: it sets the title text and colour,
     * the background bitmap and the back icon, and the back button closes the activity.
     */
    public void setActivityTitle(String title) {

        android.support.v7.app.ActionBar.LayoutParams layout = new android.support.v7.app.ActionBar.LayoutParams(
                android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        View header = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        TextView titleTextView = (TextView) header.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnHome = (LinearLayout) header.findViewById(R.id.btnActionbarHome);

        View btnBack = header.findViewById(R.id.btnActionbarHome01);

        titleTextView.setText(title);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        int SET_COLOR = 0;

        btnHome.setVisibility(View.VISIBLE);

        // From API 23 the colour is resolved against the theme; older devices use the
        // single-argument form.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
            SET_COLOR = getResources().getColor(R.color.title_text, this.getTheme());
        } else {
            SET_COLOR = getResources().getColor(R.color.title_text);
        }

        btnBack.setBackgroundResource(R.mipmap.top_icon_back);

        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        titleTextView.setTextColor(SET_COLOR);

        Drawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        getSupportActionBar().setBackgroundDrawable(drawable);
        getSupportActionBar().setCustomView(header, layout);

        ((Toolbar) header.getParent()).setContentInsetsAbsolute(0, 0);

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks emptiness first and format second, and returns right after showing one alert. For
     * example, "" gets the empty alert. "   " passes the length test because it is not trimmed
     * here, but checkEmail trims it to "", so it gets the format alert.
     */
    private boolean checkEmailInfo(String Email) {

        if (Email.length() < 1) {
            this.AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_email_null), getString(R.string.btn_custom_alert_ok), this.listener.mOKClickListener);
            this.listener.setCustomAlert(this.AlertDialog);

            if (this.AlertDialog.isShowing() == false) this.AlertDialog.show();
            return false;
        }

        if (this.checkEmail(Email) == false) {
            this.AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_not_email_form), getString(R.string.btn_custom_alert_ok), this.listener.mOKClickListener);
            this.listener.setCustomAlert(this.AlertDialog);

            if (this.AlertDialog.isShowing() == false) this.AlertDialog.show();
            return false;
        }

        return true;
    }

    private boolean checkEmail(String Email) {
        String emailRegex = "[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+";
        return Pattern.matches(emailRegex, Email.trim());
    }

    private void ConnectData(String Email) {

        // Stored trimmed and lowercased, shown back in the field and sent. Doing it again on
        // reconnect leaves it unchanged.
        this.STR_Email = Email.trim().toLowerCase();

        this.edtFindEmail.setText(this.STR_Email);

        JSONObject PostJsonData = new JSONObject();

        try {
            PostJsonData.put("Mail", this.STR_Email);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The function name comes from a string resource. Replacing asyncAuthThread here makes
        // asyncResultData read the reply of the newest request.
        this.asyncAuthThread = new AsyncThread(this, this.getString(R.string.Function_sendemail), PostJsonData, this.asyncExecuteListener, "POST");
        this.asyncAuthThread.execute();
    }

    private void asyncResultData() {

        int ResponseCode = 0;
        int ServerCode = 0;

        if (this.asyncAuthThread != null) {

            Log.d("nh", "asyncResultData jsonObject : " + this.asyncAuthThread.getThreadData());

            try {
                // A missing ResponseCode or Data key, or text that is not JSON, throws
                // JSONException and ends in the -1 network-error path. Data is read before the
                // code is checked, so a -1 reply without Data reaches the same result through the
                // catch.
                JSONObject jsonObject = new JSONObject(this.asyncAuthThread.getThreadData());

                ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonDataObject = jsonObject.getJSONObject("Data");

                // On success, Data must hold "message"; it is shown as a toast and the screen
                // closes.
                if (ResponseCode == 200) {
                    String ServerMSG = jsonDataObject.getString("message");
                    Toast.makeText(this, ServerMSG, Toast.LENGTH_SHORT).show();

                    finish();

                } else if (ResponseCode == -1) {
                    // NetworkError's reconnect listener (nextListener) later resends STR_Email
                    // through ConnectData.
                    this.networkAuth.setNetworkErrorCode(ResponseCode);
                } else {
                    // For any other response code, Data must carry an integer "code" and a
                    // "message". The message is turned from HTML into plain text before it is
                    // shown.
                    ServerCode = jsonDataObject.getInt("code");
                    String ServerMSG = jsonDataObject.getString("message");

                    if (ServerCode == -500) {
                        this.AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), this.listener.mOKClickListener);
                        this.listener.setCustomAlert(this.AlertDialog);

                        if (this.AlertDialog.isShowing() == false) this.AlertDialog.show();
                    } else if (ServerCode == -410) {
                        // On -410 the OK button dismisses the alert, logs out through
                        // ActivityMyPage.logout, and then closes this screen.
                        this.AlertDialog = new CustomAlertDialog(this, this.getString(R.string.txt_custom_alert_title), Utils.fromHtml(ServerMSG).toString(), this.getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.dismiss();

                                ActivityMyPage.logout(ActivityFindPassword.this);
                                finish();
                            }
                        });
                        this.listener.setCustomAlert(this.AlertDialog);

                        if (this.AlertDialog.isShowing() == false) this.AlertDialog.show();
                    } else {
                        this.AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(ServerMSG).toString(), getString(R.string.btn_custom_alert_ok), this.listener.mOKClickListener);
                        this.listener.setCustomAlert(this.AlertDialog);

                        if (this.AlertDialog.isShowing() == false) this.AlertDialog.show();
                    }
                }
            } catch (JSONException e) {

                Log.d("nh", "JSONException : " + e.toString());

                this.networkAuth.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * Field initializers run when the object is constructed, before onCreate, so this listener and
     * the ones below exist by the time they are attached.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int mId = v.getId();

            if (mId == R.id.btnFindEmail) {

                String Email = edtFindEmail.getText().toString();

                // ConnectData runs only when both checks pass; otherwise the alert has already
                // been shown.
                if (checkEmailInfo(Email) == true) {
                    ConnectData(Email);
                }
            }
        }
    };

    /**
     * Resends the stored, already normalised address instead of reading the field again.
     */
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectData(STR_Email);
        }
    };

    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };
}
