package kr.brasatix.asia.aaa2017;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for background work, the app's settings and its alerts, shared by the tests of every screen. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper, without moving its clock, until the condition holds (background requests post their results there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
    }

    /** The stored string, null when there is none. */
    public static String pref(int key) {
        return prefs().getString(RuntimeEnvironment.getApplication().getString(key), null);
    }

    /** The message of the showing alert, null when none shows. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.txtCustomMessage);
        return message == null ? null : message.getText().toString();
    }

    /** Waits until the latest dialog is a showing alert other than the given one and returns it. */
    public static Dialog nextAlert(final Dialog previous) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest != previous && latest.isShowing() && latest.findViewById(R.id.txtCustomMessage) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog alert) {
        return ((TextView) alert.findViewById(R.id.txtCustomMessage)).getText().toString();
    }

    public static void clickOk(Dialog alert) {
        alert.findViewById(R.id.btnCustomPositive).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
