/*
 * Tests ActivityIntro against the test server: each test edits the server's settings or votes,
 * launches the screen the way MainActivity does, then waits on the dialogs the screen shows. Every
 * request shows a ProgressDialog, so requests() and answered(n) count and track requests through
 * ShadowDialog, and waitForAlert() waits for a showing CustomAlertDialog. keepServerState and
 * restoreServerState wrap every test so settings and any added votes are put back, and every
 * access to server data holds the server's lock.
 */
package kr.brasatix.asia.aaa2017.Intro;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.R;
import stub.server.IntroApi;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro screen, started as MainActivity starts it, against the stand-in's config and winners. */
@RunWith(RobolectricTestRunner.class)
public class ActivityIntroTest {
    private static StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Snapshot taken before each test, so edits made by a test can be undone afterwards.
     */
    private JsonObject settings;
    private int votes;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    @Before
    public void keepServerState() {
        synchronized (server) {
            // A deep copy, so later edits to the live settings do not reach the snapshot.
            settings = server.settings().deepCopy();
            // Only the count is kept: tests only append votes, so trimming back to this size
            // undoes them.
            votes = server.array("votes").size();
        }
    }

    @After
    public void restoreServerState() {
        synchronized (server) {
            // Replaces the settings object wholesale, which also restores keys a test removed,
            // such as URL5.
            server.data.add("settings", settings);
            // Removes at the old size until the array is back to it; with 5 votes at the start and
            // 3 added, index 5 is removed three times.
            while (server.array("votes").size() > votes) {
                server.array("votes").remove(votes);
            }
        }
    }

    @Test
    public void launchReturnsConfigAndWinnersAfterOneAndAHalfSeconds() throws Exception {
        // Votes cast for the runner-up of t_w put it in the lead.
        synchronized (server) {
            // Adding lead + 1 votes puts candidate 8 one ahead: with 10 votes against 6 the lead
            // is 4, the loop adds 5, giving 11 against 10. If 8 already leads, the lead is
            // negative and nothing is added.
            int lead = IntroApi.votes(server, candidate(7)) - IntroApi.votes(server, candidate(8));
            for (int i = 0; i <= lead; i++) {
                server.array("votes").add(StubServer.object("Mail", "other@example.com", "AwardType", "t_w", "CandidateID", 8, "Date", "2017-10-02", "SeasonType", "1"));
            }
        }
        ActivityIntro intro = launch();
        // Two requests are made and answered, but the activity must still wait.
        waitFor(() -> answered(2));
        assertFalse(intro.isFinishing());
        // idleFor moves the looper clock by 1.5 s, which plain idling never does; only then does
        // the activity finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(intro.isFinishing());
        assertEquals(1002, shadowOf(intro).getResultCode());

        Intent data = shadowOf(intro).getResultIntent();
        JSONArray winner = new JSONObject(data.getStringExtra("WinnerInfo")).getJSONArray("winner");
        // The third winner entry is t_w's, now held by candidate 8 thanks to the added votes.
        assertEquals(3, winner.length());
        assertEquals("t_w", winner.getJSONObject(2).getString("AwardType"));
        assertEquals(8, winner.getJSONObject(2).getInt("CandidateID"));
        assertEquals("Glass Garden", winner.getJSONObject(2).getJSONObject("CandidateInfo").getString("Title"));
        assertEquals(185, new JSONObject(data.getStringExtra("WinnerInfo")).getJSONArray("video").getJSONObject(0).getInt("PlayTime"));
        assertEquals(setting("NotiMessage_Android"), new JSONObject(data.getStringExtra("NotiInfo")).getString("Msg"));
        assertEquals(setting("EndDateTime"), new JSONObject(data.getStringExtra("PeriodInfo")).getString("EndDateTime"));
        assertEquals(setting("HeadLinePath_Android"), new JSONObject(data.getStringExtra("HeadLine")).getString("HeadLineURL"));
        assertEquals(setting("URL5"), new JSONObject(data.getStringExtra("SNSLink")).getString("URL5"));
        JSONObject season = new JSONObject(data.getStringExtra("SeasonInfo"));
        assertEquals(setting("Current_Season"), season.getString("CurrentSeason"));
        assertEquals(setting("Button_Title_Android"), season.getString("ButtonTitle"));
    }

