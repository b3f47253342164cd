/*
 * Robolectric tests of the history screen, run against a StubServer that is started once for the
 * class and shared by its tests. Each test first seeds the server and the stored login, then
 * builds ActivityHistory and finds its two tab fragments by the tag the pager gives them. rows()
 * then turns a tab's list into plain text so that whole lists can be compared with one
 * assertEquals. The seeding has to come before the screen is built, because the tests then only
 * wait for the loaded rows and never trigger a load by hand, except for the refresh call.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.brasatix.asia.aaa2017.R;
import stub.server.MyPageApi;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.TestSupport.clickOk;
import static kr.brasatix.asia.aaa2017.Setting.AccountTestSupport.login;
import static kr.brasatix.asia.aaa2017.TestSupport.message;
import static kr.brasatix.asia.aaa2017.TestSupport.nextAlert;
import static kr.brasatix.asia.aaa2017.TestSupport.prefs;
import static kr.brasatix.asia.aaa2017.Setting.AccountTestSupport.user;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityHistoryTest {
    /**
     * All tests share this server, so each test logs in with its own mail address and keeps its
     * rows apart from the other tests' rows.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", and this
     * method rebuilds that tag to fetch the page. In these tests position 0 is the charge list and
     * position 1 is the used-points list. The result is null while the pager has not added that
     * page, and the cast fails if the page is another fragment type.
     */
    private static FragmentHistory tab(ActivityHistory screen, int position) {
        return (FragmentHistory) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerView + ":" + position);
    }

    /** The texts of the tab's rows, columns joined by '|'. */
    private static String rows(FragmentHistory tab) {
        // Robolectric runs no real layout pass, so the RecyclerView would have no child rows until
        // it is measured and laid out by hand. It is given a fixed 480 by 800 size, so only rows
        // that fit in that height are read.
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder rows = new StringBuilder();
        // Only the first row gets no leading newline. An empty list therefore gives "", and two
        // rows give "a|b|c\nd|e|f", which is why split("\n") counts the rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(i == 0 ? "" : "\n").append(text(row, R.id.txtHistoryColum01)).append('|')
                    .append(text(row, R.id.txtHistoryColum02)).append('|').append(text(row, R.id.txtHistoryColum03));
        }
        return rows.toString();
    }

    /**
     * Throws NullPointerException if the row has no view with this id, and ClassCastException if
     * that view is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabsListChargesAndVotesAndReloadWhenPulled() throws Exception {
        // The user's first row is a 100-point credit. The wait below covers both the point label
        // and the used tab, because each tab is filled by its own response.
        JsonObject user = user("history.rows@example.com", "Y");
        MyPageApi.credit(server, user, "Mission reward", 100);
        // The vote reuses the server's first candidate, so the expected row can take the candidate
        // name from the same JSON object.
        JsonObject candidate = server.array("candidates").get(0).getAsJsonObject();
        server.array("votes").add(StubServer.object("Mail", "history.rows@example.com", "AwardType", candidate.get("AwardType"),
                "CandidateID", candidate.get("CandidateID"), "Date", "2017-11-01", "SeasonType", "1"));
        login(user);
        ActivityHistory screen = Robolectric.buildActivity(ActivityHistory.class).setup().get();
        final FragmentHistory charges = tab(screen, 0), used = tab(screen, 1);
        waitFor(() -> text(charges.getView(), R.id.txtUserPoint).equals("My points 400 P") && !rows(used).isEmpty());

        // The charge date is read from the last entry in the server's charges array, which is the
        // entry the credit above added. The whole-string match also proves the tab has exactly one
        // row.
        assertEquals("Mission reward|" + server.array("charges").get(server.array("charges").size() - 1).getAsJsonObject().get("CreateDate").getAsString()
                + "|100 P", rows(charges));
        assertEquals(candidate.get("Name").getAsString() + "|2017-11-01|1 votes", rows(used));
        // The used tab swaps its third column header for the amount label.
        assertEquals(screen.getString(R.string.txt_history_amount), text(used.getView(), R.id.txtColumn3));

        MyPageApi.credit(server, user, "Daily bonus", 50);
        // Calls the listener directly, as a pull-to-refresh gesture would, so the tab reloads from
        // the server, which now holds the 50-point bonus.
        charges.mRefreshListener.onRefresh();
        // The new credit must come first in the list, and the total must rise from 400 to 450 (400
        // + 50).
        waitFor(() -> rows(charges).startsWith("Daily bonus|") && text(charges.getView(), R.id.txtUserPoint).equals("My points 450 P"));
        assertEquals(2, rows(charges).split("\n").length);
    }

    @Test
    public void anEmptyHistorySaysSo() throws Exception {
        login(user("history.empty@example.com", "Y"));
        ActivityHistory screen = Robolectric.buildActivity(ActivityHistory.class).setup().get();
        final FragmentHistory charges = tab(screen, 0);

        // An account with no history shows the empty-state view, and rows() then returns "".
        waitFor(() -> charges.getView().findViewById(R.id.txtIsNull).getVisibility() == View.VISIBLE);
        assertEquals("", rows(charges));
    }

    @Test
    public void loggedOutItAsksToLogIn() throws Exception {
        // Clearing every preference removes the stored login. The screen must then ask the user to
        // log in, and OK must move on to ActivityLogin.
        prefs().edit().clear().commit();
        ActivityHistory screen = Robolectric.buildActivity(ActivityHistory.class).setup().get();

        Dialog alert = nextAlert(null);
        assertEquals("Please log in.", message(alert));
        clickOk(alert);
        assertEquals(ActivityLogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
