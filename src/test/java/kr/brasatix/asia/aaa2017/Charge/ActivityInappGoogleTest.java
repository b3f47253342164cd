/*
 * Runs the Google purchase screen under Robolectric, with StubServer started once for the class
 * and every test logging in through the prefs first. The first test walks the whole route: paid
 * page, then payment list, then ActivityInappGoogle. With no PaidBillingService bound, the
 * purchase is answered as user-cancelled, so it checks the alert, that the screen finishes, and
 * that no points or order id remain. The other two bind PaidBillingService. One checks that the
 * signature check refuses an answer that another IabHelper accepts under the service's own key.
 * The other calls the screen's finish listener directly to reach its payload and SKU checks.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import kr.brasatix.asia.aaa2017.InappUtils.IabHelper;
import kr.brasatix.asia.aaa2017.InappUtils.IabResult;
import kr.brasatix.asia.aaa2017.InappUtils.Purchase;
import kr.brasatix.asia.aaa2017.MainLaunch;
import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.bindBillingService;
import static kr.brasatix.asia.aaa2017.TestSupport.clickOk;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.string;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.logIn;
import static kr.brasatix.asia.aaa2017.TestSupport.message;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.nextAlert;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.openPaidPage;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.points;
import static kr.brasatix.asia.aaa2017.TestSupport.prefs;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.tapPack;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static kr.brasatix.asia.aaa2017.MainLaunch.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google in-app purchase: from the paid page against the unpaid billing stand-in, and the checks a purchase must pass. */
@RunWith(RobolectricTestRunner.class)
public class ActivityInappGoogleTest {
    /**
     * Product id used for pack position 1 throughout these tests.
     */
    private static final String SKU_2000 = "point_2000";

    @BeforeClass
    public static void server() throws Exception {
        // The returned server is not kept, because this class reads balances and prefs only
        // through the shared helpers.
        StubServer.start();
    }