    @Test
    public void firstLaunchLogsOutOnceAndAutoLoginOffLogsOutEveryLaunch() {
        SharedPreferences pref = app.getSharedPreferences(app.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        String token = app.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN);
        // The token is set before each launch so that the test can see whether that launch cleared
        // it.
        pref.edit().putString(token, "token-fan").commit();
        // setup() has returned before these checks, so the logout must happen during startup
        // itself.
        launch();
        assertNull(pref.getString(token, null));

        pref.edit().putString(token, "token-fan").commit();
        // The second launch is no longer the first, and auto login has not been turned off, so the
        // token stays.
        launch();
        assertEquals("token-fan", pref.getString(token, null));

        // With auto login turned off, every launch clears the token.
        pref.edit().putBoolean(app.getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), false).commit();
        launch();
        assertNull(pref.getString(token, null));
    }

    @Test
    public void serverCheckShowsItsMessageUncancelableAndFinishCloses() throws Exception {
        setting("IsServerCheck_Android", "Y");
        // The message holds markup; the dialog shows it with the tags removed.
        setting("ServerCheckMessage_Android", "Back at <b>06:00</b>.");
        ActivityIntro intro = launch();
        Dialog alert = waitForAlert();
        assertEquals("Back at 06:00.", text(alert, R.id.txtCustomMessage));
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals(View.GONE, alert.findViewById(R.id.btnCustomNegative).getVisibility());
        assertEquals(app.getString(R.string.btn_custom_alert_finish), text(alert, R.id.btnCustomPositive));

        alert.findViewById(R.id.btnCustomPositive).performClick();
        assertTrue(intro.isFinishing());
        // Only the config request was made: the maintenance notice stops the launch before
        // anything else.
        assertEquals(1, requests());
    }

    @Test
    public void upgradeToANewerVersionOpensTheStore() throws Exception {
        // Any version above the app's own 1.0.10 triggers the upgrade dialog.
        setting("Version_Android", "1.0.11");
        ActivityIntro intro = launch();
        Dialog alert = waitForAlert();
        assertEquals(setting("UpgradeMessage_Android"), text(alert, R.id.txtCustomMessage));
        assertFalse(shadowOf(alert).isCancelable());

        alert.findViewById(R.id.btnCustomPositive).performClick();
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened as a VIEW of R.string.Webview_AppDownload, and the intro finishes
        // with it.
        assertEquals(app.getString(R.string.Webview_AppDownload), store.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void versionsCompareNumberByNumberAndMoreNumbersIsNewer() throws Exception {
        // The app is 1.0.10: as text "1.0.9" would sort after it.
        setting("Version_Android", "1.0.9");
        launch();
        // Dialogs from every launch so far count, so answered(2) here means this first launch
        // finished both of its requests.
        waitFor(() -> answered(2));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);

        setting("Version_Android", "1.0.10.1");
        launch();
        assertEquals(setting("UpgradeMessage_Android"), text(waitForAlert(), R.id.txtCustomMessage));
    }

    @Test
    public void unreachableServerOffersReconnectWhichAsksAgain() throws Exception {
        // The server refuses every request while Offline is true.
        setting("Offline", true);
        ActivityIntro intro = launch();
        Dialog alert = waitForAlert();
        assertEquals(app.getString(R.string.txt_custom_alert_contents_network_error), text(alert, R.id.txtCustomMessage));
        assertEquals(app.getString(R.string.btn_custom_alert_reconnect), text(alert, R.id.btnCustomPositive));
        assertEquals(app.getString(R.string.btn_custom_alert_finish), text(alert, R.id.btnCustomNegative));

        // The server is back before Reconnect is tapped, so the retried request succeeds.
        setting("Offline", false);
        // The network dialog's Reconnect hands over to the intro's own reconnect dialog.
        alert.findViewById(R.id.btnCustomPositive).performClick();
        Dialog again = waitForAlert();
        assertTrue(again != alert);
        again.findViewById(R.id.btnCustomPositive).performClick();
        // Three requests in all: the failed one plus the two of a full launch.
        waitFor(() -> answered(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1002, shadowOf(intro).getResultCode());
    }

    @Test
    public void serverErrorsShowTheirMessageAndMinus410LogsOut() throws Exception {
        SharedPreferences pref = app.getSharedPreferences(app.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        String token = app.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN);
        // The token the server rejects is stored together with NEW_APP true; the expired-login
        // text below is the server's message for it.
        pref.edit().putBoolean(app.getString(R.string.SHARED_PREFERENCES_SETTING_NEW_APP), true).putString(token, "token-gone").commit();
        launch();
        Dialog alert = waitForAlert();
        assertEquals("Your login has expired. Please log in again.", text(alert, R.id.txtCustomMessage));
        alert.findViewById(R.id.btnCustomPositive).performClick();
        // Closing that alert clears the stored token.
        assertNull(pref.getString(token, null));

        // A setting missing on the server makes it answer -500, shown as the app's fixed text.
        synchronized (server) {
            // Restored by restoreServerState, which puts back the whole settings object.
            server.settings().remove("URL5");
        }
        launch();
        // For this error the app shows its fixed text rather than the server's message.
        assertEquals(app.getString(R.string.txt_custom_alert_contents_exception_error2), text(waitForAlert(), R.id.txtCustomMessage));
    }

    /** As MainActivity does: startActivityForResult(new Intent(this, ActivityIntro.class), 1001). */
    private ActivityIntro launch() {
        // setup() runs create, start and resume; it does not wait for any request to finish.
        return Robolectric.buildActivity(ActivityIntro.class, new Intent(app, ActivityIntro.class)).setup().get();
    }

    /**
     * Returns null if no candidate has that id.
     */
    private static JsonObject candidate(int id) {
        for (JsonElement e : server.array("candidates")) {
            if (e.getAsJsonObject().get("CandidateID").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String setting(String key) {
        synchronized (server) {
            return server.settings().get(key).getAsString();
        }
    }

    private static void setting(String key, String value) {
        synchronized (server) {
            server.settings().addProperty(key, value);
        }
    }

    /**
     * A separate overload because Offline is stored as a boolean, not a string.
     */
    private static void setting(String key, boolean value) {
        synchronized (server) {
            server.settings().addProperty(key, value);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Each request shows its own progress dialog while it runs. */
    private static int requests() {
        // getShownDialogs also keeps dismissed dialogs, so this counts every request made since
        // the test began, finished or not.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                count++;
            }
        }
        return count;
    }

    /** True once n requests have been made and the last one has been answered. */
    private static boolean answered(int n) {
        // The latest dialog being a ProgressDialog that is no longer showing means the newest
        // request has been answered and no alert has opened since.
        return requests() == n && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing();
    }

    private static Dialog waitForAlert() throws InterruptedException {
        // Only a showing CustomAlertDialog counts; an alert that was already dismissed is skipped.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper, without moving its clock, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls against a real 10 s deadline with 20 ms sleeps; because plain idle() leaves
        // delayed tasks waiting, the 1.5 s finish never happens here and tests advance it with
        // idleFor.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
