package kr.brasatix.asia.aaa2017.Charge;

import android.app.Dialog;
import android.content.ComponentName;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import kr.brasatix.asia.aaa2017.MainActivity;
import kr.brasatix.asia.aaa2017.MainLaunch;
import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static android.os.Looper.getMainLooper;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The paid page of the running app and the stand-in's state (the login is ChargeTab's). */
final class PayTestSupport {
    static final String MAIL = "fan@example.com";
    static final String USER_CODE = "A7K2Q";

    private PayTestSupport() {
    }

    /**
     * The running app on its Charge tab's page 1 (the paid page), started as the launcher starts it,
     * once the page shows its pack buttons.
     */
    static FragmentChargePay openPaidPage(MainLaunch start) throws Exception {
        MainActivity main = start.activity;
        // What a tap on the third tab does (Robolectric's TabHost keeps the tabs out of its TabWidget).
        main.tabHost.setCurrentTab(2);
        shadowOf(getMainLooper()).idle();
        final FragmentCharge tab = (FragmentCharge) main.getSupportFragmentManager().findFragmentById(R.id.layoutFrameMainView);
        ((ViewPager) tab.getView().findViewById(R.id.pagerView)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        final FragmentChargePay[] page = new FragmentChargePay[1];
        for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentChargePay) {
                page[0] = (FragmentChargePay) fragment;
            }
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid(page[0]).getAdapter() != null;
            }
        });
        return page[0];
    }

    static GridView grid(FragmentChargePay page) {
        return (GridView) page.getView().findViewById(R.id.gridButton);
    }

    static String pointText(FragmentChargePay page) {
        return ((TextView) page.getView().findViewById(R.id.txtChargePoint)).getText().toString();
    }

    static void tapPack(FragmentChargePay page, int position) {
        GridView grid = grid(page);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The host's part: the billing service that the app's bindService gets. */
    static void bindBillingService(IBinder service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
    }

    /** The seed user's points on the stand-in now. */
    static int points() throws Exception {
        for (JsonElement e : StubServer.start().array("users")) {
            JsonObject user = e.getAsJsonObject();
            if (MAIL.equals(user.get("Mail").getAsString())) {
                return user.get("Point").getAsInt();
            }
        }
        throw new AssertionError("no seed user");
    }

    /** Waits for a showing alert other than the given one and returns the latest such. */
    static Dialog nextAlert(final Dialog previous) throws Exception {
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                for (int i = shown.size() - 1; i >= 0; i--) {
                    Dialog dialog = shown.get(i);
                    if (dialog != previous && dialog.isShowing() && dialog.findViewById(R.id.txtCustomMessage) != null) {
                        found[0] = dialog;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
