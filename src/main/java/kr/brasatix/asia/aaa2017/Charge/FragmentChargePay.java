/*
 * Shows the signed-in user's point balance and a grid of in-app charge buttons, and re-sends a
 * stored purchase that has not yet been confirmed to the server. On resume, a user with no access
 * token gets a zero balance and only the button query. A signed-in user first goes through
 * needRecharge, which posts any stored order found under the selectedPaymentType key suffix;
 * otherwise it loads user info, and success there chains into the button query that rebuilds the
 * grid. Tapping a button checks login and phone authentication, then asks whether charging is
 * allowed before opening ActivityChargeList. Each request pairs an AsyncThread callback that
 * parses ResponseCode and Data with a NetworkError whose reconnect listener sends the same request
 * again.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.brasatix.asia.aaa2017.ActivityWebBrowser;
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

/**
 * 충전
 */
public class FragmentChargePay extends Fragment {
    /**
     * Bundle key under which newInstance stores the position it is given.
     */
    private static final String ARG_POSITION = "position";

    /**
     * Charge-amount types, numbered 0 to 3. The same number is used as a grid item's iType, as the
     * SKU_POSITION extra for ActivityChargeList, and as the suffix on the preference keys that
     * hold a pending purchase.
     */
    private static final int INAPP_TYPE_1000 = 0;
    private static final int INAPP_TYPE_2000 = 1;
    private static final int INAPP_TYPE_4000 = 2;
    private static final int INAPP_TYPE_8000 = 3;

    /**
     * One dialog reference shared by every branch, so each new alert replaces the previous one.
     * The logout click handlers read this field when they are clicked, not when they are created.
     */
    private CustomAlertDialog AlertDialog = null;
    private CustomProgress progress = null;
    /**
     * Each request keeps its AsyncThread in a field so its completion callback can read
     * getThreadData from the same instance. Starting a new request replaces the field.
     */
    private AsyncThread asyncMeThread = null;
    private AsyncThread asyncPurchaseInappThread = null;
    private AsyncThread asyncIsChargeThread = null;
    private AsyncThread asyncShowInappButtonThread = null;
    /**
     * One NetworkError per request. Passing -1 to it hands the failure to the reconnect listener
     * registered in onActivityCreated, which sends that request again.
     */
    private NetworkError networkMe = null;
    private NetworkError networkIsCharge = null;
    private NetworkError networkInapp = null;
    private NetworkError networkShowInappButton = null;
    /**
     * Set by goPayCharge and cleared by needRecharge. While it is true, the first resume after
     * returning from the charge screen does not re-send a stored purchase.
     */
    private boolean isConnectedCharge = false;

    private GridView gridButton = null;//그리드 뷰
    private AdapterGridButton adapterGridButton = null;//그리드 어댑터
    /**
     * The list backing adapterGridButton. asyncResultDataShowInappButton rebuilds it, and
     * mItemClickListener reads the tapped item from it by position.
     */
    private ArrayList<AdapterGridButton.GridButtonColumn> arrGridButton = null;

    private TextView txtChargePoint = null;//캐시

    /**
     * Settings preferences holding the access token, the phone-authentication flag and the pending
     * purchase fields.
     */
    private SharedPreferences pref = null;
    private Listener listener = null;

    /**
     * Stays -1 until the first grid tap. nextIsChargeListener and the is-charge success path both
     * reuse it.
     */
    private int INT_SelectType = -1; // 충전 금액 선택
    /**
     * Key suffix for the pending-purchase preferences. Nothing in this class reassigns it, so the
     * keys used are the key names followed by 2.
     */
    private int selectedPaymentType = INAPP_TYPE_4000;

    /**
     * Builds the fragment with its position stored in the arguments Bundle under ARG_POSITION.
     */
    public static FragmentChargePay newInstance(int position) {
        FragmentChargePay pay = new FragmentChargePay();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        pay.setArguments(bundle);
        return pay;
    }

