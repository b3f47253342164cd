/*
 * Drives ActivityFanPointCharge, reached from the Fan point button on the Charge tab, and checks
 * it against two stores on StubServer: the app's user record and the records under FanpointApi.
 * openFanPoint builds the screen from the page's started intent. waitForBalances polls until both
 * balance lines match those stores. leave destroys the screen and waits until its logout has
 * removed the email from the recorded logins. Tests call leave before ending or reopening the
 * screen, so no stale login is carried into the next screen. The tests cover missing login data, a
 * registered user, a sign-up through the web page, point exchange with its refusals, and the
 * banner and web buttons.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kr.brasatix.asia.aaa2017.R;
import stub.server.Backend;
import stub.server.FanpointApi;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.answer;
import static kr.brasatix.asia.aaa2017.TestSupport.dialogMessage;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.logIn;
import static kr.brasatix.asia.aaa2017.TestSupport.prefs;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.settle;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.string;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.text;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fan point exchange, from the Charge tab's Fan point button, against both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FanPointChargeTest {
    /**
     * Static so the helpers can read both stores.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    /** Taps Fan point on the Charge tab and starts the screen it asks for. */
    private static ActivityController<ActivityFanPointCharge> openFanPoint() throws Exception {
        // Each call starts the app again and opens a new screen.
        FragmentChargeFree page = ChargeTab.open();
        ChargeTab.tap(page, R.mipmap.btn_free_fan_point);
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityFanPointCharge.class, intent).setup();
    }

    private static String points(long point) {
        // The same "My points N P" format is used for both balance lines.
        return "My points " + point + " P";
    }

    private static long fanpoint(String email) {
        // Reads the balance kept in FanpointApi's record for the email, not the app's own point
        // count.
        return FanpointApi.user(server, email).get("point").getAsLong();
    }

    private static long appPoint() {
        return Backend.userByMail(server, "fan@example.com").get("Point").getAsLong();
    }

    /** Both balances show what the stand-ins hold. */
    private static void waitForBalances(ActivityFanPointCharge screen, String email) throws Exception {
        // Waits on both lines together, because each is filled by its own answer and either may
        // arrive last.
        waitFor(() -> text(screen, R.id.txtMyFanPoint).equals(points(fanpoint(email)))
                && text(screen, R.id.txtMyPoint).equals(points(appPoint())));
    }

    /** Leaves the screen and waits until its logout has been answered. */
    private static void leave(ActivityController<ActivityFanPointCharge> screen, String email) throws Exception {
        // Destroying the screen is what sends the logout.
        screen.pause().stop().destroy();
        // Read once. If no login was ever recorded the object is null, and the wait below passes
        // at once.
        JsonObject logins = server.data.getAsJsonObject("fanpoint").getAsJsonObject("logins");
        // Each login entry maps to an email, so this waits until none maps to this one.
        waitFor(() -> logins == null || logins.entrySet().stream().noneMatch(e -> e.getValue().getAsString().equals(email)));
        // Lets answers still on their way be handled before the next step or test.
        settle();
    }

    @Test
    public void withoutAnEmailOrAPhoneTheScreenSaysSoAndCloses() throws Exception {
        logIn();
        // With no email the screen finishes at once with the login toast.
        prefs().edit().remove(string(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS)).commit();
        assertTrue(openFanPoint().get().isFinishing());
        assertEquals(string(R.string.txt_custom_alert_login), ShadowToast.getTextOfLatestToast());

        // A second logIn puts the email back, so only the phone number is missing this time.
        logIn();
        prefs().edit().remove(string(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER)).commit();
        assertTrue(openFanPoint().get().isFinishing());
        assertEquals(string(R.string.txt_custom_alert_need_phone_auth), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRegisteredUserLogsInHasThePhoneVerifiedAndSeesBothBalances() throws Exception {
        logIn();
        ActivityController<ActivityFanPointCharge> screen = openFanPoint();
        waitForBalances(screen.get(), "fan@example.com");

        // Opening the screen marked the phone as verified in FanpointApi's record, using the
        // number logIn stored.
        assertEquals("Y", FanpointApi.user(server, "fan@example.com").get("phoneAuthYn").getAsString());
        assertEquals("01012345678", FanpointApi.user(server, "fan@example.com").get("phone").getAsString());
        leave(screen, "fan@example.com");
    }

    @Test
    public void anUnregisteredUserSignsUpOnThePageAndIsThenLoggedIn() throws Exception {
        logIn();
        // An email with no FanpointApi record makes the screen show its sign-up web page instead
        // of balances.
        prefs().edit().putString(string(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "newcomer@example.com").commit();
        ActivityController<ActivityFanPointCharge> screen = openFanPoint();
        View page = screen.get().findViewById(R.id.layoutWebView);
        waitFor(() -> page.getVisibility() == View.VISIBLE);

        // The page's form, as its browser would post it, then its script calling the bridge.
        Uri signup = Uri.parse(shadowOf((WebView) screen.get().findViewById(R.id.webView)).getLastLoadedUrl());
        HttpURLConnection post = (HttpURLConnection) new URL(signup.toString().replaceFirst("\\?.*", "")).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(signup.getEncodedQuery().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        // Stands in for the page's script calling the bridge after sign-up, which makes the screen
        // log in and load both balances.
        screen.get().showMypoint("signup", "0");

        waitForBalances(screen.get(), "newcomer@example.com");
        // Once logged in, the web layout is hidden again.
        assertEquals(View.GONE, page.getVisibility());
        assertEquals("Y", FanpointApi.user(server, "newcomer@example.com").get("phoneAuthYn").getAsString());
        leave(screen, "newcomer@example.com");
    }

    @Test
    public void pointsMoveFromFanpointToTheAppAndZeroEmptyOrTooManyAreRefused() throws Exception {
        logIn();
        ActivityController<ActivityFanPointCharge> screen = openFanPoint();
        waitForBalances(screen.get(), "fan@example.com");
        // Taken after both lines show, so the later checks compare against the balances from
        // before the exchange.
        long fanpoint = fanpoint("fan@example.com"), app = appPoint();
        EditText amount = (EditText) screen.get().findViewById(R.id.edtFanPoint);
        View exchange = screen.get().findViewById(R.id.layoutExchangeFanPoint);

        // 100 points move, so for example 500 and 20 become 400 and 120.
        amount.setText("100");
        exchange.performClick();
        waitFor(() -> text(screen.get(), R.id.txtMyFanPoint).equals(points(fanpoint - 100))
                && text(screen.get(), R.id.txtMyPoint).equals(points(app + 100)));
        assertEquals(fanpoint - 100, fanpoint("fan@example.com"));
        assertEquals(app + 100, appPoint());

        // "0" and "" are both refused on the screen with the same alert, and no request is made.
        for (String refused : new String[]{"0", ""}) {
            amount.setText(refused);
            exchange.performClick();
            assertEquals(string(R.string.txt_custom_alert_invalid_digits), dialogMessage());
            answer(R.id.btnCustomPositive);
        }
        // The old balance is now 100 more than what remains, so this asks for too much and the
        // server's refusal message is shown.
        amount.setText(Long.toString(fanpoint));
        exchange.performClick();
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("fewer Fanpoint points"));
        answer(R.id.btnCustomPositive);
        // The refused exchange left both balances as they were after the first one.
        assertEquals(fanpoint - 100, fanpoint("fan@example.com"));
        assertEquals(app + 100, appPoint());
        leave(screen, "fan@example.com");
    }

    @Test
    public void bannerOpensFanpointOutsideThePageButtonsWorkAndLeavingLogsOut() throws Exception {
        logIn();
        ActivityController<ActivityFanPointCharge> screen = openFanPoint();
        waitForBalances(screen.get(), "fan@example.com");
        screen.get().findViewById(R.id.imgFanPointBanner).performClick();
        Intent banner = shadowOf(screen.get()).getNextStartedActivity();
        // The banner opens the fan point site in an outside viewer rather than in the screen's own
        // web view.
        assertEquals(Intent.ACTION_VIEW, banner.getAction());
        assertEquals(string(R.string.Webview_FanPoint), banner.getDataString());
        // The login stays recorded while the screen is open; leave then waits for it to go.
        assertTrue(server.data.getAsJsonObject("fanpoint").getAsJsonObject("logins").toString().contains("fan@example.com"));
        leave(screen, "fan@example.com");

        // The sign-up page of someone not yet registered, two pages deep.
        prefs().edit().putString(string(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "visitor@example.com").commit();
        screen = openFanPoint();
        ActivityFanPointCharge signup = screen.get();
        waitFor(() -> signup.findViewById(R.id.layoutWebView).getVisibility() == View.VISIBLE);
        WebView web = (WebView) signup.findViewById(R.id.webView);
        // Two history entries allow both back and forward.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://openapi.sample.example/openapiview/terms");
        signup.findViewById(R.id.btnBackward).performClick();
        // Each button makes exactly one call on the web view.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        signup.findViewById(R.id.btnForeward).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertFalse(signup.isFinishing());
        // Close finishes the screen, which leave then destroys.
        signup.findViewById(R.id.btnClose).performClick();
        assertTrue(signup.isFinishing());
        leave(screen, "visitor@example.com");
    }
}
