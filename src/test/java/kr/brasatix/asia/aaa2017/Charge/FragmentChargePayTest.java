/*
 * Tests the Charge tab's paid page against StubServer: the balance and the packs the server's
 * settings switch on, the payment list with its login gate, the login, phone and charging-off
 * gates, and a stored purchase that is sent again on resume. Server settings changed by a test are
 * set back in a finally block, because the server is shared by every test in the class. Before
 * each test, AlertListener's static alert is cleared by reflection so that each test starts like a
 * new process. The purchase helper writes one Google order into slot 2 of the per-slot prefs. The
 * page sends it on resume, and its pref is then cleared to "".
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.MainLaunch;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Setting.ActivityLogin;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.TestSupport.clickOk;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.grid;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.string;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.logIn;
import static kr.brasatix.asia.aaa2017.TestSupport.message;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.nextAlert;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.openPaidPage;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.pointText;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.points;
import static kr.brasatix.asia.aaa2017.TestSupport.prefs;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.tapPack;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static kr.brasatix.asia.aaa2017.MainLaunch.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Charge tab's paid page: points, packs, gates, the payment list, and a stored purchase sent again. */
@RunWith(RobolectricTestRunner.class)
public class FragmentChargePayTest {
    /**
     * Kept so tests can change its settings and read them back.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    @Before
    public void freshProcess() throws Exception {
        // Each test stands for a new app process: AlertListener's static alert of an earlier test
        // (whose window is gone) must not be dismissed by this test's first alert.
        Field alert = AlertListener.class.getDeclaredField("alertDialog");
        // The field is private and static, so it is made accessible and set with a null target.
        alert.setAccessible(true);
        // Without this, the first alert of this test would dismiss an alert left by an earlier
        // test.
        alert.set(null, null);
    }

    /**
     * Slot keys are the pref key followed by the slot number, here "2".
     */
    private static void storePurchaseInSlot2() {
        // A Google purchase of the 4000 pack (slot 2) that was consumed but never reached the server.
        prefs().edit()
                .putString(string(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + 2, "GPA.stored-1")
                .putString(string(R.string.SHARED_PREFERENCES_SETTING_SKU) + 2, "point_4000")
                .putString(string(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + 2, "token-stored-1")
                .commit();
    }

    @Test
    public void showsMyPointsAndThePacksOnAndOpensThePaymentListForThePackWhichAsksToLogInWithoutTheMail() throws Exception {
        logIn();
        // Switched off before the page loads its packs. The finally block turns it back on even if
        // opening fails.
        server.settings().addProperty("Charge_2000_Android", "N");
        FragmentChargePay page;
        try {
            page = openPaidPage(MainLaunch.start());
        } finally {
            server.settings().addProperty("Charge_2000_Android", "Y");
        }
        final FragmentChargePay paid = page;
        waitFor(() -> pointText(paid).equals("My points " + points() + " P"));

        ListAdapter packs = grid(page).getAdapter();
        List<Integer> shown = new ArrayList<Integer>();
        for (int i = 0; i < packs.getCount(); i++) {
            shown.add(((AdapterGridButton.GridButtonColumn) packs.getItem(i)).iType);
        }
        // Types 0, 2 and 3 remain, so the 2000 pack, switched off above, is the missing type 1.
        assertEquals(Arrays.asList(0, 2, 3), shown);

        // Grid position 1 now holds type 2, so the list receives SKU_POSITION 2.
        tapPack(page, 1);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = nextStarted();
        assertEquals(ActivityChargeList.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("SKU_POSITION", -1));

        ActivityChargeList list = Robolectric.buildActivity(ActivityChargeList.class, started).setup().get();
        ListView methods = list.findViewById(R.id.listCustomAlert);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            labels.add(((AdapterChargeList.ChargeListColumn) methods.getAdapter().getItem(i)).STR_Payment_Name);
        }
        // Three methods, in this order, each with the bullet prefix.
        assertEquals(Arrays.asList("\u25cf Google-Inapp", "\u25cf Culture", "\u25cf Paypal"), labels);

        // Without the stored e-mail a row asks to log in, and OK opens the login and closes the list.
        prefs().edit().remove(string(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS)).commit();
        // Row 1 is clicked after the email was removed from the prefs.
        methods.performItemClick(null, 1, 1);
        Dialog loginAlert = nextAlert(null);
        assertEquals(list.getString(R.string.txt_custom_alert_contents_login_info_null), message(loginAlert));
        clickOk(loginAlert);
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void aPackAsksToLogInThenToVerifyThePhoneAndShowsTheServersMessageWhenChargingIsOff() throws Exception {
        // No logIn here, so the balance shows 0 and the first tap meets the login gate.
        FragmentChargePay page = openPaidPage(MainLaunch.start());
        assertEquals("My points 0 P", pointText(page));
        tapPack(page, 0);
        Dialog loginAlert = nextAlert(null);
        assertEquals(page.getString(R.string.txt_custom_alert_login), message(loginAlert));
        // Dismissed rather than answered, so no login screen is started.
        loginAlert.dismiss();

        logIn();
        prefs().edit().putString(string(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "N").commit();
        tapPack(page, 0);
        // The earlier alert is passed so that only a newer one is returned.
        Dialog phoneAlert = nextAlert(loginAlert);
        assertEquals(page.getString(R.string.txt_custom_alert_phone_auth), message(phoneAlert));
        phoneAlert.dismiss();

        prefs().edit().putString(string(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "Y").commit();
        JsonObject settings = server.settings();
        // With charging off, the alert shows the server's own message from its settings.
        settings.addProperty("IsCharge_Android", "N");
        try {
            tapPack(page, 0);
            Dialog offAlert = nextAlert(phoneAlert);
            assertEquals(settings.get("IsChargeMessage_Android").getAsString(), message(offAlert));
        } finally {
            settings.addProperty("IsCharge_Android", "Y");
        }
        // None of the three taps started a screen.
        assertNull(nextStarted());
    }

    @Test
    public void aStoredPurchaseIsSentAgainOnResumeAndCreditedOnce() throws Exception {
        logIn();
        // Stored before the app starts, so the page's first resume finds it.
        storePurchaseInSlot2();
        final int before = points();
        MainLaunch start = MainLaunch.start();
        FragmentChargePay page = openPaidPage(start);

        Dialog done = nextAlert(null);
        // The point_4000 order adds 400. For example, a balance of 1000 becomes 1400, and the
        // alert reports that total.
        assertEquals("400 points were added. You have " + (before + 400) + " points.", message(done));
        assertEquals(before + 400, points());
        // The slot is cleared to "" rather than removed, so the null default is not returned.
        assertEquals("", prefs().getString(string(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + 2, null));
        clickOk(done);
        waitFor(() -> pointText(page).equals("My points " + (before + 400) + " P"));

        // Stored once more (say, the reply was lost): the server knows the order, so the page drops it.
        storePurchaseInSlot2();
        // Pausing and resuming makes the page send the stored order again. The server already has
        // it, so no second credit is made, and the slot is still cleared.
        start.controller.pause().resume();
        waitFor(() -> "".equals(prefs().getString(string(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + 2, null)));
        assertEquals(before + 400, points());
    }
}
