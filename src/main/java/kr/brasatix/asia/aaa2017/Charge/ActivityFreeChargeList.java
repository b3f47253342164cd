/*
 * Shows a dialog-styled list of free charge sources read from a string-array resource. When an
 * entry is tapped, it checks login, user code and permissions before it opens an offer list.
 * onCreate sizes the window as a transparent full-width panel with 20dp side margins, initializes
 * AppConnect, fills ArrayCharge through setContent and then calls checkPermissions.
 * checkPermissions and onRequestPermissionsResult form a loop that asks for one missing runtime
 * permission at a time, and isPermissionApproval becomes true only once none is missing. The item
 * click handler re-reads the stored access token and user code and stops at the first check that
 * fails.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.waps.AppConnect;

import java.util.ArrayList;

import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.CustomProgress;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.R;

public class ActivityFreeChargeList extends Activity {
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult handles both the same
     * way.
     */
    private static final int MY_PERMISSION_REQUEST_READ_PHONE_STATE = 1000;
    private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1001;

    private ListView listCustomAlert = null;
    private Listener listener = null;
    private NetworkError network = null;
    private CustomProgress progress = null;
    private CustomAlertDialog AlertDialog = null;

    /**
     * Stored user sequence, "0" when the preference holds no value.
     */
    private String STR_UserInfoSeq = null;

    /**
     * Backing list shared with adapter; setContent appends to it, so it must exist before the
     * adapter is built and before setContent runs.
     */
    private ArrayList<AdapterChargeList.ChargeListColumn> ArrayCharge = null;
    private AdapterChargeList adapter = null;
    private SharedPreferences pref = null;

    /**
     * Null until checkPermissions first assigns it, which happens inside onCreate, so the click
     * handler's unboxing sees false or true.
     */
    private Boolean isPermissionApproval;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.custom_alert_list_view);

        // 20dp converted to pixels; at a density of 3.0 this gives 60px.
        int marginSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        // horizontalMargin is a fraction of the screen width, so the pixel margin is divided by
        // widthPixels; for example, 60 / 1080 is about 0.056.
        getWindow().getAttributes().horizontalMargin = (float) marginSide / getResources().getDisplayMetrics().widthPixels;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        listCustomAlert = (ListView) findViewById(R.id.listCustomAlert);

        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Activity.MODE_PRIVATE);

        STR_UserInfoSeq = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_SEQ_INFO), "0");
        String UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        int intUserCodeLength = UserCode.length();

        // 삽입할 파트너 정보
        AppConnect.getInstance(getString(R.string.waps_key),"default",this);

        // The keyed getInstance call above runs first, so this one-argument lookup and the one in
        // onDestroy use the instance set up with the app key and the "default" channel.
        AppConnect.getInstance(this).initPopAd(this);

        listener = new Listener(this);
        network = new NetworkError(this);
        progress = new CustomProgress(this);
        ArrayCharge = new ArrayList<AdapterChargeList.ChargeListColumn>();
        adapter = new AdapterChargeList(this, R.layout.spinner_dropdown_item, ArrayCharge);

        // Rows are added before setAdapter, so the list shows all entries as soon as it is
        // attached.
        setContent();

        listCustomAlert.setAdapter(adapter);
        listCustomAlert.setOnItemClickListener(mItemClickListener);

        // Runs last, so any system permission prompt appears over the already-populated list.
        checkPermissions();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        String UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        int intUserCodeLength = UserCode.length();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // 삽입한 파트너 매니저 해제
        AppConnect.getInstance(this).close();
        super.onDestroy();

    }

    /**
     * Checks READ_PHONE_STATE, then WRITE_EXTERNAL_STORAGE, and requests the first one not granted
     * with its own request code, returning with the flag still false. The result callback calls
     * back here, so each grant moves on to the next permission. Below API 23, or when both are
     * granted, the flag becomes true at once. Any throwable is logged and leaves the flag false.
     */
    private void checkPermissions(){
        try{
            // Reset first so that while a request is pending, item clicks stay blocked by the
            // permission check.
            isPermissionApproval = false;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                String permissions[] = { android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
                int reqCodes[] = { MY_PERMISSION_REQUEST_READ_PHONE_STATE, MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE };
                for (int i = 0 ; i < permissions.length ; i++){
                    if(ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(this, new String[]{permissions[i]}, reqCodes[i]);
                        return;
                    }
                }
            }

            isPermissionApproval = true;
        } catch (Throwable throwable) {
            Log.e("YoumiSdk", "", throwable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_READ_PHONE_STATE:
            case MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults, as happens when the request is interrupted, counts as a
                // denial and closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-entering checkPermissions either requests the next missing permission or
                    // sets isPermissionApproval to true.
                    checkPermissions();
                } else {
                    // permission denied: notify and close
                    Toast.makeText(this, R.string.txt_custom_alert_denied_permission, Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Turns each string of the charge-type array into one row, in array order, and then refreshes
     * the adapter.
     */
    private void setContent()
    {
        String[] ChargeData = getResources().getStringArray(R.array.arrays_free_charge_type);

        for (int i = 0 ; i < ChargeData.length; i++) {
            ArrayCharge.add(new AdapterChargeList.ChargeListColumn(ChargeData[i]));
        }

        adapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @SuppressWarnings("deprecation")
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Preferences are re-read on every click, so a login or user code saved after onCreate
            // is picked up.
            pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Activity.MODE_PRIVATE);
            String UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");

            String AcessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
            // An empty token, which is also the default when none is stored, shows the login
            // dialog and stops here.
            if ("".equals(AcessToken)) {
                AlertDialog = new CustomAlertDialog(ActivityFreeChargeList.this,
                        getString(R.string.txt_custom_alert_title),
                        getString(R.string.txt_custom_alert_login),
                        getString(R.string.btn_custom_alert_ok),
                        getString(R.string.btn_custom_alert_cancel));

                // The first listener goes to the login choice and the second to the OK choice of
                // the same dialog instance.
                AlertDialog.setClickEventListener(
                        AlertListener.mLoginClickListener(ActivityFreeChargeList.this, AlertDialog)
                        , AlertListener.mOKClickListener(ActivityFreeChargeList.this, AlertDialog));

                if (!AlertDialog.isShowing())
                {
                    AlertDialog.show();
                }

                return;
            }

            // The user code must be exactly five characters; for example, the empty default or a
            // six-character code shows the need-user-info alert instead.
            if (UserCode.length() != 5) {
                AlertDialog = new CustomAlertDialog(ActivityFreeChargeList.this,
                        getString(R.string.txt_custom_alert_title),
                        getString(R.string.txt_custom_alert_need_user_info),
                        getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.dismiss();
                    }
                });

                // Not cancelable, so only its OK button, which dismisses it, closes this alert.
                AlertDialog.setCancelable(false);
                listener.setCustomAlert(AlertDialog);

                if (!AlertDialog.isShowing())
                {
                    AlertDialog.show();
                }

                return;
            }

            // Blocks every entry until checkPermissions has seen both permissions granted.
            if (!isPermissionApproval){
                Toast.makeText(ActivityFreeChargeList.this, R.string.txt_custom_alert_denied_permission, Toast.LENGTH_SHORT).show();
                return;
            }

            if (adapter.getItem(position).STR_Payment_Name.equals("· Limei")){
            } else if (adapter.getItem(position).STR_Payment_Name.equals("· Youmi")){
            } else if (adapter.getItem(position).STR_Payment_Name.equals("· Waps")){
                // Passes the five-character user code to AppConnect's showOffers for the item
                // whose label matches this string.
                AppConnect.getInstance(ActivityFreeChargeList.this).showOffers(ActivityFreeChargeList.this, UserCode);
            }
        }
    };
}