    /**
     * The layout is inflated without a parent. Views are looked up later, in onActivityCreated,
     * through getView().
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charge_pay, null);
    }

    /**
     * Wires the views, preferences and one NetworkError per request. This must finish before
     * onResume, which reads pref and writes txtChargePoint.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        txtChargePoint = (TextView)getView().findViewById(R.id.txtChargePoint);
        gridButton = (GridView)getView().findViewById(R.id.gridButton);
        gridButton.setOnItemClickListener(mItemClickListener);
        arrGridButton = new ArrayList<AdapterGridButton.GridButtonColumn>();
        // The adapter starts over the empty list and is attached to the grid only once button data
        // arrives.
        adapterGridButton = new AdapterGridButton(getActivity(), arrGridButton);


        getView().findViewById(R.id.btnBanner).setOnClickListener(mClickListener);

        progress = new CustomProgress(getActivity());

        pref = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        listener = new Listener(getActivity());

        // Each NetworkError is bound to the reconnect listener that re-sends its own request.
        networkMe = new NetworkError(getActivity());
        networkMe.setNextReconnectListener(nextMeListener);
        networkIsCharge = new NetworkError(getActivity());
        networkIsCharge.setNextReconnectListener(nextIsChargeListener);
        networkInapp = new NetworkError(getActivity());
        networkInapp.setNextReconnectListener(nextPurchaseStoredProductListener);
        networkShowInappButton = new NetworkError(getActivity());
        networkShowInappButton.setNextReconnectListener(nextShowInappButtonListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty token means the user is not signed in.
        String loginToken = pref.getString(getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");//Token

        String strToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
        // A signed-out user still gets the button query, so the buttons appear. Tapping one then
        // brings up the login prompt in mItemClickListener.
        if("".equals(loginToken)){
            ConnectShowInappButtonData();

            txtChargePoint.setText(Utils.fromHtml(getString(R.string.txt_my_point, "0"))); // 캐시 금액
        }else{
                // When needRecharge does post a stored purchase, asyncResultDataPurchaseInapp
                // calls ConnectMeData at its end, so the balance is still refreshed on that path.
                if(!needRecharge()) { // 충전 필요한 정보가 있는지 체크해서 없을 경우에만 진행함.  있을 경우는 해당 아이템 구매처리를 맞추는 프로세스가 진행된다.
                    ConnectMeData();
                }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns true only when it has just sent a stored purchase. That requires isConnectedCharge
     * to be false and the order ID, SKU and token under the current suffix all to be non-empty.
     * For example, an order ID, SKU and token saved under the ORDER_ID, SKU and TOKEN key names
     * followed by 2 are posted, while any one empty field means nothing is sent.
     */
    private boolean needRecharge(){
        boolean ret = false;

        String orderID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID)+selectedPaymentType, "");
        String sku = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_SKU)+selectedPaymentType, "");
        String token = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN)+selectedPaymentType, "");

        // The stored payload field is not required here, and it is not sent.
        if(isConnectedCharge == false && !"".equals(orderID) && !"".equals(sku) && !"".equals(token)) {
            ConnectPurchaseStoredProduct(orderID, sku, token);
            ret = true;
        }


        // The flag is reset on every call, so the skip lasts for one resume only. The next resume
        // or a retry from nextPurchaseStoredProductListener checks the stored data again.
        isConnectedCharge = false;
        return ret;
    }

    /**
     * Marks the charge screen as entered before starting it, so the resume that follows its return
     * skips the stored-purchase check once.
     */
    private void goPayCharge(int selectType){
        isConnectedCharge = true;

        Intent chrIntent = new Intent(getActivity(), ActivityChargeList.class);
        // Carries the INAPP_TYPE value, for example 2 when the 4000 button was tapped.
        chrIntent.putExtra("SKU_POSITION", selectType);
        startActivity(chrIntent);
    }


    /** 유저 정보 조회 */
    private void ConnectMeData(){
        // A GET request with an empty body. Its result arrives through asyncExecuteMeListener and
        // is parsed in asyncResultData.
        JSONObject jsonObject = new JSONObject();
        asyncMeThread = new AsyncThread(getActivity(), getString(R.string.Function_me), jsonObject, asyncExecuteMeListener, "GET");
        asyncMeThread.execute();
    }

    /** 충전이 가능한 유저인지 조회 */
    private void ConnectIsChargeData(int selectType){
        // Kept in a field so both the reconnect retry (nextIsChargeListener) and the success
        // callback reuse the type chosen on the last tap.
        INT_SelectType = selectType;

        // A GET request with an empty body. Its result arrives through
        // asyncExecuteIsChargeListener and is parsed in asyncResultDataIsCharge.
        JSONObject jsonObject = new JSONObject();
        asyncIsChargeThread = new AsyncThread(getActivity(), getString(R.string.Function_ischarge), jsonObject, asyncExecuteIsChargeListener, "GET");
        asyncIsChargeThread.execute();
    }
    /** 미처리 충전 처리 */
    private void ConnectPurchaseStoredProduct(String strOrderId, String strSku, String strToken){
        // The body carries the stored OrderID, SKU and Token. If building it throws, no request is
        // sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OrderID", strOrderId);
            jsonObject.put("SKU", strSku);
            jsonObject.put("Token", strToken);
            Log.d("purchase", "orderId : " +strOrderId+", sku : " + strSku);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Sent as a POST. The reply is handled by asyncResultDataPurchaseInapp, which clears or
        // keeps the stored fields depending on the outcome.
        asyncPurchaseInappThread = new AsyncThread(getActivity(), getString(R.string.Function_purchase_inapp), jsonObject, asyncExecutePurchaseStoredProductListener, "POST");
        asyncPurchaseInappThread.execute();
    }

    /** 인앱 충전 버튼 조회 */
    private void ConnectShowInappButtonData(){
        // Fetches which charge amounts are enabled. The grid is rebuilt from the reply in
        // asyncResultDataShowInappButton.
        JSONObject jsonObject = new JSONObject();
        asyncShowInappButtonThread = new AsyncThread(getActivity(), getString(R.string.Function_show_charge_button), jsonObject, asyncExecuteShowInappButtonListener, "GET");
        asyncShowInappButtonThread.execute();
    }

    /**
     * Only the banner view is handled here. It opens the in-app web browser with the home URL and
     * title passed as extras.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if((v.getId() == R.id.btnBanner)){


                Intent intent = new Intent(getActivity(), ActivityWebBrowser.class);
                intent.putExtra("URL", getString(R.string.Webview_Home));
                intent.putExtra("Title", getString(R.string.activity_title_home));
                startActivity(intent);
            }
        }
    };

    /**
     * Checks run in a fixed order: sign-in first, then phone authentication, and only then the
     * server's is-charge query. Each failed check shows its own dialog and stops there.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // The token and the authentication flag are re-read on every tap, so a login or
            // authentication done elsewhere takes effect without recreating the fragment.
            String strToken = pref.getString(getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
            String phoneAuth = pref.getString(getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "");

            if("".equals(strToken)){
                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_login), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
                AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(getActivity(), AlertDialog), AlertListener.mOKClickListener(getActivity(), AlertDialog));
                if (!AlertDialog.isShowing()) {
                    AlertDialog.show();
                }
            }else{
                // Only an exact uppercase "Y" passes this check. The is-charge flag, by contrast,
                // is upper-cased before it is compared.
                if (!phoneAuth.equals("Y")) {
                    AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_phone_auth), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
                    AlertDialog.setClickEventListener(AlertListener.mPhoneAuthClickListener(getActivity(), AlertDialog), AlertListener.mOKClickListener(getActivity(), AlertDialog));
                    if (!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }
                } else {
                    // The position indexes arrGridButton, which is in the adapter's order. For
                    // example, if only the 2000 and 8000 buttons are enabled, position 1 maps to
                    // INAPP_TYPE_8000, which is 3.
                    ConnectIsChargeData(arrGridButton.get(position).iType);
                }
            }
        }
    };



    /** 유저 조회 재접속 다이얼로그 */
    onNextDefinitionListener nextMeListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectMeData();
        }
    };
    /** 충전 가능 유저 조회 재접속 다이얼로그 */
    onNextDefinitionListener nextIsChargeListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            // Retries with the type saved on the last tap rather than with a new selection.
            ConnectIsChargeData(INT_SelectType);
        }
    };
    /** 미처리 충전 재접속 다이얼로그 */
    onNextDefinitionListener nextPurchaseStoredProductListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            // Re-reads the stored fields, so nothing is sent if they were cleared in the meantime.
            // Its return value is ignored, so when it sends nothing, user data is not reloaded
            // from here.
            needRecharge();
        }
    };
    /** 인앱 충전 버튼 조회 재접속 다이얼로그 */
    onNextDefinitionListener nextShowInappButtonListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectShowInappButtonData();
        }
    };
    /** 유저 조회 콜백 함수 */
    onAsyncExecuteListener asyncExecuteMeListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            // Each completion listener only forwards to its parser method. The parsers do the null
            // and attachment checks.
            asyncResultData();
        }
    };


    /** 충전 가능 유저 조회 콜백 함수 */
    onAsyncExecuteListener asyncExecuteIsChargeListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataIsCharge();
        }
    };

    /** 미처리 인앱 수동 충전 함수 */
    onAsyncExecuteListener asyncExecutePurchaseStoredProductListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataPurchaseInapp();
        }
    };

    /** 인앱 충전 버튼 조회 함수 */
    onAsyncExecuteListener asyncExecuteShowInappButtonListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataShowInappButton();
        }
    };


    /** 유저 조회 콜백 함수 부분 */
    private void asyncResultData(){
        // Nothing happens when the thread, its data or the fragment's attachment is missing. In
        // those cases no dialog or retry is triggered.
        if(asyncMeThread != null){
            if(asyncMeThread.getThreadData() != null){
                if(isAdded()) {
                    Log.d("nh", "asyncResultData jsonObject : " + asyncMeThread.getThreadData());

                    try {
                        // Both ResponseCode and Data must be present. A missing one throws
                        // JSONException and is treated like a network failure in the catch block.
                        JSONObject jsonObject = new JSONObject(asyncMeThread.getThreadData());

                        int resCode = jsonObject.getInt("ResponseCode");
                        JSONObject jsonObjectData = jsonObject.getJSONObject("Data");

                        // getString throws on any missing field, so a reply without, for example,
                        // Mail goes to the catch block and the reconnect path instead of updating
                        // the balance.
                        if(resCode == 200){
                            String point = jsonObjectData.getString("Point");
                            String countryType = jsonObjectData.getString("CountryType");
                            String externalType = jsonObjectData.getString("ExternalType");
                            String role = jsonObjectData.getString("Role");
                            String userCode = jsonObjectData.getString("UserCode");
                            String isPhoneAuth = jsonObjectData.getString("IsPhoneAuth");
                            String maxiumVoteCount = jsonObjectData.getString("MaxiumVoteCount");
                            String phoneNumber = jsonObjectData.getString("PhoneNumber");
                            String mail = jsonObjectData.getString("Mail");

                            txtChargePoint.setText(Utils.fromHtml(getString(R.string.txt_my_point, point))); // 캐시 금액

                            // For a signed-in user the buttons are loaded only after the user info
                            // succeeds.
                            ConnectShowInappButtonData();
                        }else if(resCode == -1){
                            // -1 goes to networkMe, whose reconnect listener (nextMeListener) sends
                            // the /me request again.
                            networkMe.setNetworkErrorCode(resCode);
                        }else{
                            // For 401 the message comes from Data, and the dialog's first button
                            // leads to login.
                            if(resCode == 401){
                                String message = jsonObjectData.getString("message");

                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
                                AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(getActivity(), AlertDialog), AlertListener.mOKClickListener(getActivity(), AlertDialog));
                                if (!AlertDialog.isShowing()) {
                                    AlertDialog.show();
                                }
                            }else{
                                // Every other code requires both code and message in Data. Without
                                // them the reply falls into the catch block.
                                int code = jsonObjectData.getInt("code");
                                String message = jsonObjectData.getString("message");
                                if(code==-500){
                                    AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
                                    AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                                    if (!AlertDialog.isShowing()) {
                                        AlertDialog.show();
                                    }
                                }else if (code == -410){ // 회원 삭제나 ID 정지당할 경우
                                    // A single-button dialog that dismisses itself and logs the
                                    // user out. It is registered with listener before being shown,
                                    // and the method returns at once.
                                    AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlertDialog.dismiss();
                                            ActivityMyPage.logout(getActivity());
                                        }
                                    });
                                    listener.setCustomAlert(AlertDialog);
                                    if (!AlertDialog.isShowing()) {
                                        AlertDialog.show();
                                    }
                                    return;
                                } else{
                                    // Any other code shows the server's message, converted from
                                    // HTML to plain text, with only an OK action.
                                    AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_ok));
                                    AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                                    if (!AlertDialog.isShowing()) {
                                        AlertDialog.show();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure is sent to the same reconnect path as a -1 response.
                        Log.d("nh", "JSONException : " + e.toString());
                        networkMe.setNetworkErrorCode(-1);
                    }
                }
            }
        }
    }

    /** 충전 가능 유저 조회 콜백 함수 부분 */
    private void asyncResultDataIsCharge(){
        // Uses the same guards as asyncResultData: nothing happens without the thread, its data or
        // attachment to an activity.
        if(asyncIsChargeThread != null){
            if(asyncIsChargeThread.getThreadData() != null){
                if(isAdded()) {
                    Log.d("nh", "asyncResultData2 jsonObject : " + asyncIsChargeThread.getThreadData());

                    try {
                        JSONObject jsonObject = new JSONObject(asyncIsChargeThread.getThreadData());

                        int resCode = jsonObject.getInt("ResponseCode");
                        JSONObject jsonObjectData = jsonObject.getJSONObject("Data");

                        if(resCode == 200){
                            // Both fields are read from the nested Charge object, and a missing
                            // one throws into the catch block.
                            String isCharge = jsonObjectData.getJSONObject("Charge").getString("IsCharge_Android");
                            String isChargeMessage = jsonObjectData.getJSONObject("Charge").getString("IsChargeMessage_Android");

                            // The comparison is case-insensitive because of toUpperCase, so "y"
                            // also allows charging.
                            if(isCharge.toUpperCase().equals("Y")){
                                // Uses the type stored by ConnectIsChargeData, which is the button
                                // tapped last.
                                goPayCharge(INT_SelectType);
                            }else{
                                // When charging is not allowed, the server-supplied message is
                                // shown and no screen is opened.
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(isChargeMessage).toString(), getString(R.string.btn_custom_alert_ok));
                                AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                                if (!AlertDialog.isShowing()) {
                                    AlertDialog.show();
                                }
                            }

                        }else if(resCode == -1){
                            networkIsCharge.setNetworkErrorCode(resCode);
                        }else{
                            // There is no 401 branch here, so a 401 takes the generic branch below
                            // and needs both code and message in Data.
                            int code = jsonObjectData.getInt("code");
                            String message = jsonObjectData.getString("message");

                            if(code==-500){
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
                                AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                                if (!AlertDialog.isShowing()) {
                                    AlertDialog.show();
                                }
                            }else if (code == -410){ // 회원 삭제나 ID 정지당할 경우
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.dismiss();
                                        ActivityMyPage.logout(getActivity());
                                    }
                                });
                                listener.setCustomAlert(AlertDialog);

                                if (!AlertDialog.isShowing()) {
                                    AlertDialog.show();
                                }
                                return;
                            } else{
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_ok));
                                AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                                if (!AlertDialog.isShowing()) {
                                    AlertDialog.show();
                                }
                            }

                        }




                    } catch (JSONException e) {
                        Log.d("nh", "JSONException : " + e.toString());
                        // A parse failure re-sends the is-charge query with the saved type through
                        // nextIsChargeListener.
                        networkIsCharge.setNetworkErrorCode(-1);
                    }
                }
            }
        }
    }

    /** 미처리 인앱 수동 충전 함수 부분 */
    private void asyncResultDataPurchaseInapp(){
        // Handles the reply to the stored-purchase POST. Apart from the -1 and -410 returns, every
        // path ends by reloading user info.
        if(asyncPurchaseInappThread != null){
            if(asyncPurchaseInappThread.getThreadData() != null){
                if(isAdded()) {
                    Log.d("nh", "asyncResultDataPurchaseInapp jsonObject : " + asyncPurchaseInappThread.getThreadData());

                    try {
                        JSONObject jsonObject = new JSONObject(asyncPurchaseInappThread.getThreadData());

                        int resCode = jsonObject.getInt("ResponseCode");
                        JSONObject jsonObjectData = jsonObject.getJSONObject("Data");

                        if(resCode == 200){
                            // On success all four stored fields under the current suffix, the
                            // payload included, are set to empty. The next needRecharge therefore
                            // finds an empty order ID and sends nothing.
                            pref = getContext().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD)+selectedPaymentType, "");
                            editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID)+selectedPaymentType, "");
                            editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_SKU)+selectedPaymentType, "");
                            editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN)+selectedPaymentType, "");
                            editor.apply();



                            // A success reply must also carry code and message in Data. Without
                            // them it goes to the catch block after the fields are already
                            // cleared.
                            int code = jsonObjectData.getInt("code");
                            String message = jsonObjectData.getString("message");

                            // Any dialog still showing is dismissed before the field is
                            // overwritten, so it is not left on screen without a reference.
                            if(AlertDialog != null) {
                                if (AlertDialog.isShowing()) {
                                    AlertDialog.dismiss();
                                }
                            }
                            // The success message is shown as plain text, not HTML-converted, with
                            // listener's OK handler.
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), message, getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }

                        }else if(resCode == -1){
                            // Returns without refreshing user data.
                            // nextPurchaseStoredProductListener retries the purchase through
                            // needRecharge.
                            networkInapp.setNetworkErrorCode(resCode);
                            return;
                        }else{
                            int code = jsonObjectData.getInt("code");
                            String message = jsonObjectData.getString("message");

                            // A showing dialog is closed first here too, because every branch
                            // below may replace the field.
                            if(AlertDialog != null) {
                                if (AlertDialog.isShowing()) {
                                    AlertDialog.dismiss();
                                }
                            }
                            if(code==-500){
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                                listener.setCustomAlert(AlertDialog);
                                if (!AlertDialog.isShowing()) {
                                    AlertDialog.show();
                                }
                            }else if (code == -410){ // 회원 삭제나 ID 정지당할 경우
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.dismiss();
                                        ActivityMyPage.logout(getActivity());
                                    }
                                });
                                listener.setCustomAlert(AlertDialog);

                                if (!AlertDialog.isShowing()) {
                                    AlertDialog.show();
                                }
                                return;
                            } else{
                                Log.e("nh", "code : "+code+", message : "+message);

                                // In this case the stored fields are cleared without showing any
                                // dialog, and user data is reloaded below.
                                if(code == -400 && message != null && message.contains("orderid_exists")){
                                    // 이미 처리된 주문이면 저장된 미처리 충전 정보를 비운다
                                    pref = getContext().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD)+selectedPaymentType, "");
                                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID)+selectedPaymentType, "");
                                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_SKU)+selectedPaymentType, "");
                                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN)+selectedPaymentType, "");
                                    editor.apply();
                                }else {
                                    // Any other rejection keeps the stored fields, so the same
                                    // purchase is posted again on the next resume.
                                    AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                                    listener.setCustomAlert(AlertDialog);
                                    if (!AlertDialog.isShowing()) {
                                        AlertDialog.show();
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // A parse failure brings up the reconnect dialog but still falls through
                        // to the user-info reload below.
                        networkInapp.setNetworkErrorCode(-1);
                    }
                    // Reloading user info here refreshes the balance after the stored purchase is
                    // accepted, rejected or unreadable.
                    ConnectMeData();
                }
            }
        }
    }

    /** 인앱 충전 버튼 조회 함수 부분 */
    private void asyncResultDataShowInappButton(){
        // Uses the same guards as the other parsers: no thread, no data or no attached activity
        // means nothing happens.
        if(asyncShowInappButtonThread != null){
            if(asyncShowInappButtonThread.getThreadData() != null){
                if(isAdded()) {
                    Log.d("nh", "asyncShowInappButtonThread jsonObject : " + asyncShowInappButtonThread.getThreadData());

                    try {
                        JSONObject jsonObject = new JSONObject(asyncShowInappButtonThread.getThreadData());

                        int resCode = jsonObject.getInt("ResponseCode");
                        JSONObject jsonObjectData = jsonObject.getJSONObject("Data");

                        if(resCode == 200){
                            // optString returns an empty string for a missing key, so an absent
                            // flag hides that button. The flags are compared case-insensitively.
                            JSONObject button = jsonObjectData.getJSONObject("Button");

                            // Clearing first stops repeated resumes from adding the same buttons
                            // again. The fixed order 1000, 2000, 4000, 8000 sets each button's
                            // grid position.
                            arrGridButton.clear();
                            String charge1000 = button.optString("Charge_1000_Android");
                            if(charge1000 != null && "Y".equals(charge1000.toUpperCase())) {
                                arrGridButton.add(new AdapterGridButton.GridButtonColumn(INAPP_TYPE_1000, R.mipmap.btn_pay_01));
                            }

                            String charge2000 = button.optString("Charge_2000_Android");
                            if (charge2000 != null && "Y".equals(charge2000.toUpperCase())) {
                                arrGridButton.add(new AdapterGridButton.GridButtonColumn(INAPP_TYPE_2000, R.mipmap.btn_pay_02));
                            }

                            String charge4000 = button.optString("Charge_4000_Android");
                            if (charge4000 != null && "Y".equals(charge4000.toUpperCase())) {
                                arrGridButton.add(new AdapterGridButton.GridButtonColumn(INAPP_TYPE_4000, R.mipmap.btn_pay_03));
                            }

                            String charge8000 = button.optString("Charge_8000_Android");
                            if (charge8000 != null && "Y".equals(charge8000.toUpperCase())) {
                                arrGridButton.add(new AdapterGridButton.GridButtonColumn(INAPP_TYPE_8000, R.mipmap.btn_pay_04));
                            }

                            // The height is computed after the list is filled and before the
                            // adapter is attached, so it matches the new number of buttons.
                            setDynamicGridHeight();

                            // Setting the adapter again makes the grid redraw from the rebuilt
                            // list.
                            gridButton.setAdapter(adapterGridButton);

                        }else if(resCode == -1){
                            // -1 triggers the reconnect dialog, which sends the button query again
                            // through nextShowInappButtonListener.
                            networkShowInappButton.setNetworkErrorCode(resCode);
                        }else{
                            // As in the is-charge parser, there is no 401 branch, and Data must
                            // carry both code and message.
                            int code = jsonObjectData.getInt("code");
                            String message = jsonObjectData.getString("message");

                            if(code==-500){
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
                                AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                                if (!AlertDialog.isShowing()) {
                                    AlertDialog.show();
                                }
                            }else if (code == -410){ // 회원 삭제나 ID 정지당할 경우
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.dismiss();
                                        ActivityMyPage.logout(getActivity());
                                    }
                                });
                                listener.setCustomAlert(AlertDialog);

                                if (!AlertDialog.isShowing()) {
                                    AlertDialog.show();
                                }
                                return;
                            } else{
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_ok));
                                AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                                if (!AlertDialog.isShowing()) {
                                    AlertDialog.show();
                                }
                            }

                        }
                    } catch (JSONException e) {
                        Log.d("nh", "JSONException : " + e.toString());
                        // A parse failure re-sends the button query through the reconnect
                        // listener.
                        networkShowInappButton.setNetworkErrorCode(-1);
                    }
                }
            }
        }
    }

    /**
     * Sets the grid's height so every row shows without scrolling. The height is the item height
     * times the row count, plus 16dp between each pair of rows. For example, 3 items 150px tall on
     * a 2.0 density display give 450 + 32dp×2 = 514px, while a single item gives just 150px.
     */
    private void setDynamicGridHeight(){
        int numColums = 1; // 한줄에 한개 표시
        int gridViewTotalHeight = 0;
        int pxVerticalSpacing = 0;
        // The spacing is in dp and is converted to pixels below.
        int nPaddingHeight = 16;
        // Starts as the item count and is changed only when a partial last row adds one more row.
        int rows = adapterGridButton.getCount();
        // The first item is inflated only to measure it, and the same height is assumed for every
        // row.
        View list_item = adapterGridButton.getView(0, null, gridButton);
        // Measuring with both sizes unspecified gives the item's natural height, which is used as
        // the row height.
        list_item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int totalItemHeight = list_item.getMeasuredHeight();
        gridViewTotalHeight = totalItemHeight; // 한줄만 있는 경우 item 높이 그대로
        if (adapterGridButton.getCount() > numColums) {
            // With one column the remainder is always 0, so rowCount equals the item count and the
            // round-up below never runs.
            int rowCount = (adapterGridButton.getCount() / numColums); // 한줄에 numColums개씩 들어가서 나오는 row수
            int remainder = (adapterGridButton.getCount() % numColums); // row수 계산후 나머지 값
            if (remainder != 0) { // 나머지값이 있는경우
                // 나머지값에 따라 row수를 더해줘야함
                rowCount++;
                rows = rowCount;
            }
            // Total height of the rows before any spacing is added.
            int totalItemHeightRoot = totalItemHeight * rowCount; // item 의 높이를 곱해준다
            // row 사이마다 padding 을 더한다
            if (rows - 1 < 0) { // 예외처리
                pxVerticalSpacing = 0;
            } else {
                // Converts (rows - 1) × 16dp to pixels using the display density. For 3 rows at
                // density 2.0 that is 64px.
                pxVerticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (rows - 1) * nPaddingHeight, getResources().getDisplayMetrics());
            }
            gridViewTotalHeight = totalItemHeightRoot + pxVerticalSpacing; // 최종 높이
        }
        // gridview의 사이즈를 변경해준다
        ViewGroup.LayoutParams params = gridButton.getLayoutParams();

        // Overwrites the layout height so the grid takes exactly the computed size inside its
        // parent.
        params.height = gridViewTotalHeight;
        gridButton.setLayoutParams(params);
    }
}
