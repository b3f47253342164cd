/*
 * Robolectric tests of phone verification under a Korean locale, run against a shared StubServer.
 * sendCode() builds the screen, checks the default country, types a national number, asks for a
 * code and waits for the confirming toast. The server records the code it texts for each full
 * number, and lastSentTo returns it, so a test can type back either the real code or a different
 * one. One test completes verification, and the other is refused twice.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.Setting.AccountTestSupport.login;
import static kr.brasatix.asia.aaa2017.TestSupport.message;
import static kr.brasatix.asia.aaa2017.TestSupport.nextAlert;
import static kr.brasatix.asia.aaa2017.TestSupport.pref;
import static kr.brasatix.asia.aaa2017.Setting.AccountTestSupport.user;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class ActivityPhoneAuthTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    /**
     * Callers must log in before calling this, and each caller uses its own number so that
     * lastSentTo returns that test's code.
     */
    private static ActivityPhoneAuth sendCode(String nationalNumber) throws Exception {
        ActivityPhoneAuth screen = Robolectric.buildActivity(ActivityPhoneAuth.class).setup().get();
        assertEquals("Korea (+82)", ((Spinner) screen.findViewById(R.id.spinCountryCode)).getSelectedItem());
        ((EditText) screen.findViewById(R.id.edtPhoneNumber)).setText(nationalNumber);
        screen.findViewById(R.id.btnPhoneAuthRequest).performClick();
        // The null check comes first because no toast has been shown yet before the reply arrives.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("A verification code"));
        return screen;
    }

    @Test
    public void theTextedCodeVerifiesThePhone() throws Exception {
        JsonObject user = user("phone.ok@example.com", "N");
        login(user);
        ActivityPhoneAuth screen = sendCode("1055510001");
        // Once a code is requested, the number field is locked.
        assertFalse(screen.findViewById(R.id.edtPhoneNumber).isEnabled());

        ((EditText) screen.findViewById(R.id.edtPhoneAuth)).setText(server.lastSentTo("821055510001"));
        screen.findViewById(R.id.btnPhoneAuthCommit).performClick();
        waitFor(screen::isFinishing);

        // Success closes the screen with RESULT_OK, flips IsPhoneAuth on the server's user to "Y",
        // and stores the number and the country code as separate preferences.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Y", user.get("IsPhoneAuth").getAsString());
        assertEquals("Y", pref(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH));
        assertEquals("1055510001", pref(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER));
        assertEquals("82", pref(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER_COUNTRY));
    }

    @Test
    public void aShortOrWrongCodeIsRefused() throws Exception {
        JsonObject user = user("phone.wrong@example.com", "N");
        login(user);
        ActivityPhoneAuth screen = sendCode("1055510002");
        String code = server.lastSentTo("821055510002");
        EditText edtPhoneAuth = screen.findViewById(R.id.edtPhoneAuth);

        // A two-digit entry must be refused with the length alert.
        edtPhoneAuth.setText("12");
        screen.findViewById(R.id.btnPhoneAuthCommit).performClick();
        Dialog alert = nextAlert(null);
        assertEquals(screen.getString(R.string.txt_custom_alert_contents_sign_number_size_4), message(alert));

        // This always picks a four-digit code that differs from the one sent: 1111 if the sent
        // code is 0000, and 0000 otherwise.
        edtPhoneAuth.setText(code.equals("0000") ? "1111" : "0000");
        screen.findViewById(R.id.btnPhoneAuthCommit).performClick();
        assertEquals("The verification code is wrong.", message(nextAlert(alert)));
        // After a wrong code the user stays unverified and the screen stays open.
        assertEquals("N", user.get("IsPhoneAuth").getAsString());
        assertFalse(screen.isFinishing());
    }
}
