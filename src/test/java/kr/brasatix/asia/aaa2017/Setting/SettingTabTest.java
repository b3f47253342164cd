/*
 * Robolectric tests of the Setting rows, both in the main screen's fifth tab and in
 * ActivitySetting. openTab launches the app through MainLaunch, switches tabs and idles the main
 * looper so the fragment's views exist. logIn writes a login straight into preferences, and a test
 * reopens the tab when the shown label has to reflect it. Row taps are checked through the next
 * started intent, and the switches through preferences and through the resource each background
 * was created from.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.brasatix.asia.aaa2017.MainActivity;
import kr.brasatix.asia.aaa2017.MainLaunch;
import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.Setting.Screens.click;
import static kr.brasatix.asia.aaa2017.TestSupport.dialogMessage;
import static kr.brasatix.asia.aaa2017.Setting.Screens.nextStartedClass;
import static kr.brasatix.asia.aaa2017.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Setting tab (FragmentSetting) in the main screen, and the Setting screen that shares its layout. */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {
    @BeforeClass
    public static void server() throws Exception {
        // The server is started but not kept, because no test here reads server data.
        StubServer.start();
    }

    /**
     * The app started as the launcher starts it, on its fifth tab (selected as a tap on its indicator
     * selects it: Robolectric's TabHost keeps the indicators out of the tab bar, so they take no tap).
     */
    private static Activity openTab() {
        MainActivity main = MainLaunch.start().activity;
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Idling runs the work the tab switch posted, so the fragment's views exist before the
        // test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void logIn(Activity activity) {
        // commit() writes synchronously, so a screen opened or a row clicked right afterwards
        // reads these values.
        prefs().edit()
                .putString(activity.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "token-fan")
                .putString(activity.getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "fan@example.com")
                .putString(activity.getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "A7K2Q").commit();
    }

    private static int picture(Activity tab, int id) {
        // Robolectric's getCreatedFromResId returns the resource a drawable was made from, which
        // lets the tests compare switch images by resource id.
        return shadowOf(tab.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** A finger's tap on the middle of a view, through the window as the platform delivers it. */
    private static void tap(Activity activity, int id) {
        // Idling first lets pending layout finish, so the view's position and size are real.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims at the view's centre: a view at (100, 200) that is 80 by 40 is tapped at (140,
        // 220).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        // A down at 0 ms and an up at 10 ms form a short tap. Dispatching them through the decor
        // view makes the window route the touch to whichever view is under the point, unlike
        // performClick.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling afterwards runs whatever the touch handlers posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginRowOpensLoginOrMyPageAndShowsTheUser() {
        Activity tab = openTab();
        assertEquals(tab.getString(R.string.txt_setting_menu_login_column_01), ((TextView) tab.findViewById(R.id.txtSettingLoginID)).getText().toString());
        click(tab, R.id.layoutSettingLogin);
        assertEquals(ActivityLogin.class.getName(), nextStartedClass(tab));

        // The login label is read when the tab opens, so the tab is reopened after logIn before
        // the label is checked.
        logIn(tab);
        tab = openTab();
        // A logged-in user is shown as the mail followed by "(User code ...)".
        assertEquals("fan@example.com (User code A7K2Q)", ((TextView) tab.findViewById(R.id.txtSettingLoginID)).getText().toString());
        click(tab, R.id.layoutSettingLogin);
        assertEquals(ActivityMyPage.class.getName(), nextStartedClass(tab));
    }

    @Test
    public void myVoteListOpensTheHistoryOrAsksToLogIn() {
        Activity tab = openTab();
        click(tab, R.id.layoutSettingMyVoteList);
        // Without a login the vote list shows the login-needed alert, and its positive button
        // leads to the login screen.
        assertEquals(tab.getString(R.string.txt_custom_alert_contents_login_info_null), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCustomPositive).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStartedClass(tab));

        logIn(tab);
        // The same tab, not reopened, now opens the history, so this row checks the login at tap
        // time.
        click(tab, R.id.layoutSettingMyVoteList);
        assertEquals(ActivityHistory.class.getName(), nextStartedClass(tab));
    }

    @Test
    public void termsGuideAndVersionRowsOpenTheirScreens() {
        Activity tab = openTab();
        assertEquals("Version 1.0.10", ((TextView) tab.findViewById(R.id.txtSettingVersionInfo)).getText().toString());
        click(tab, R.id.layoutSettingAgree);
        assertEquals(ActivityServiceAgree.class.getName(), nextStartedClass(tab));
        click(tab, R.id.layoutSettingGuide);
        Intent guide = shadowOf(tab).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), guide.getComponent().getClassName());
        // The guide row opens ActivityWeb with the guide URL string resource as its "URL" extra.
        assertEquals(tab.getString(R.string.Webview_Guide), guide.getStringExtra("URL"));
        click(tab, R.id.layoutSettingVersionInfo);
        assertEquals(ActivityVersionInfo.class.getName(), nextStartedClass(tab));
    }

    @Test
    public void switchesKeepTheirStateAcrossRestarts() {
        Activity tab = openTab();
        // The push handle starts with the "on" cursor image.
        assertEquals(R.mipmap.btn_toggle_cursor, picture(tab, R.id.slideHandleSettingPush));
        click(tab, R.id.slideBtnSettingPush);
        click(tab, R.id.slideBtnSettingLogin);
        // getBoolean is given true as the default, so reading false proves each click wrote false.
        assertFalse(prefs().getBoolean(tab.getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true));
        assertFalse(prefs().getBoolean(tab.getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), true));

        // Reopening the tab shows that both switches are drawn from the saved state, with the push
        // switch's background and both handles in their off images.
        tab = openTab();
        assertEquals(R.mipmap.btn_toggle_nomal_background, picture(tab, R.id.slideBtnSettingPush));
        assertEquals(R.mipmap.btn_toggle_cursor_off, picture(tab, R.id.slideHandleSettingPush));
        assertEquals(R.mipmap.btn_toggle_cursor_off, picture(tab, R.id.slideHandleSettingLogin));
        // A real tap on the login switch's handle must turn that switch back on and swap its
        // background.
        tap(tab, R.id.slideHandleSettingLogin);
        assertEquals(R.mipmap.btn_toggle_background, picture(tab, R.id.slideBtnSettingLogin));
    }

    @Test
    public void settingScreenShowsTheSameRowsAndSwitches() {
        // ActivitySetting uses the same layout, so the same rows and switches behave here as in
        // the tab.
        Activity screen = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        assertEquals("Version 1.0.10", ((TextView) screen.findViewById(R.id.txtSettingVersionInfo)).getText().toString());
        click(screen, R.id.slideBtnSettingPush);
        assertFalse(prefs().getBoolean(screen.getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true));
        assertEquals(R.mipmap.btn_toggle_cursor_off, picture(screen, R.id.slideHandleSettingPush));
        click(screen, R.id.layoutSettingLogin);
        assertEquals(ActivityLogin.class.getName(), nextStartedClass(screen));
    }
}
