/*
 * Opens the Charge tab's free page through ChargeTab and checks what its buttons do, comparing
 * against the seed user and settings that StubServer holds rather than fixed numbers. It covers
 * the balance line and button count, the banner, the gates, the bonus offerwall, the mission and
 * fan point screens, the Chinese simple list with and without permissions, and the in-app paid
 * screen. Started screens are read from the page activity's queue of started intents and then
 * built with Robolectric. Two tests change the default Locale, so it is saved per test instance
 * and restored after each test.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import kr.brasatix.asia.aaa2017.ActivityWebBrowser;
import kr.brasatix.asia.aaa2017.Event.ActivityWebEvent;
import kr.brasatix.asia.aaa2017.MainActivity;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Setting.ActivityWeb;
import stub.server.Backend;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.answer;
import static kr.brasatix.asia.aaa2017.TestSupport.dialogMessage;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.grid;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.logIn;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.open;
import static kr.brasatix.asia.aaa2017.TestSupport.prefs;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.string;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.tap;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Charge tab's free page and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChargeFreeTest {
    /**
     * Kept static so that tests can read its seed data and settings.
     */
    private static StubServer server;
    /**
     * JUnit builds a new instance for each test, so this captures the default Locale from before
     * that test changed it.
     */
    private final Locale locale = Locale.getDefault();

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static Intent next(FragmentChargeFree page) {
        // Takes the intent off the queue, so a second call returns the next one, or null when none
        // is left; the gate test relies on the null.
        return shadowOf(page.getActivity()).getNextStartedActivity();
    }

    @Test
    public void pageShowsMyPointsAndTheButtonsTheServerSwitchesOn() throws Exception {
        logIn();
        FragmentChargeFree page = open();

        // The balance comes from the server's record of the seed user, so the test holds for
        // whatever the seed holds.
        int point = Backend.userByMail(server, "fan@example.com").get("Point").getAsInt();
        assertEquals("My points " + point + " P", ChargeTab.text(page.getActivity(), R.id.txtChargePoint));
        JsonObject settings = server.settings();
        int on = 0;
        // Each type has a setting with an _Android suffix, and each "Y" adds one button. For
        // example, if five of the seven are "Y", the grid has five items.
        for (String type : new String[]{"Simple", "Special", "Attendance", "Mission", "Bonus", "InApp", "Fanpoint"}) {
            on += "Y".equals(settings.get(type + "_Android").getAsString()) ? 1 : 0;
        }
        assertEquals(on, grid(page).getAdapter().getCount());

        page.getView().findViewById(R.id.btnBanner).performClick();
        Intent banner = next(page);
        assertEquals(ActivityWebBrowser.class.getName(), banner.getComponent().getClassName());
        assertEquals(string(R.string.Webview_Home), banner.getStringExtra("URL"));
    }

    @Test
    public void gatesAskToLogInThenForAUserCodeWhoseOkOpensTheSettingTabThenForThePhone() throws Exception {
        // logIn has not run, so the first gate met is the login one.
        FragmentChargeFree page = open();
        tap(page, R.mipmap.btn_free_mission);
        assertEquals(string(R.string.txt_custom_alert_login), dialogMessage());
        answer(R.id.btnCustomNegative);

        logIn();
        // Logged in, but the phone flag is "N", so the phone alert comes next.
        prefs().edit().putString(string(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "N").commit();
        tap(page, R.mipmap.btn_free_mission);
        assertEquals(string(R.string.txt_custom_alert_phone_auth), dialogMessage());
        answer(R.id.btnCustomNegative);

        // The phone flag is still "N", yet the code A7K2 gets the user-info alert, so that check
        // comes before the phone check, and the logged-in code A7K2Q passes it.
        prefs().edit().putString(string(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "A7K2").commit();
        tap(page, R.mipmap.btn_free_mission);
        assertEquals(string(R.string.txt_custom_alert_need_user_info), dialogMessage());
        answer(R.id.btnCustomPositive);
        // OK switches the main screen to tab index 4 and starts no activity.
        assertEquals(4, ((MainActivity) page.getActivity()).tabHost.getCurrentTab());
        assertEquals(null, next(page));
    }

    @Test
    public void bonusAsksTheOfferwallForTheUserWhichHasNothingToShow() throws Exception {
        logIn();
        FragmentChargeFree page = open();
        // Cleared so that index 0 below is the first log line from this tap.
        ShadowLog.clear();
        tap(page, R.mipmap.btn_free_bonus);
        // A progress dialog stays up while the offerwall request is under way.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The dialog closing marks the end of the request.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The user code sent is the one logIn stored.
        assertTrue(ShadowLog.getLogsForTag("FragmentChargeFree").get(0).msg.endsWith("userCode : A7K2Q"));
        assertTrue(ShadowLog.getLogsForTag("nh").stream().anyMatch(log -> log.msg.equals("No Offerwall content available")));
    }

    @Test
    public void missionAndFanPointOpenTheirScreens() throws Exception {
        logIn();
        FragmentChargeFree page = open();
        tap(page, R.mipmap.btn_free_mission);
        Intent mission = next(page);
        assertEquals(ActivityWebEvent.class.getName(), mission.getComponent().getClassName());
        assertEquals(string(R.string.Webview_MissionCharge), mission.getStringExtra("URL"));

        tap(page, R.mipmap.btn_free_fan_point);
        assertEquals(ActivityFanPointCharge.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void simpleInChinaListsTheOfferwallsAndWapsShowsItsOffersForTheUser() throws Exception {
        // The resource qualifier alone does not change Locale.getDefault, so it is set here as
        // well; restoreLocale undoes it.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // Both permissions granted up front, so the list opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logIn();
        FragmentChargeFree page = open();
        tap(page, R.mipmap.btn_free_simple);
        ActivityFreeChargeList list = Robolectric.buildActivity(ActivityFreeChargeList.class, next(page)).setup().get();

        ListView offerwalls = (ListView) list.findViewById(R.id.listCustomAlert);
        // Three offerwalls are listed, and position 2 is the one that logs under waps.
        assertEquals(3, offerwalls.getAdapter().getCount());
        ShadowLog.clear();
        shadowOf(offerwalls).performItemClick(2);
        assertEquals("waps showOffers for user A7K2Q: no offers", ShadowLog.getLogsForTag("nh").get(0).msg);
        // An empty offer list leaves the list screen open.
        assertFalse(list.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void simpleInChinaWithoutThePermissionsSaysSoAndCloses() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        logIn();
        FragmentChargeFree page = open();
        tap(page, R.mipmap.btn_free_simple);
        // No permissions are granted here, so setup ends with a permission request.
        ActivityController<ActivityFreeChargeList> list = Robolectric.buildActivity(ActivityFreeChargeList.class, next(page)).setup();

        // The system's permission dialog, answered "deny".
        String[] asked = shadowOf(list.get()).getLastRequestedPermission().requestedPermissions;
        // The recorded request code is reused so the activity recognises its own request.
        list.get().onRequestPermissionsResult(shadowOf(list.get()).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.txt_custom_alert_denied_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(list.get().isFinishing());
    }

    @Test
    public void inAppOpensThePaidPageUnderItsOwnTitleBar() throws Exception {
        logIn();
        FragmentChargeFree page = open();
        tap(page, R.mipmap.btn_free_inapp);
        ActivityChargePay pay = Robolectric.buildActivity(ActivityChargePay.class, next(page)).setup().get();

        // The pay screen hosts FragmentChargePay in its container.
        assertTrue(pay.getSupportFragmentManager().findFragmentById(R.id.layoutContainer) instanceof FragmentChargePay);
        assertEquals(string(R.string.activity_title_charge), ChargeTab.text(pay, R.id.txtActionbarTitle));
        // The option button opens the charge guide page.
        pay.findViewById(R.id.btnActionbarOption01).performClick();
        Intent guide = shadowOf(pay).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), guide.getComponent().getClassName());
        assertEquals(string(R.string.Webview_charge), guide.getStringExtra("URL"));
        // The home button closes the pay screen.
        pay.findViewById(R.id.btnActionbarHome01).performClick();
        assertTrue(pay.isFinishing());
    }
}
