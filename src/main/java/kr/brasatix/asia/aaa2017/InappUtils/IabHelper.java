/*
 * Wraps the Play billing service for one app. startSetup binds the service and reports through its
 * listener once it is ready; until then mService is null, so every other call must wait for a
 * successful setup. A purchase spans two calls: launchPurchaseFlow keeps the request code and
 * listener, and handleActivityResult, fed from the activity's onActivityResult, takes them back
 * and reports once. queryInventoryAsync and consumeAsync each run the blocking service call on a
 * new thread and post the listener call to the main looper. dispose unbinds and drops the service
 * and any pending purchase.
 */
package kr.brasatix.asia.aaa2017.InappUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * The app's in-app billing helper: binds the Play billing service (In-app Billing v3), asks which
 * items the user owns, starts a purchase and reads its result, and consumes a purchase. Every
 * purchase the service reports is checked against the app's public key (its data must carry a
 * SHA1withRSA signature made with the matching private key); one that fails the check is refused.
 * Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * The service's success code. 0 is also what getInt returns for a missing RESPONSE_CODE, so an
     * absent code reads as success.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // The helper's own result codes, negative so they never meet the service's.
    public static final int IABHELPER_USER_CANCELLED = -1;
    private static final int IABHELPER_REMOTE_EXCEPTION = -2;
    private static final int IABHELPER_BAD_RESPONSE = -3;
    private static final int IABHELPER_VERIFICATION_FAILED = -4;
    private static final int IABHELPER_SEND_INTENT_FAILED = -5;
    private static final int IABHELPER_BILLING_UNAVAILABLE = -6;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -7;

    /**
     * The billing API version sent with every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Key of the response code in the service's bundles and in the purchase screen's result
     * extras.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        /**
         * Takes the purchase first and the result second, the reverse of the purchase listener.
         */
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Only the application context is kept, so the helper holds no activity beyond the launch
     * call.
     */
    private Context mContext;
    private String mPublicKeyBase64;
    private boolean mDebugLog = false;
    /**
     * Bound to the main looper; the worker threads post their listener calls through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set on connect and cleared on disconnect and dispose; the query, purchase and consume calls
     * need it set.
     */
    private IInAppBillingService mService = null;
    private ServiceConnection mServiceConn = null;

    /**
     * There is one pending purchase at a time: a second launch replaces the first one's request
     * code and listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener = null;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mPublicKeyBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds the billing service and checks that it sells in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            // Service connection callbacks arrive on the main thread, so the setup listener runs
            // there too.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // asInterface gives null for a null binder, and that case is reported as billing
                // unavailable.
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_BILLING_UNAVAILABLE, "Billing service unavailable"));
                    return;
                }
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // The service's own code is passed on: 3 gives a result that describe names
                    // "billing unavailable".
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "In-app billing is not supported"));
                        return;
                    }
                } catch (RemoteException e) {
                    // A failed call to the service ends setup with -2, remote exception.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed during setup"));
                    return;
                }
                logDebug("Setup successful.");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service is dropped; mServiceConn stays so that dispose can still
                // unbind.
                mService = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the intent explicit, which bindService requires for services on
        // Android 5.0 and later.
        intent.setPackage("com.android.vending");
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not unbind a connection that was never bound.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(IABHELPER_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
        }
    }

    /** Unbinds the service; the helper is not used afterwards. */
    public void dispose() {
        // Calling dispose again does nothing here, because the connection is already null.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Asks the service, off the main thread, which items the user owns. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced only by an IabException's result; the
                // inventory stays null on failure.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
                Inventory inventory = null;
                try {
                    inventory = queryInventory();
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    private Inventory queryInventory() throws IabException {
        Inventory inventory = new Inventory();
        // A null token asks for the first page; each later page is asked for with the token the
        // previous page returned, until none comes.
        String continuationToken = null;
        do {
            Bundle owned;
            try {
                owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            } catch (RemoteException e) {
                throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying purchases", e);
            }
            int response = owned.getInt(RESPONSE_CODE);
            // A page with a nonzero code ends the whole query with that code.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error querying owned items");
            }
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Purchases and signatures pair by index, so unequal sizes make the whole answer
            // unusable.
            if (purchases == null || signatures == null || purchases.size() != signatures.size()) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "The owned items' answer lacks its lists");
            }
            for (int i = 0; i < purchases.size(); i++) {
                // An item that fails verification is left out and the rest are kept, so a query
                // can succeed with fewer items than the service listed.
                if (!verifyPurchase(purchases.get(i), signatures.get(i))) {
                    Log.w("nh", "IabHelper: refused an owned item whose signature does not verify: " + purchases.get(i));
                    continue;
                }
                try {
                    // Unreadable JSON ends the query, and the items already added are dropped with
                    // the inventory.
                    inventory.addPurchase(new Purchase(purchases.get(i)));
                } catch (JSONException e) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Could not read an owned item", e);
                }
            }
            // getString gives null when the bundle has no token, which ends the loop.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null && continuationToken.length() > 0);
        logDebug("Owned items queried.");
        return inventory;
    }

    /**
     * Asks the service for the purchase screen of sku and starts it for a result under
     * requestCode; the result must be handed to handleActivityResult. A refused request reaches
     * the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        try {
            logDebug("Buying " + sku);
            // payload goes to the service unchanged with the buy request.
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = buy.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // The listener hears the service's refusal code with no purchase, and nothing is
                // stored.
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Stored before the screen starts so that handleActivityResult can match its result; a
            // refused request above stores nothing.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The empty Intent and zero flags add nothing to the service's own intent.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to start the purchase screen"), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase"), null);
        }
    }

    /**
     * Reads the purchase screen's result. Returns false when requestCode is not the purchase's;
     * otherwise tells the purchase listener and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // false leaves the result to the caller. It is also returned when no purchase is pending,
        // so a result is handled at most once.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any listener call, so every branch below ends the pending purchase.
        mPurchaseListener = null;

        if (resultCode == Activity.RESULT_CANCELED) {
            // Leaving the screen gives RESULT_CANCELED, reported as the helper's -1 rather than
            // the service's 1.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
            return true;
        }
        // Any other result code, or RESULT_OK with no data, is an unknown response.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response"), null);
            return true;
        }
        // A missing response code defaults to success, and the purchase data then decides the
        // outcome.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item"), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "The purchase came without its data or signature"), null);
            return true;
        }
        // Verification comes before parsing, so a purchase is never built from data whose
        // signature failed.
        if (!verifyPurchase(purchaseData, signature)) {
            Log.w("nh", "IabHelper: refused a purchase whose signature does not verify: " + purchaseData);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(purchaseData);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Could not read the purchase"), null);
            return true;
        }
        logDebug("Purchase verified: " + purchase.getSku());
        // Only this path hands a purchase to the listener; every failure above passes null.
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /** Consumes the purchase off the main thread, so its item can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Replaced only when consume throws an IabException.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku());
                try {
                    consume(purchase);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    private void consume(Purchase purchase) throws IabException {
        int response;
        try {
            // The purchase's token, not its sku, names what is consumed.
            response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku(), e);
        }
        // A nonzero code, such as 8 for an item not owned, becomes the exception's result.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error consuming " + purchase.getSku());
        }
        logDebug("Consumed " + purchase.getSku());
    }

    /** True only when signature (base64) is a valid SHA1withRSA signature of data under the app's key. */
    private boolean verifyPurchase(String data, String signature) {
        try {
            // The key is decoded and parsed on every check; a key that does not parse fails the
            // check just as a bad signature does.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKeyBase64, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(data.getBytes(StandardCharsets.UTF_8));
            // Returns false, not an exception, when the signature simply does not match.
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException e) {
            Log.w("nh", "IabHelper: signature check failed: " + e);
            return false;
        } catch (IllegalArgumentException e) {
            Log.w("nh", "IabHelper: signature check failed: " + e);
            return false;
        }
    }

    /** A few words for a result code. */
    static String describe(int response) {
        // Service codes 0 to 8 and the helper's -1 to -7 each have words; any other code, such as
        // 9, gives "unknown".
        switch (response) {
            case BILLING_RESPONSE_RESULT_OK: return "ok";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "user canceled";
            case 2: return "service unavailable";
            case 3: return "billing unavailable";
            case 4: return "item unavailable";
            case 5: return "developer error";
            case 6: return "error";
            case 7: return "item already owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "item not owned";
            case IABHELPER_USER_CANCELLED: return "user cancelled";
            case IABHELPER_REMOTE_EXCEPTION: return "remote exception";
            case IABHELPER_BAD_RESPONSE: return "bad response";
            case IABHELPER_VERIFICATION_FAILED: return "verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "send intent failed";
            case IABHELPER_BILLING_UNAVAILABLE: return "billing unavailable";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "unknown purchase response";
            default: return "unknown";
        }
    }

    private void logDebug(String message) {
        // Debug lines appear only after enableDebugLogging(true); the warnings above are logged
        // regardless.
        if (mDebugLog) {
            Log.d("nh", "IabHelper: " + message);
        }
    }
}
