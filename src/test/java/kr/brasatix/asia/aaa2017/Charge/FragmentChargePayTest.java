package kr.brasatix.asia.aaa2017.Charge;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.clickOk;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.key;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.login;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.message;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.nextAlert;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.points;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.prefs;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Charge tab's paid page: points, packs, gates, the payment list, and a stored purchase sent again. */
@RunWith(RobolectricTestRunner.class)
public class FragmentChargePayTest {
    private static final String[] BUTTON_KEYS = {"Charge_1000_Android", "Charge_2000_Android", "Charge_4000_Android", "Charge_8000_Android"};
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    /** The paid page, shown and resumed, once its pack buttons are there. */
    private static ActivityController<FragmentActivity> openPaidPage() throws Exception {
        final ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentChargePay.newInstance(1)).commitNow();
        waitFor(() -> grid(host).getAdapter() != null);
        return host;
    }

    private static GridView grid(ActivityController<FragmentActivity> host) {
        return host.get().findViewById(R.id.gridButton);
    }

    private static String pointText(ActivityController<FragmentActivity> host) {
        return ((TextView) host.get().findViewById(R.id.txtChargePoint)).getText().toString();
    }

    /** The pack types (0 to 3) the server switches on, in order. */
    private static List<Integer> packsOn() {
        List<Integer> on = new ArrayList<Integer>();
        for (int type = 0; type < BUTTON_KEYS.length; type++) {
            if ("Y".equalsIgnoreCase(server.settings().get(BUTTON_KEYS[type]).getAsString())) {
                on.add(type);
            }
        }
        return on;
    }

    private static void tapPack(ActivityController<FragmentActivity> host, int position) {
        GridView grid = grid(host);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void showsMyPointsAndThePacksOnAndOpensThePaymentListForThePack() throws Exception {
        login();
        ActivityController<FragmentActivity> host = openPaidPage();
        waitFor(() -> pointText(host).contains(String.valueOf(points())));
        assertEquals("My points " + points() + " P", pointText(host));

        ListAdapter packs = grid(host).getAdapter();
        List<Integer> shown = new ArrayList<Integer>();
        for (int i = 0; i < packs.getCount(); i++) {
            shown.add(((AdapterGridButton.GridButtonColumn) packs.getItem(i)).iType);
        }
        assertEquals(packsOn(), shown);

        int last = shown.size() - 1;
        tapPack(host, last);
        waitFor(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ActivityChargeList.class.getName(), started.getComponent().getClassName());
        assertEquals((int) shown.get(last), started.getIntExtra("SKU_POSITION", -1));

        ActivityChargeList list = Robolectric.buildActivity(ActivityChargeList.class, started).setup().get();
        ListView methods = list.findViewById(R.id.listCustomAlert);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            labels.add(((AdapterChargeList.ChargeListColumn) methods.getAdapter().getItem(i)).STR_Payment_Name);
        }
        assertEquals(Arrays.asList("\u25cf Google-Inapp", "\u25cf Culture", "\u25cf Paypal"), labels);
    }

    @Test
    public void aPackAsksToLogInThenToVerifyThePhoneAndShowsTheServersMessageWhenChargingIsOff() throws Exception {
        ActivityController<FragmentActivity> host = openPaidPage();
        assertEquals("My points 0 P", pointText(host));
        tapPack(host, 0);
        Dialog loginAlert = nextAlert(null);
        assertEquals(host.get().getString(R.string.txt_custom_alert_login), message(loginAlert));
        loginAlert.dismiss();

        login();
        prefs().edit().putString(key(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "N").commit();
        tapPack(host, 0);
        Dialog phoneAlert = nextAlert(loginAlert);
        assertEquals(host.get().getString(R.string.txt_custom_alert_phone_auth), message(phoneAlert));
        phoneAlert.dismiss();

        prefs().edit().putString(key(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "Y").commit();
        JsonObject settings = server.settings();
        settings.addProperty("IsCharge_Android", "N");
        try {
            tapPack(host, 0);
            Dialog offAlert = nextAlert(phoneAlert);
            assertEquals(settings.get("IsChargeMessage_Android").getAsString(), message(offAlert));
        } finally {
            settings.addProperty("IsCharge_Android", "Y");
        }
        assertEquals(null, shadowOf(host.get()).getNextStartedActivity());
    }

    @Test
    public void aStoredPurchaseIsSentAgainOnResumeAndCreditedOnce() throws Exception {
        login();
        // A Google purchase of the 4000 pack (slot 2) that was consumed but never reached the server.
        prefs().edit()
                .putString(key(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + 2, "GPA.stored-1")
                .putString(key(R.string.SHARED_PREFERENCES_SETTING_SKU) + 2, "point_4000")
                .putString(key(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + 2, "token-stored-1")
                .commit();
        final int before = points();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentChargePay.newInstance(1)).commitNow();

        Dialog done = nextAlert(null);
        assertEquals("400 points were added. You have " + (before + 400) + " points.", message(done));
        assertEquals(before + 400, points());
        assertEquals("", prefs().getString(key(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + 2, null));
        clickOk(done);
        waitFor(() -> pointText(host).equals("My points " + (before + 400) + " P"));

        // Stored once more (say, the reply was lost): the server knows the order, so the page drops it.
        prefs().edit()
                .putString(key(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + 2, "GPA.stored-1")
                .putString(key(R.string.SHARED_PREFERENCES_SETTING_SKU) + 2, "point_4000")
                .putString(key(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + 2, "token-stored-1")
                .commit();
        host.pause().resume();
        waitFor(() -> "".equals(prefs().getString(key(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + 2, null)));
        assertEquals(before + 400, points());
    }
}
