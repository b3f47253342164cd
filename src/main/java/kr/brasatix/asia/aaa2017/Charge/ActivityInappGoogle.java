/*
 * Runs one Google Play in-app purchase in a dialog-styled activity for the product picked by the
 * SKU_POSITION intent extra, then reports it to the app server. After IabHelper setup,
 * checkStoredProduct either resends a purchase record left in SharedPreferences by an unfinished
 * report or queries the inventory. An owned copy of the product is consumed first; otherwise buy()
 * opens the purchase flow, and a finished purchase is checked against a stored random payload,
 * consumed, saved and POSTed. Preference keys get the SKU position appended, so each product keeps
 * its own payload, order id, sku and token. The isItemInInventory flag decides whether a server
 * acknowledgement leads to another buy() or to finish().
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.vending.billing.IInAppBillingService;

import java.util.UUID;

import kr.brasatix.asia.aaa2017.InappUtils.IabHelper;
import kr.brasatix.asia.aaa2017.InappUtils.IabResult;
import kr.brasatix.asia.aaa2017.InappUtils.Inventory;
import kr.brasatix.asia.aaa2017.InappUtils.Purchase;
import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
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

public class ActivityInappGoogle extends Activity{

    private static final String TAG = "ActivityInappGoogle";

    /**
     * Passed to launchPurchaseFlow; mHelper.handleActivityResult in onActivityResult matches the
     * returning result against it.
     */
    private static final int GOOGLE_INAPP_REQUEST_CODE = 9088;

    private Listener listener;
    /**
     * One NetworkError per server call, so a reconnect reruns the right step:
     * nextPurchaseInappListener resends mPurchase and nextPurchaseStoredProductListener re-reads
     * the stored record.
     */
    private NetworkError networkPurchaseInapp, networkPurchaseStoredProduct;
    private CustomProgress progress;
    private CustomAlertDialog AlertDialog;
    private IInAppBillingService mService;
    private IabHelper mHelper;

    /**
     * True from onCreate until buy() sets it false. While true, the report being sent came from a
     * stored or owned purchase, so after the server answers the user's own purchase still has to
     * start.
     */
    private boolean isItemInInventory;
    /**
     * INT_SKU_POSITION indexes the three parallel SKU resource arrays and is appended to every
     * preference key this class reads or writes.
     */
    private int INT_Result = 0, INT_SKU_POSITION = 0;
    private String STR_Message = null, STR_UserInfoSeq = null;
    private String STR_OrderNumber = null, STR_SKU = null, STR_Token = null;
    private String STR_SKU_Name = null, STR_SKU_Price = null, STR_SKU_Product_ID = null;
    private String[] ArraySKUName = null, ArraySKUPrice = null, ArraySKUProductId = null;

    /**
     * Holds the purchase most recently handed to ConnectPurchaseInapp, so a reconnect can resend
     * it.
     */
    private Purchase mPurchase = null;
    private SharedPreferences pref;

    /**
     * Shared by both server calls; asyncResultDataPurchaseInapp reads the reply of whichever
     * thread was started last.
     */
    private AsyncThread asyncPurchaseInappThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before any content is added to the window, so it stays ahead of the
        // layout steps below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Turns 20dp into pixels. horizontalMargin is a fraction of the screen width, so 60px on a
        // 1080px wide screen gives about 0.056.
        int marginSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        this.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().getAttributes().horizontalMargin = (float) marginSide / getResources().getDisplayMetrics().widthPixels;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

        //넘어온 유저정보 값 가져오기.
        STR_UserInfoSeq = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_SEQ_INFO),"0");
        // A missing extra gives 0, the first product. A position past the end of the arrays throws
        // at the lookups below.
        INT_SKU_POSITION = getIntent().getIntExtra("SKU_POSITION", 0);

        // The three arrays are read as parallel: the same index must name, price and identify the
        // same product in each.
        ArraySKUName = getResources().getStringArray(R.array.arrays_payment_sku_name);
        ArraySKUPrice = getResources().getStringArray(R.array.arrays_payment_sku_price);
        ArraySKUProductId = getResources().getStringArray(R.array.arrays_payment_sku_product_id);

        STR_SKU_Name = ArraySKUName[INT_SKU_POSITION];
        STR_SKU_Price = ArraySKUPrice[INT_SKU_POSITION];
        STR_SKU_Product_ID = ArraySKUProductId[INT_SKU_POSITION];

        Log.d("nh", "sku name : " + STR_SKU_Name + ", sku price : " + STR_SKU_Price + ", sku product id : " + STR_SKU_Product_ID);

        listener = new Listener(this);
        networkPurchaseInapp = new NetworkError(this);
        networkPurchaseInapp.setNextReconnectListener(nextPurchaseInappListener);
        networkPurchaseStoredProduct = new NetworkError(this);
        networkPurchaseStoredProduct.setNextReconnectListener(nextPurchaseStoredProductListener);

        progress = new CustomProgress(this);

        // Starts true so that the recovery paths, a stored report or a consumed owned item, go on
        // to a fresh buy() once the server acknowledges.
        isItemInInventory = true;

        // Key handed to IabHelper for checking the purchase data that Play returns.
        String base64EncodedPublicKey = getString(R.string.base64_encoded_public_key);
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        // Setup is asynchronous. Every later step chains from mIabSetupFinishedListener, so
        // nothing else may use mHelper before it fires.
        mHelper.startSetup(mIabSetupFinishedListener);
    }

    @Override
    public void onDestroy() {
        // Disposing and nulling mHelper makes every callback below return early through its
        // mHelper == null check, so a late billing answer does nothing once the activity is gone.
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    IabHelper.OnIabSetupFinishedListener mIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            Log.d(TAG, "Setup finished.");

            // The error dialog from complain is not cancelable, and its OK button is wired to
            // listener.mFinishClickListener.
            if (!result.isSuccess()) {
                complain(getString(R.string.txt_custom_alert_inapp_problem_setting_inapp_billing, result));
                return;
            }

            // The activity may have been destroyed while setup was running.
            if (mHelper == null) return;

            Log.d(TAG, "Setup successful. Querying inventory.");
            checkStoredProduct();
        }
    };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain(getString(R.string.txt_custom_alert_inapp_failed_query_inventory, result));
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            // Play keeps a consumable in the inventory until it is consumed, and an owned copy
            // blocks buying it again, so a leftover purchase is consumed and reported first.
            Purchase premiumPurchase = inventory.getPurchase(STR_SKU_Product_ID);
            Log.d(TAG, "owned purchase : " + premiumPurchase);
            if(premiumPurchase != null){
                Log.d(TAG, "We have product. Consuming it.");
                // isItemInInventory is still true here, so after the server answers, the
                // acknowledgement dialog starts buy() for the purchase the user asked for.
                mHelper.consumeAsync(inventory.getPurchase(STR_SKU_Product_ID), mConsumeFinishedListener);
                return;
            }

            // Closes the progress view before buy(), which starts it again.
            progress.setEndProgress();
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            buy();
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null) return;

            // A user cancel closes the activity with no message. Any other failure shows an error
            // dialog.
            if (result.isFailure()) {
                progress.setEndProgress();
                if(result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
                    complain(getString(R.string.txt_custom_alert_inapp_error_purchasing, result));
                } else {
                    finish();
                }
                return;
            }
            // Rejects a purchase whose developer payload differs from the UUID buy() stored under
            // this SKU position.
            if (!verifyDeveloperPayload(purchase)) {
                complain(getString(R.string.txt_custom_alert_inapp_error_authenticity_verification_failed));
                progress.setEndProgress();
                return;
            }

            Log.d(TAG, "Purchase successful.");
            Log.d(TAG, "sku : " + STR_SKU_Product_ID + ", receive sku : " + purchase.getSku());
            // Only the requested product is consumed. Any other SKU is left unconsumed and
            // reported as an error.
            if (purchase.getSku().equals(STR_SKU_Product_ID)) {
                Log.d(TAG, "Purchase is product. Starting product consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else {
                complain(getString(R.string.txt_custom_alert_different_product_id));
                progress.setEndProgress();
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;

            // ITEM_NOT_OWNED counts as done, since the item is no longer held. The purchase is
            // still reported so the server can record it.
            if (result.isSuccess() || result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) {
                ConnectPurchaseInapp(purchase);
            } else {
                complain(getString(R.string.txt_custom_alert_inapp_error_while_consuming, result));
            }

            // Runs whatever the consume result, because the server report runs on its own thread.
            progress.setEndProgress();
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Starts a new purchase of STR_SKU_Product_ID. The random UUID is stored under the payload key
     * for this position before the flow launches, so verifyDeveloperPayload can compare the
     * payload Play returns. apply() updates the in-memory preferences at once, so the read-back in
     * the same process sees it. Clearing isItemInInventory makes the later server acknowledgement
     * finish the activity.
     */
    public void buy() {
        Log.d(TAG, "Buy.");
        progress.setStartProgress();
        Log.d(TAG, "Launching purchase flow for product.");

        String payload = UUID.randomUUID().toString();
        isItemInInventory = false;

        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + INT_SKU_POSITION, payload);
        editor.apply();

        mHelper.launchPurchaseFlow(this, STR_SKU_Product_ID, GOOGLE_INAPP_REQUEST_CODE, mPurchaseFinishedListener, payload);
    }

    /**
     * Compares the purchase's payload with the one saved by buy() for the same SKU position, so
     * the check fails if preferences were cleared or the position changed in between.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);
        String localPayload = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + INT_SKU_POSITION,"");
        Log.d(TAG, "verifyDeveloperPayload - stored payload : " + localPayload + ", own payload: " + payload);
        return localPayload.equals(payload);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        // handleActivityResult returns true when the result belongs to its purchase flow and it
        // has passed it on to mPurchaseFinishedListener.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Logs the message and shows it through alert with an error prefix.
     */
    public void complain(String message) {
        Log.e(TAG, "**** Pay Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Builds a non-cancelable dialog whose only button runs listener.mFinishClickListener and
     * registers it with listener.
     */
    public void alert(String message) {
        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title),
                message, getString(R.string.btn_custom_alert_ok), listener.mFinishClickListener);
        AlertDialog.setCancelable(false);
        listener.setCustomAlert(AlertDialog);

        if (!AlertDialog.isShowing()) {
            AlertDialog.show();
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------
    private void checkStoredProduct() {
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

        String orderId = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + INT_SKU_POSITION,"");
        String sku = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_SKU) + INT_SKU_POSITION,"");
        String token = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + INT_SKU_POSITION,"");

        Log.d(TAG, "checkStoredProduct - orderId : " + orderId + ", sku : " + ", token : " + token);

        if("".equals(orderId)) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } else {
            ConnectPurchaseStoredProduct(orderId, sku, token);
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------
    private void ConnectPurchaseInapp(Purchase purchase) {

        mPurchase = purchase;

        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        String payload = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + INT_SKU_POSITION,"");
        JSONObject params = new JSONObject();
        try {
            // Example: order id null or empty with stored payload P gives P, and that value is
            // both sent and saved under the order id key.
            payload = (mPurchase.getOrderId() == null || "".equals(mPurchase.getOrderId())) ? payload : mPurchase.getOrderId();
            Log.d("purchase", "orderId : " + payload + ", sku : " + mPurchase.getSku() + ", token : " + mPurchase.getToken());
            params.put("orderID", payload);
            params.put("sKU", mPurchase.getSku());
            params.put("token", mPurchase.getToken());

            editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + INT_SKU_POSITION, payload);
            editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_SKU) + INT_SKU_POSITION, mPurchase.getSku());
            editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + INT_SKU_POSITION, mPurchase.getToken());

            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The reply is read later by asyncExecutePurchaseInappListener through the shared thread
        // field.
        asyncPurchaseInappThread = new AsyncThread(this, getString(R.string.Function_purchase_inapp), params, asyncExecutePurchaseInappListener, "POST");
        asyncPurchaseInappThread.execute();
    }

    /**
     * Both completion listeners feed the same parser and differ only in the NetworkError they pass
     * in, which decides what a reconnect repeats.
     */
    onAsyncExecuteListener asyncExecutePurchaseInappListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataPurchaseInapp(networkPurchaseInapp);
        }
    };

    /**
     * Reconnect after a network error resends the purchase kept in mPurchase.
     */
    onNextDefinitionListener nextPurchaseInappListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectPurchaseInapp(mPurchase);
        }
    };

    // ------------------------------------------------------------------------------------------------------------------------------
    private void ConnectPurchaseStoredProduct(String orderId, String sku, String token) {

        JSONObject params = new JSONObject();
        try {
            params.put("OrderID", orderId);
            params.put("SKU", sku);
            params.put("Token", token);

            Log.d("purchase", "orderId : " + orderId + ", sku : " + sku + ", token : " + token);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        asyncPurchaseInappThread = new AsyncThread(this, getString(R.string.Function_purchase_inapp), params, asyncExecutePurchaseStoredProductListener, "POST");
        asyncPurchaseInappThread.execute();
    }

    onAsyncExecuteListener asyncExecutePurchaseStoredProductListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataPurchaseInapp(networkPurchaseStoredProduct);
        }
    };

    /**
     * Reconnect reruns checkStoredProduct, which re-reads the record and may find it cleared.
     */
    onNextDefinitionListener nextPurchaseStoredProductListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            checkStoredProduct();
        }
    };

    // ------------------------------------------------------------------------------------------------------------------------------
    private void asyncResultDataPurchaseInapp(NetworkError networkError) {

        // Nothing happens if no request thread was ever created.
        if (asyncPurchaseInappThread != null) {

            Log.d("nh", "asyncResultData jsonObject : " + asyncPurchaseInappThread.getThreadData());

            JSONObject obj;
            int ResponseCode;
            try {
                obj = new JSONObject(asyncPurchaseInappThread.getThreadData());
                ResponseCode = obj.getInt("ResponseCode");
                JSONObject res = obj.getJSONObject("Data");

                // On 200, the four keys for this position are cleared so the report is not resent.
                // The server message is then shown, and OK either starts buy() or finishes,
                // according to isItemInInventory.
                if (ResponseCode == 200) {

                    pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + INT_SKU_POSITION,"");
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + INT_SKU_POSITION,"");
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_SKU) + INT_SKU_POSITION,"");
                    editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + INT_SKU_POSITION,"");

                    editor.apply();

                    // Alert창
                    int code = res.getInt("code");
                    String message;
                    message = res.getString("message");

                    AlertDialog = new CustomAlertDialog(ActivityInappGoogle.this,
                            getString(R.string.txt_custom_alert_title),
                            message, getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.dismiss();
                            if(isItemInInventory)
                                buy();
                            else {
                                finish();
                            }
                        }
                    });
                    listener.setCustomAlert(AlertDialog);

                    if (!AlertDialog.isShowing())
                        AlertDialog.show();


                }else {
                    // -1 stands for a failed connection and goes to this call's NetworkError,
                    // whose reconnect listener was set in onCreate.
                    if (ResponseCode == -1) {
                        networkError.setNetworkErrorCode(ResponseCode);
                    } else {

                        int code = res.getInt("code");
                        String message;
                        message = res.getString("message");

                        // -500 shows a fixed resource message instead of the server text, and OK
                        // runs the finishing listener.
                        if(code == -500) {
                            AlertDialog = new CustomAlertDialog(ActivityInappGoogle.this,
                                    getString(R.string.txt_custom_alert_title),
                                    getString(R.string.txt_custom_alert_contents_exception_error2),
                                    getString(R.string.btn_custom_alert_ok),
                                    listener.mFinishClickListener);
                            listener.setCustomAlert(AlertDialog);

                            if (!AlertDialog.isShowing())
                                AlertDialog.show();

                        } else if(code == -410) {
                            AlertDialog = new CustomAlertDialog(ActivityInappGoogle.this,
                                    getString(R.string.txt_custom_alert_title),
                                    Utils.fromHtml(message).toString(),
                                    getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertDialog.dismiss();
                                    ActivityMyPage.logout(ActivityInappGoogle.this);
                                    finish();
                                }
                            });
                            listener.setCustomAlert(AlertDialog);

                            if (!AlertDialog.isShowing())
                                AlertDialog.show();

                        } else {

                            Log.e("nh", "code : " + code + ", message : " + message);

                            // The order was already registered on the server: clear the stored purchase
                            if(code == -400 && message != null && message.contains("orderid_exists")) {

                                pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();

                                editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + INT_SKU_POSITION,"");
                                editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + INT_SKU_POSITION,"");
                                editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_SKU) + INT_SKU_POSITION,"");
                                editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + INT_SKU_POSITION,"");

                                editor.apply();

                                if(isItemInInventory)
                                    buy();
                                else {
                                    finish();
                                }


                            } else {

                                // Any other error code shows the server message with HTML removed.
                                // The stored record is kept, so the next start resends it.
                                AlertDialog = new CustomAlertDialog(ActivityInappGoogle.this,
                                        getString(R.string.txt_custom_alert_title),
                                        Utils.fromHtml(message).toString(),
                                        getString(R.string.btn_custom_alert_ok),
                                        listener.mFinishClickListener);
                                listener.setCustomAlert(AlertDialog);

                                if (!AlertDialog.isShowing())
                                    AlertDialog.show();
                            }

                        }

                    }
                }

            } catch (JSONException e) {
                // A reply that cannot be parsed is treated like a failed connection and goes to
                // the same NetworkError handling as -1.
                networkError.setNetworkErrorCode(-1);
            }
        }
    }


}
