/*
 * Shows a dialog-style list of payment methods and sends the chosen one to a purchase flow.
 * onCreate sizes the window, picks a label array by language and fills the list. The click
 * listener first requires a stored access token, email and user code. It then starts Google in-app
 * billing, starts the Inicis screen with a culture, alipay or paypal type, or opens a web payment
 * page through ACTION_VIEW, finishing this screen afterwards. Missing login data shows an alert
 * instead.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import kr.brasatix.asia.aaa2017.GCM.GCMManager;
import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.Language;
import kr.brasatix.asia.aaa2017.R;

public class ActivityChargeList extends Activity {
    private final static String TAG = ActivityChargeList.class.getSimpleName();
    private ListView listView = null;
    private ArrayList<AdapterChargeList.ChargeListColumn> ArrayCharge = null;
    private AdapterChargeList adapter = null;
    private CustomAlertDialog AlertDialog = null;
    private SharedPreferences pref = null;
    /**
     * Index of the product chosen on the previous screen, read from the SKU_POSITION extra (0 when
     * absent). It picks the product id for the Inicis branches and is forwarded unchanged to
     * Google billing.
     */
    private int INT_SKU_POSITION = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_list_view);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 20dp converted to pixels; at a density of 3.0 this is 60.
        int MARGIN_SIDE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);

        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        // horizontalMargin is a fraction of the screen width, not pixels, so the value is divided
        // by the width: 60 px on a 1080 px screen gives about 0.056.
        getWindow().getAttributes().horizontalMargin = (float) MARGIN_SIDE / displayMetrics.widthPixels;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The click listener later reads the access token, email and user code from this settings
        // file.
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

        listView = (ListView) findViewById(R.id.listCustomAlert);
        ArrayCharge = new ArrayList<AdapterChargeList.ChargeListColumn>();
        adapter = new AdapterChargeList(getBaseContext(), R.layout.spinner_dropdown_item, ArrayCharge);

        String ChargeList[] = null;

        INT_SKU_POSITION = getIntent().getIntExtra("SKU_POSITION", 0);

        // The Korean list depends on the app's Language helper value (KO or KO_KR, in any case),
        // while the Chinese list depends on the device's default locale. Every other case falls
        // back to the generic list.
        if (Language.getLanguage(ActivityChargeList.this).toUpperCase().equals("KO") || (Language.getLanguage(ActivityChargeList.this).toUpperCase().equals("KO_KR"))) {
            ChargeList = getResources().getStringArray(R.array.arrays_payment_type_ko);

        } else if (Locale.getDefault().toString().toUpperCase().contains("ZH_CN")) {
            ChargeList = getResources().getStringArray(R.array.arrays_payment_type_zh_cn);
        } else {
            ChargeList = getResources().getStringArray(R.array.arrays_payment_type_other);
        }

        // Each label becomes one row. The click listener compares this text against literal
        // strings to choose the route, so the array entries must match those strings exactly.
        for (int i = 0; i < ChargeList.length; i++) {
            ArrayCharge.add(new AdapterChargeList.ChargeListColumn(ChargeList[i]));
        }


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mItemClickListener);
    }


    /**
     * Login values are read on each tap rather than once, so values saved after onCreate are still
     * seen.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            String STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
            String STR_UserEmail = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");
            String STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");

            // Product ids indexed by INT_SKU_POSITION, used only by the Inicis branches.
            String[] INAPP_PRODUCT_ID_ARRAY = getResources().getStringArray(R.array.arrays_payment_inicis_product_id);


            // All three values must be non-empty; a value that is missing or stored as empty sends
            // the flow to the alert branch.
            if (!"".equals(STR_AccessToken) && !"".equals(STR_UserEmail) && !"".equals(STR_UserCode)) {

                // Each method is matched against two literal label strings, one of them English. A
                // label that matches no branch leaves the screen open with no action.
                if (adapter.getItem(position).STR_Payment_Name.equals("\u25cf \uad6c\uae00 \uc778\uc571") || adapter.getItem(position).STR_Payment_Name.equals("\u25cf Google-Inapp")) {
                    // Proceeds only when checkPlayServices returns SUCCESS. Otherwise this screen
                    // stays open and nothing else happens.
                    if (GCMManager.checkPlayServices(ActivityChargeList.this) == GCMManager.RESULT_CHECK_GOOGLE_PLAY_SERVICE_SUCCESS) {
                        Intent intent = new Intent(getBaseContext(), ActivityInappGoogle.class);
                        intent.putExtra("SKU_POSITION", INT_SKU_POSITION);
                        startActivity(intent);
                        finish();
                    }
                } else if (adapter.getItem(position).STR_Payment_Name.equals("\u25cf \ubb38\ud654\uc0c1\ud488\uad8c") || adapter.getItem(position).STR_Payment_Name.equals("\u25cf Culture")) {
                    // The three Inicis branches differ only in the Type extra; IsExternalCall is
                    // always false here.
                    Intent intent = new Intent(getBaseContext(), ActivityInappInicis.class);
                    intent.putExtra("SKU", INAPP_PRODUCT_ID_ARRAY[INT_SKU_POSITION]);
                    intent.putExtra("Type", "culture");
                    intent.putExtra("UserCode", STR_UserCode);
                    intent.putExtra("IsExternalCall", false);
                    startActivity(intent);
                    finish();
                } else if (adapter.getItem(position).STR_Payment_Name.equals("\u25cf \uc54c\ub9ac\ud398\uc774") || adapter.getItem(position).STR_Payment_Name.equals("\u25cf Alipay")) {
                    Intent intent = new Intent(getBaseContext(), ActivityInappInicis.class);
                    intent.putExtra("SKU", INAPP_PRODUCT_ID_ARRAY[INT_SKU_POSITION]);
                    intent.putExtra("Type", "alipay");
                    intent.putExtra("UserCode", STR_UserCode);
                    intent.putExtra("IsExternalCall", false);
                    startActivity(intent);
                    finish();
                } else if (adapter.getItem(position).STR_Payment_Name.equals("\u25cf \ud398\uc774\ud314") || adapter.getItem(position).STR_Payment_Name.equals("\u25cf Paypal")) {
                    Intent intent = new Intent(getBaseContext(), ActivityInappInicis.class);
                    intent.putExtra("SKU", INAPP_PRODUCT_ID_ARRAY[INT_SKU_POSITION]);
                    intent.putExtra("Type", "paypal");
                    intent.putExtra("UserCode", STR_UserCode);
                    intent.putExtra("IsExternalCall", false);
                    startActivity(intent);
                    finish();
                }
                else if (adapter.getItem(position).STR_Payment_Name.equals("\u25cf \uc704\ucc57") || adapter.getItem(position).STR_Payment_Name.equals("\u25cf Wechat")) {
                    String URL = getString(R.string.Webview_Focusm_Inapp);
                    try {
                        URL = URL + "?userId=" + URLEncoder.encode(STR_UserCode, "UTF-8") + "&" + "email=" + URLEncoder.encode(STR_UserEmail, "UTF-8");
                    } catch (UnsupportedEncodingException e) { }
                    // ACTION_VIEW passes the URL to whichever app handles it rather than to an
                    // in-app web view.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(URL));
                    startActivity(intent);
                    finish();
                }
            } else {

                // The first button uses the shared login-and-finish listener; the second dismisses
                // the dialog and closes this screen.
                AlertDialog = new CustomAlertDialog(ActivityChargeList.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_login_info_null), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
                AlertDialog.setClickEventListener(AlertListener.mLoginAndFinishClickListener(ActivityChargeList.this, AlertDialog), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.dismiss();
                        finish();
                    }
                });
                // A new dialog is built on every tap, so this check only looks at that fresh
                // instance.
                if (!AlertDialog.isShowing()) {
                    AlertDialog.show();
                }
            }
        }
    };
}
