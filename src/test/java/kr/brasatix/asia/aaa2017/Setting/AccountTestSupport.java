package kr.brasatix.asia.aaa2017.Setting;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Users on the stand-in, a login kept the way ActivityLogin keeps it, and waiting for the screens. */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** A new e-mail user ("normal") on the stand-in whose token is "token-" + mail. */
    static JsonObject user(String mail, String isPhoneAuth) throws Exception {
        JsonObject user = StubServer.object("Mail", mail, "Password", "123456", "UserCode", "U" + Math.abs(mail.hashCode() % 10000),
                "Point", 300, "CountryType", "ko", "PhoneNumber", "Y".equals(isPhoneAuth) ? "1055501234" : "",
                "PhoneNumberCountry", "Y".equals(isPhoneAuth) ? "82" : "", "IsPhoneAuth", isPhoneAuth,
                "ExternalType", "normal", "ExternalID", "", "Role", "user");
        JsonArray tokens = new JsonArray();
        tokens.add("token-" + mail);
        user.add("Tokens", tokens);
        StubServer.start().array("users").add(user);
        return user;
    }

    static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
    }

    static String pref(int key) {
        return prefs().getString(RuntimeEnvironment.getApplication().getString(key), null);
    }

    /** Stores the token and the user's data under the keys ActivityLogin writes after an e-mail login. */
    static void login(JsonObject user) {
        Context context = RuntimeEnvironment.getApplication();
        prefs().edit()
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), user.getAsJsonArray("Tokens").get(0).getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_POINT), user.get("Point").getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), user.get("UserCode").getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), user.get("PhoneNumber").getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), user.get("IsPhoneAuth").getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), context.getResources().getStringArray(R.array.array_login_info)[0])
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), user.get("Mail").getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_EXTERNAL_TYPE), user.get("ExternalType").getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER_COUNTRY), user.get("PhoneNumberCountry").getAsString())
                .commit();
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

    /** Waits for a shown alert other than the given one and returns it. */
    static Dialog nextAlert(final Dialog previous) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest != previous && latest.isShowing() && latest.findViewById(R.id.txtCustomMessage) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog alert) {
        return ((TextView) alert.findViewById(R.id.txtCustomMessage)).getText().toString();
    }

    static void clickOk(Dialog alert) {
        alert.findViewById(R.id.btnCustomPositive).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
