package kr.brasatix.asia.aaa2017.Setting;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.TestSupport.clickOk;
import static kr.brasatix.asia.aaa2017.Setting.AccountTestSupport.login;
import static kr.brasatix.asia.aaa2017.TestSupport.message;
import static kr.brasatix.asia.aaa2017.TestSupport.nextAlert;
import static kr.brasatix.asia.aaa2017.TestSupport.pref;
import static kr.brasatix.asia.aaa2017.TestSupport.prefs;
import static kr.brasatix.asia.aaa2017.Setting.AccountTestSupport.user;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ActivityChangePasswordTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static void submit(ActivityChangePassword screen, String current, String password, String again) {
        ((EditText) screen.findViewById(R.id.edtCurrentPassword)).setText(current);
        ((EditText) screen.findViewById(R.id.edtChangePassword)).setText(password);
        ((EditText) screen.findViewById(R.id.edtChangePasswordOK)).setText(again);
        screen.findViewById(R.id.btnChangePasswordCommit).performClick();
    }

    @Test
    public void theNewPasswordLogsInAfterwards() throws Exception {
        login(user("password.ok@example.com", "Y"));
        ActivityChangePassword screen = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();

        submit(screen, "123456", "654321", "654321");
        // The change goes through the server, so the test waits for the screen to finish instead
        // of checking at once.
        waitFor(screen::isFinishing);
        assertEquals("Your password is changed.", ShadowToast.getTextOfLatestToast());

        // Clearing every preference logs out, so the login that follows shows the server now
        // accepts the new password; the stored e-mail shows that login succeeded.
        prefs().edit().clear().commit();
        ActivityLogin loginScreen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) loginScreen.findViewById(R.id.edtLoginEmail)).setText("password.ok@example.com");
        ((EditText) loginScreen.findViewById(R.id.edtLoginPassword)).setText("654321");
        loginScreen.findViewById(R.id.btnLoginEmail).performClick();
        waitFor(loginScreen::isFinishing);
        assertEquals("password.ok@example.com", pref(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS));
    }

    @Test
    public void theFormAndAWrongCurrentPasswordAreRefused() throws Exception {
        JsonObject user = user("password.wrong@example.com", "Y");
        login(user);
        ActivityChangePassword screen = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();

        // Five characters are refused with the length alert.
        submit(screen, "123456", "65432", "65432");
        Dialog alert = nextAlert(null);
        assertEquals(screen.getString(R.string.txt_custom_alert_password_not_length_6), message(alert));
        clickOk(alert);

        // Right length, but the repeat differs in one digit, so the mismatch alert is expected.
        submit(screen, "123456", "654321", "654322");
        // Each nextAlert is given the previous alert, and each alert is closed with clickOk before
        // the next submission.
        Dialog mismatch = nextAlert(alert);
        assertEquals(screen.getString(R.string.txt_custom_alert_password_not_ok), message(mismatch));
        clickOk(mismatch);

        // A valid form with a wrong current password gets the server's message as the alert.
        submit(screen, "111111", "654321", "654321");
        assertEquals("The current password is wrong.", message(nextAlert(mismatch)));
        assertEquals("123456", user.get("Password").getAsString());
        assertFalse(screen.isFinishing());
    }
}
