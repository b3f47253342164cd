package kr.brasatix.asia.aaa2017.Charge;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The seed user's login kept as ActivityLogin keeps it, the stand-in's state, and waiting for screens. */
final class PayTestSupport {
    static final String MAIL = "fan@example.com";
    static final String USER_CODE = "A7K2Q";

    private PayTestSupport() {
    }

    static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
    }

    static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The seed user (token-fan, phone verified) logged in. */
    static void login() {
        prefs().edit()
                .putString(key(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "token-fan")
                .putString(key(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), MAIL)
                .putString(key(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), USER_CODE)
                .putString(key(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "Y")
                .commit();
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

    /** Runs the main looper, letting background requests finish, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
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

    static String message(Dialog alert) {
        return ((TextView) alert.findViewById(R.id.txtCustomMessage)).getText().toString();
    }

    static void clickOk(Dialog alert) {
        alert.findViewById(R.id.btnCustomPositive).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
