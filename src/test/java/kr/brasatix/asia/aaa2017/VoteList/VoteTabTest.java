/*
 * Launches the whole app through MainLaunch against the StubServer, opens the Vote tab and checks
 * each award page's ranking, the detail screen, voting and the network-failure dialogs. Each test
 * starts afresh through launch, which writes the settings the app reads at start: the
 * not-first-launch flag and, for a token, the user's mail and access token. The screens are then
 * read back through page, rows, row and text. Awards are the pager positions SINGER, ACTOR and
 * ACTRESS. A test that replaces the default TLS socket factory keeps the old one in network, and
 * networkBack puts it back after every test. All waiting goes through this class's own waitFor,
 * which keeps idling the main looper.
 */
package kr.brasatix.asia.aaa2017.VoteList;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import kr.brasatix.asia.aaa2017.ActivityWebBrowser;
import kr.brasatix.asia.aaa2017.MainActivity;
import kr.brasatix.asia.aaa2017.MainLaunch;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Setting.ActivityLogin;
import kr.brasatix.asia.aaa2017.Setting.ActivityPhoneAuth;
import stub.server.Backend;
import stub.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Vote tab of the running app against the stand-in: one award per page, the detail and the vote. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class VoteTabTest {
    /**
     * Pager positions, compared with each page fragment's "position" argument in page.
     */
    private static final int SINGER = 0, ACTOR = 1, ACTRESS = 2;

    /** The connections' TLS, kept while a test takes the network down. */
    private SSLSocketFactory network;

    /**
     * Starts the server once for the class; tests call StubServer.start() again to read and edit
     * its settings and users.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * JUnit makes a new instance for each test, so network is null unless this test replaced the
     * factory; the restored factory applies to connections opened from then on.
     */
    @After
    public void networkBack() {
        if (network != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
        }
    }

    @Test
    public void eachAwardPageRanksItsCandidatesByAllVotesAndTheSeasonReachesTheActionBar() throws Exception {
        // Launched logged out, and the season is changed after launch but before the Vote tab is
        // first selected, so the tab's request sees season 2.
        MainActivity main = launch(null);
        // The season moves on while the app runs: the Vote tab asks for it and hands it to the main screen.
        JsonObject settings = StubServer.start().settings(), before = settings.deepCopy();
        // The deep copy keeps the original values, so that finally can put them back.
        settings.addProperty("Current_Season", "2");
        settings.addProperty("Button_URL", "https://localhost/web/vote/season2");
        try {
            selectVoteTab(main);
            List<String[]> actors = rows(main, ACTOR);

            // The seeded all-time votes 910, 870, 300 and 120 of 2200 (nobody has voted in season 2).
            assertEquals("1|Choi Minjun|Red Signal|41.4%|41|top", String.join("|", actors.get(0)));
            // A share is the votes over 2200 to one decimal place, and the bar is the whole
            // percent cut down: 870/2200 = 39.545% shows "39.5%" with a bar of 39, and 120/2200 =
            // 5.45% shows "5.5%" with a bar of 5. Only ranks 1 to 3 are marked top.
            assertEquals("2|Kim Taeho|The Harbor|39.5%|39|top", String.join("|", actors.get(1)));
            assertEquals("3|Jung Woosung|Quiet Hands|13.6%|13|top", String.join("|", actors.get(2)));
            assertEquals("4|Seo Jihun|Night Shift|5.5%|5|", String.join("|", actors.get(3)));
            // The label names the Total sort and the season the tab received.
            assertEquals("Total ranking, Season 2", text(page(main, ACTOR), R.id.txtVoteListSortType));
            // The singer page loads on its own, and only its leader's name is checked.
            assertEquals("Han Yuri", rows(main, SINGER).get(0)[1]);

            // The season the Vote tab fetched has reached the main screen.
            assertEquals("2", main.getCurrentSeason());
            // The action bar's first option button opens the in-app browser at the Button_URL from
            // the changed settings.
            main.getSupportActionBar().getCustomView().findViewById(R.id.btnActionbarOption01).performClick();
            Intent result = shadowOf(main).getNextStartedActivity();
            assertEquals(ActivityWebBrowser.class.getName(), result.getComponent().getClassName());
            assertEquals("https://localhost/web/vote/season2", result.getStringExtra("URL"));
        } finally {
            // The values are restored in finally, so a failed assertion does not leave season 2
            // for the tests that follow.
            settings.add("Current_Season", before.get("Current_Season"));
            settings.add("Button_URL", before.get("Button_URL"));
        }
    }

    @Test
    public void theSortToggleReloadsTheRankingByTodaysVotes() throws Exception {
        MainActivity main = openVoteTab(null);
        // Waits for the Total ranking first, so the reload that follows is the one the toggle
        // caused.
        rows(main, ACTOR);
        TextView sort = (TextView) page(main, ACTOR).getView().findViewById(R.id.txtVoteListSort);
        assertEquals("Total", sort.getText().toString());

        sort.performClick();
        // Nobody has voted for an actor today: every share is 0, ties in candidate order.
        waitFor(() -> rows(main, ACTOR).get(0)[1].equals("Kim Taeho"));
        // With every share at 0, the bar is 0 and the first row is still marked top.
        assertEquals("1|Kim Taeho|The Harbor|0.0%|0|top", String.join("|", rows(main, ACTOR).get(0)));
        assertEquals("Today", sort.getText().toString());
        assertEquals("Ranking today, Season 1", text(page(main, ACTOR), R.id.txtVoteListSortType));
    }

    @Test
    public void aRowTappedLoggedOutAsksToLogIn() throws Exception {
        MainActivity main = openVoteTab(null);
        // rows waits until the page has loaded, so that row 0 exists before it is tapped.
        rows(main, ACTOR);
        row(main, ACTOR, 0).performClick();

        CustomAlertDialog alert = alert();
        assertEquals(main.getString(R.string.txt_custom_alert_login), text(alert, R.id.txtCustomMessage));
        // The positive button of the login alert starts the login screen.
        alert.findViewById(R.id.btnCustomPositive).performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDetailShowsTheCandidateAndMyPointsAndVotesLeft() throws Exception {
        // Logged in as the user holding "token-fan"; launch stores that user's mail with the
        // token.
        ActivityVoteDetail detail = openDetail("token-fan", ACTOR, 0).get();

        assertEquals("Choi Minjun", text(detail, R.id.txtVoteUseDetailName));
        assertEquals("Red Signal", text(detail, R.id.txtVoteUseDetailTitle));
        assertEquals("Popularity award, actor · Season 1", text(detail, R.id.txtSeasonTitle));
        // Under the default locale the rank carries an English ordinal.
        assertEquals("Total rank 1st", text(detail, R.id.txtVoteUseDetailRangk));
        assertEquals("Total share 41.4%", text(detail, R.id.txtVoteUseDetailVotePercent));
        // Compared with the server's current record instead of a fixed number, because the points
        // come from the server.
        assertEquals("My points " + Backend.userByMail(StubServer.start(), "fan@example.com").get("Point").getAsString() + " P",
                text(detail, R.id.txtVoteUseDetailVoteCount));
        // No test votes for an actor, so this user still has all 10 of today's votes for that
        // award.
        assertEquals("Votes left today 10", text(detail, R.id.txtVoteUseDetailDayUseCount));
    }

    @Test
    @Config(qualifiers = "+ko")
    public void inKoreanTheRankHasNoEnglishOrdinal() throws Exception {
        // Position 1 is the second row, and under Korean the rank shows as plain "2".
        ActivityVoteDetail detail = openDetail("token-fan", ACTOR, 1).get();
        assertEquals("Total rank 2", text(detail, R.id.txtVoteUseDetailRangk));
    }

    @Test
    public void aVoteWithoutAVerifiedPhoneAsksToVerifyIt() throws Exception {
        // A fresh account with IsPhoneAuth "N" and its own token. It is added straight to the
        // server's users, so that launch can find its mail by the token.
        JsonObject user = StubServer.object("Mail", "vote.nophone@example.com", "UserCode", "V0001", "Point", 0, "CountryType", "ko",
                "PhoneNumber", "", "PhoneNumberCountry", "", "IsPhoneAuth", "N", "ExternalType", "normal", "Role", "user");
        JsonArray tokens = new JsonArray();
        tokens.add("token-vote-nophone");
        user.add("Tokens", tokens);
        StubServer.start().array("users").add(user);
        ActivityVoteDetail detail = openDetail("token-vote-nophone", SINGER, 0).get();
        // Tapping the vote area without a verified phone asks for phone verification instead of
        // voting.
        detail.findViewById(R.id.layoutVoteUseDetail).performClick();

        CustomAlertDialog alert = alert();
        assertEquals(detail.getString(R.string.txt_custom_alert_phone_auth), text(alert, R.id.txtCustomMessage));
        alert.findViewById(R.id.btnCustomPositive).performClick();
        assertEquals(ActivityPhoneAuth.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVoteIsCountedAndTheRankingFollowsIt() throws Exception {
        MainActivity main = openVoteTab("token-fan");
        rows(main, SINGER);
        // Switches the singer page to Today before reading the ranking, so the later reload is
        // compared on the same sort.
        page(main, SINGER).getView().findViewById(R.id.txtVoteListSort).performClick();
        // Waits for both the label and the reloaded list; a first row at "0.0%" shows that today's
        // figures have replaced the totals.
        waitFor(() -> "Today".equals(text(page(main, SINGER), R.id.txtVoteListSort)) && rows(main, SINGER).get(0)[3].equals("0.0%"));
        // The third row is the candidate who gets the vote.
        String[] last = rows(main, SINGER).get(2);

        ActivityController<ActivityVoteDetail> detail = openDetail(main, SINGER, 2);
        // The count before voting, read once the detail has shown it.
        int left = votesLeft(detail.get());
        detail.get().findViewById(R.id.layoutVoteUseDetail).performClick();
        CustomAlertDialog again = alert();
        assertEquals("Your vote for " + last[1] + " was counted.", text(again, R.id.txtCustomMessage));
        // The detail screen lowers its count as soon as the vote is counted.
        assertEquals(left - 1, votesLeft(detail.get()));
        // The negative button closes the alert; its positive button would vote again, as the limit
        // test uses it.
        again.findViewById(R.id.btnCustomNegative).performClick();

        // Pulling the list down reloads it: the candidate now leads today's ranking.
        pullDown(page(main, SINGER));
        // pullDown has already waited for the spinner to stop, and this waits for the reloaded
        // rows to show the new leader.
        waitFor(() -> rows(main, SINGER).get(0)[1].equals(last[1]));
        // The candidate's share today is now above the share read before the vote.
        assertTrue(Double.parseDouble(rows(main, SINGER).get(0)[3].replace("%", "")) > Double.parseDouble(last[3].replace("%", "")));

        // Back in front after the same account voted from another detail screen, it shows the new count.
        detail.pause().stop();
        // A second detail screen votes with the same account while the first screen is stopped.
        ActivityController<ActivityVoteDetail> other = openDetail(main, SINGER, 1);
        other.get().findViewById(R.id.layoutVoteUseDetail).performClick();
        alert().findViewById(R.id.btnCustomNegative).performClick();
        // Brought back to the front, the first screen asks again, and its count drops by two: its
        // own vote and the other screen's.
        detail.restart().resume();
        waitFor(() -> votesLeft(detail.get()) == left - 2);
    }

    @Test
    public void whenNoVotesAreLeftTheServersMessageIsShown() throws Exception {
        // The leader, so that the winners others read stay as they are.
        ActivityVoteDetail detail = openDetail("token-fan", ACTRESS, 0).get();
        // The first alert follows the first vote.
        detail.findViewById(R.id.layoutVoteUseDetail).performClick();
        CustomAlertDialog alert = alert();
        // "Vote again" until the daily limit of 10 is reached.
        while (alert.findViewById(R.id.btnCustomNegative).getVisibility() == View.VISIBLE) {
            // The positive button votes again; alertAfter waits for a new alert rather than the
            // one just clicked.
            alert.findViewById(R.id.btnCustomPositive).performClick();
            alert = alertAfter(alert);
        }
        // The last alert carries the server's message and has no visible negative button, which
        // ends the loop.
        assertEquals("You have used all of today's votes for this award. Vote again tomorrow.", text(alert, R.id.txtCustomMessage));
        // The screen's count reads 0 once the limit is reached.
        assertEquals(0, votesLeft(detail));
    }

    @Test
    public void aFailedSeasonRequestShowsTheNetworkDialogAndReconnectAsksAgain() throws Exception {
        // Launched before the network goes down, so the launch itself still connects.
        MainActivity main = launch(null);
        // The network goes down: every connection fails.
        network = HttpsURLConnection.getDefaultSSLSocketFactory();
        // From here on, every new HTTPS connection fails when its socket is created.
        HttpsURLConnection.setDefaultSSLSocketFactory(new NoNetwork());
        selectVoteTab(main);
        // The test expects exactly two network dialogs from selecting the tab.
        waitFor(() -> networkDialogs().size() == 2);
        for (CustomAlertDialog dialog : networkDialogs()) {
            assertEquals(main.getString(R.string.txt_custom_alert_contents_network_error), text(dialog, R.id.txtCustomMessage));
        }

        // Restores the factory before any reconnect, so the retries can get through.
        networkBack();
        for (CustomAlertDialog dialog : networkDialogs()) {
            assertEquals(main.getString(R.string.btn_custom_alert_reconnect), ((TextView) dialog.findViewById(R.id.btnCustomPositive)).getText().toString());
            // Each reconnect button sends its request again.
            dialog.findViewById(R.id.btnCustomPositive).performClick();
        }
        // Once the retries succeed, the singer page has 3 candidates and the actor page 4.
        waitFor(() -> list(page(main, SINGER)).getAdapter().getItemCount() == 3 && list(page(main, ACTOR)).getAdapter().getItemCount() == 4);
        assertTrue(networkDialogs().isEmpty());
    }

    @Test
    public void aPullDownWhileTheNetworkIsDownStopsTheSpinnerAndOffersReconnect() throws Exception {
        MainActivity main = openVoteTab(null);
        rows(main, SINGER);
        // The page has loaded before the network goes down, so the pull-down is a reload.
        network = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new NoNetwork());
        // pullDown returns only after the spinner stops, so a failed request must still end the
        // refresh.
        pullDown(page(main, SINGER));
        // A single page's request fails, giving one dialog.
        assertEquals(1, networkDialogs().size());
    }

    // --- the host's part and reading the screens

    /** Connections when the network is down. */
    private static final class NoNetwork extends SSLSocketFactory {
        /**
         * Offers no cipher suites, and no socket is ever made.
         */
        public String[] getDefaultCipherSuites() {
            return new String[0];
        }

        public String[] getSupportedCipherSuites() {
            return new String[0];
        }

        /**
         * Every createSocket overload throws, so any connection using this factory fails with an
         * IOException before it reaches the server.
         */
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            throw new IOException("network down");
        }

        public Socket createSocket(String host, int port) throws IOException {
            throw new IOException("network down");
        }

        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            throw new IOException("network down");
        }

        public Socket createSocket(InetAddress host, int port) throws IOException {
            throw new IOException("network down");
        }

        public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
            throw new IOException("network down");
        }
    }

    private static MainActivity openVoteTab(String token) throws Exception {
        MainActivity main = launch(token);
        selectVoteTab(main);
        return main;
    }

    /** The app started as the launcher starts it, logged in (as ActivityLogin keeps a login) when a token is given. */
    private static MainActivity launch(String token) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writes to the preferences file the app reads, under the name kept in
        // R.string.SHARED_PREFERENCES_SETTING.
        SharedPreferences.Editor prefs = context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE).edit()
                // Not the first launch, which logs out.
                .putBoolean(context.getString(R.string.SHARED_PREFERENCES_SETTING_NEW_APP), true);
        // For a token, stores the mail of the user whose JSON holds that token as a quoted string,
        // then the token itself. With no match only the token is stored, and with several matches
        // the last one wins.
        if (token != null) {
            for (JsonElement user : StubServer.start().array("users")) {
                if (user.toString().contains("\"" + token + "\"")) {
                    prefs.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), user.getAsJsonObject().get("Mail").getAsString());
                }
            }
            prefs.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), token);
        }
        // commit writes at once, before the app starts and reads these settings.
        prefs.commit();
        return MainLaunch.start().activity;
    }

    /** Robolectric's TabHost keeps the tabs without their indicator views: the tab is selected through it. */
    private static void selectVoteTab(MainActivity main) {
        // Tab index 1 is the Vote tab; idle runs the fragment transaction and the work it posts.
        main.tabHost.setCurrentTab(1);
        idle();
    }

    private static ActivityController<ActivityVoteDetail> openDetail(String token, int award, int position) throws Exception {
        MainActivity main = openVoteTab(token);
        rows(main, award);
        return openDetail(main, award, position);
    }

    /** Taps a row and builds the detail screen the tap started, once it has shown my votes. */
    private static ActivityController<ActivityVoteDetail> openDetail(MainActivity main, int award, int position) throws Exception {
        // Under Robolectric the tap only records the intent it started, so the detail activity is
        // built from that intent.
        row(main, award, position).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityVoteDetail.class.getName(), started.getComponent().getClassName());
        ActivityController<ActivityVoteDetail> detail = Robolectric.buildActivity(ActivityVoteDetail.class, started).setup();
        // The votes-left text stays empty until the server's answer has been shown.
        waitFor(() -> !text(detail.get(), R.id.txtVoteUseDetailDayUseCount).isEmpty());
        return detail;
    }

    /** What the layout does when pulled down far enough: it calls the listener the page gave it. */
    private static void pullDown(FragmentVoteList page) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView().findViewById(R.id.swipeRefreshLayout);
        // mListener is SwipeRefreshLayout's private field holding the listener the page
        // registered; reading it by reflection skips the touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turns the spinner on first, as the gesture would, so that waiting for it to go off shows
        // the page ended the refresh.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    private static int votesLeft(ActivityVoteDetail detail) {
        // Keeps only the digits, so "Votes left today 10" gives 10; a text without digits throws
        // NumberFormatException.
        return Integer.parseInt(text(detail, R.id.txtVoteUseDetailDayUseCount).replaceAll("\\D", ""));
    }

    private static FragmentVoteList page(MainActivity main, int award) {
        // The Vote tab's fragment is registered under the tag "2" in the main screen's fragment
        // manager.
        FragmentVote vote = (FragmentVote) main.getSupportFragmentManager().findFragmentByTag("2");
        for (Fragment f : vote.getChildFragmentManager().getFragments()) {
            // Each page carries its award's position in its arguments.
            if (f.getArguments().getInt("position") == award) {
                return (FragmentVoteList) f;
            }
        }
        // Pages are made as the pager comes near them.
        ((ViewPager) vote.getView().findViewById(R.id.pagerView)).setCurrentItem(award);
        // After moving the pager, searches again; this repeats until the page exists.
        idle();
        return page(main, award);
    }

    private static RecyclerView list(FragmentVoteList page) {
        return (RecyclerView) page.getView().findViewById(R.id.recyclerView);
    }

    /** Each row as rank|name|title|percent|bar|top, once the page has loaded. */
    private static List<String[]> rows(MainActivity main, int award) throws Exception {
        RecyclerView list = list(page(main, award));
        // The wait needs every item laid out as a child view, and the class's h1200dp qualifier
        // gives the list the height for that.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Fields in order: rank, name, title, percent, the ProgressBar's progress, and "top"
            // when the vote image is selected.
            rows.add(new String[]{text(row, R.id.txtColumVoteListRank), text(row, R.id.txtColumnVoteListName),
                    text(row, R.id.txtColumnVoteListTitle), text(row, R.id.txtColumnVoteListPercent),
                    String.valueOf(((ProgressBar) row.findViewById(R.id.pbColumnVoteListPercent)).getProgress()),
                    row.findViewById(R.id.imgVote).isSelected() ? "top" : ""});
        }
        return rows;
    }

    private static View row(MainActivity main, int award, int position) {
        // Positions count laid-out child views, which line up with ranks because rows has waited
        // for all of them.
        return list(page(main, award)).getChildAt(position).findViewById(R.id.layoutVoteRow);
    }

    private static CustomAlertDialog alert() throws Exception {
        // Passing null lets any showing alert count.
        return alertAfter(null);
    }

    private static CustomAlertDialog alertAfter(Dialog before) throws Exception {
        // Requiring a different dialog from before keeps a follow-up alert from being mistaken for
        // the one just answered.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() != before);
        return (CustomAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<CustomAlertDialog> networkDialogs() {
        List<CustomAlertDialog> found = new ArrayList<>();
        // Checks every shown dialog, not only the latest, because several network dialogs can be
        // showing at once.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomAlertDialog && dialog.isShowing() && dialog.findViewById(R.id.txtCustomMessage) != null
                    && text(dialog, R.id.txtCustomMessage).equals(dialog.getContext().getString(R.string.txt_custom_alert_contents_network_error))) {
                found.add((CustomAlertDialog) dialog);
            }
        }
        return found;
    }

    private static String text(Object holder, int id) {
        // Finds the view through an activity, a dialog, a fragment's view or a plain view,
        // whichever the holder is.
        View view = holder instanceof Activity ? ((Activity) holder).findViewById(id)
                : holder instanceof Dialog ? ((Dialog) holder).findViewById(id)
                : holder instanceof Fragment ? ((Fragment) holder).getView().findViewById(id) : ((View) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the requests run on AsyncTask's threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds, and sleeps 20 ms between polls so background threads can
        // progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            try {
                // A condition may throw while the screen is still filling in, for instance get(0)
                // on a list with no rows yet or a view that is not there.
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // Such an exception counts as not ready yet and is rethrown only once the time is
                // up.
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
            }
            // A timeout without an exception fails with the message "timed out".
            assertFalse("timed out", System.currentTimeMillis() > end);
            Thread.sleep(20);
        }
    }
}
