package kr.brasatix.asia.aaa2017.Charge;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kr.brasatix.asia.aaa2017.MainActivity;
import kr.brasatix.asia.aaa2017.MainLaunch;
import kr.brasatix.asia.aaa2017.R;

import static android.os.Looper.getMainLooper;
import static kr.brasatix.asia.aaa2017.TestSupport.prefs;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The Charge tab as the running app shows it, logged in as ActivityLogin leaves the prefs. */
final class ChargeTab {
    private ChargeTab() {
    }

    /** Runs the main looper for a while (answers still on their way arrive). */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The seed user fan@example.com, as ActivityLogin stores the login and the user's data (auto-login on, not the first launch). */
    static void logIn() {
        prefs().edit()
                .putBoolean(string(R.string.SHARED_PREFERENCES_SETTING_NEW_APP), true)
                .putString(string(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "token-fan")
                .putString(string(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "fan@example.com")
                .putString(string(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "A7K2Q")
                .putString(string(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), "01012345678")
                .putString(string(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER_COUNTRY), "82")
                .putString(string(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "Y")
                .commit();
    }

    /** Starts the app, taps the Charge tab and waits for page 0 to show its buttons. */
    static FragmentChargeFree open() throws Exception {
        MainActivity main = MainLaunch.start().activity;
        // What a tap on the tab bar does (under Robolectric's TabHost the bar itself holds no views).
        main.tabHost.setCurrentTab(2);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(string(R.string.tab_tag3)) != null);
        FragmentCharge tab = (FragmentCharge) main.getSupportFragmentManager().findFragmentByTag(string(R.string.tab_tag3));
        waitFor(() -> !tab.getChildFragmentManager().getFragments().isEmpty());
        FragmentChargeFree page = (FragmentChargeFree) tab.getChildFragmentManager().getFragments().get(0);
        waitFor(() -> grid(page).getAdapter() != null);
        return page;
    }

    static GridView grid(FragmentChargeFree page) {
        return (GridView) page.getView().findViewById(R.id.gridButton);
    }

    /** Taps the button showing this picture. */
    static void tap(FragmentChargeFree page, int picture) {
        GridView grid = grid(page);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((AdapterGridButton.GridButtonColumn) grid.getAdapter().getItem(i)).resImage == picture) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no such button");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a button of the showing alert. */
    static void answer(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }
}