    @Test
    public void answeredUnpaidItShowsTheMessageAndClosesWithoutCredit() throws Exception {
        logIn();
        // Read before the page opens, so the final comparison covers any credit made at any step.
        int before = points();
        FragmentChargePay page = openPaidPage(MainLaunch.start());
        tapPack(page, 1);
        // Only peeks, without taking the intent, so that nextStarted below still gets the list's
        // intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityChargeList list = Robolectric.buildActivity(ActivityChargeList.class, nextStarted()).setup().get();
        ListView methods = list.findViewById(R.id.listCustomAlert);
        // Row 0 is the first payment method; FragmentChargePayTest shows the list starting with
        // the Google in-app row.
        methods.performItemClick(null, 0, 0);
        Intent started = nextStarted();
        assertEquals(ActivityInappGoogle.class.getName(), started.getComponent().getClassName());
        // Every pack is on here, so grid position 1 and SKU_POSITION 1 agree;
        // FragmentChargePayTest shows them differing when a pack is hidden.
        assertEquals(1, started.getIntExtra("SKU_POSITION", -1));

        // Setup and the inventory go through; the stand-in refuses the purchase.
        ActivityInappGoogle google = Robolectric.buildActivity(ActivityInappGoogle.class, started).setup().get();
        // Null asks for the first alert; later calls pass the previous alert to get the one after
        // it.
        Dialog alert = nextAlert(null);
        assertEquals("Error: Error purchasing: Unable to buy item (response 1: user canceled)", message(alert));
        clickOk(alert);
        assertTrue(google.isFinishing());
        assertEquals(before, points());
        // Order ids are kept per slot under the pref key followed by the slot number, so "1" here;
        // the empty default means nothing was stored.
        assertEquals("", prefs().getString(string(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + 1, ""));
    }

    @Test
    public void aPurchaseNotSignedWithTheAppsKeyIsRefusedOwnedOrBought() throws Exception {
        PaidBillingService paid = new PaidBillingService();
        // Set before binding, so the inventory query made during setup reports this owned item.
        paid.owned = PaidBillingService.purchase("GPA.owned", SKU_2000, "old", "token-owned");
        bindBillingService(paid);
        logIn();
        int before = points();
        // Built straight from an intent, skipping the page and list; only SKU_POSITION matters to
        // the screen.
        ActivityInappGoogle google = Robolectric.buildActivity(ActivityInappGoogle.class, new Intent().putExtra("SKU_POSITION", 1)).setup().get();

        // The owned item's signature does not verify, so it is not consumed and the purchase screen opens.
        waitFor(() -> shadowOf(google).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest buy = shadowOf(google).getLastIntentSenderRequest();
        // The screen saves the payload for slot 1 before it launches the purchase. Signing with
        // that same payload leaves the signature as the only thing wrong.
        String payload = prefs().getString(string(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + 1, "");
        String data = PaidBillingService.purchase("GPA.signed-by-test-key", SKU_2000, payload, "token-1");
        // The request code comes from the recorded request, so the screen's helper treats the
        // result as its own flow.
        google.onActivityResult(buy.requestCode, Activity.RESULT_OK, paid.paidResult(data));

        Dialog alert = nextAlert(null);
        assertEquals("Error: Error purchasing: Signature verification failed (response -4: verification failed)", message(alert));
        // Neither the owned item nor the refused purchase was consumed.
        assertTrue(paid.consumedTokens.isEmpty());
        assertEquals(before, points());

        // The same answer passes under the key that signed it: the check verifies, it does not refuse all.
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), paid.publicKey());
        final AtomicReference<Purchase> bought = new AtomicReference<Purchase>();
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
            }
        });
        waitFor(() -> true);
        // Request code 7 is arbitrary, but handleActivityResult below must get the same value.
        helper.launchPurchaseFlow(google, SKU_2000, 7, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                bought.set(purchase);
            }
        }, payload);
        // True means the helper took request code 7 as its pending flow and handled the result.
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, paid.paidResult(data)));
        assertEquals("GPA.signed-by-test-key", bought.get().getOrderId());
    }

    @Test
    public void aPurchaseWithAnotherPayloadOrAnotherSkuIsRefused() throws Exception {
        // No owned item is set this time, so setup goes straight on to the purchase flow.
        PaidBillingService paid = new PaidBillingService();
        bindBillingService(paid);
        logIn();
        ActivityInappGoogle google = Robolectric.buildActivity(ActivityInappGoogle.class, new Intent().putExtra("SKU_POSITION", 1)).setup().get();
        // Once the purchase screen has been launched, the slot-1 payload is in the prefs.
        waitFor(() -> shadowOf(google).getLastIntentSenderRequest() != null);
        String payload = prefs().getString(string(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + 1, "");

        // Purchases as they would come out of the signature check, which none can pass under the
        // placeholder key: the screen's own checks still refuse them.
        IabResult success = new IabResult(0, "Success");
        // The listener field is called directly, so the purchase skips the signature check. The
        // SKU is correct and only the payload differs.
        google.mPurchaseFinishedListener.onIabPurchaseFinished(success, new Purchase(PaidBillingService.purchase("GPA.2", SKU_2000, "another-payload", "token-2")));
        Dialog payloadAlert = nextAlert(null);
        assertEquals("Error: " + google.getString(R.string.txt_custom_alert_inapp_error_authenticity_verification_failed), message(payloadAlert));

        // Now the payload is correct and only the SKU differs; the earlier alert is passed so that
        // only the next one is returned.
        google.mPurchaseFinishedListener.onIabPurchaseFinished(success, new Purchase(PaidBillingService.purchase("GPA.3", "point_8000", payload, "token-3")));
        Dialog skuAlert = nextAlert(payloadAlert);
        assertEquals("Error: " + google.getString(R.string.txt_custom_alert_different_product_id), message(skuAlert));

        assertTrue(paid.consumedTokens.isEmpty());
        // The null default separates "never written" from the "" that a cleared slot holds in
        // FragmentChargePayTest.
        assertNull(prefs().getString(string(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + 1, null));
    }
}
