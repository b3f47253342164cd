/*
 * Robolectric tests of the my-page screen, run against one StubServer shared by the class. Each
 * test stores a user through login() and builds ActivityMyPage. It then checks what the screen
 * shows, where each row's tap leads, and what logout and withdrawal leave behind, both in
 * SharedPreferences (read through pref) and in the server's users array. Every test uses its own
 * mail address, so users made by one test don't change what another test sees.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.TestSupport.clickOk;
import static kr.brasatix.asia.aaa2017.Setting.AccountTestSupport.login;
import static kr.brasatix.asia.aaa2017.TestSupport.message;
import static kr.brasatix.asia.aaa2017.TestSupport.nextAlert;
import static kr.brasatix.asia.aaa2017.TestSupport.pref;
import static kr.brasatix.asia.aaa2017.Setting.AccountTestSupport.user;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyPageTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(ActivityMyPage screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndCopiesTheUserCode() throws Exception {
        // The second argument to user() is the IsPhoneAuth value. With "Y" the phone row shows the
        // number, and with "N" it shows the not-verified message.
        JsonObject user = user("mypage.show@example.com", "Y");
        login(user);
        ActivityMyPage screen = Robolectric.buildActivity(ActivityMyPage.class).setup().get();

        // For an e-mail account the login row shows the mail, then "(E-mail login)" on a second
        // line.
        assertEquals("mypage.show@example.com\n(E-mail login)", text(screen, R.id.txtLoginState));
        assertEquals("1055501234", text(screen, R.id.txtPhoneAuth));
        // The second phone text is hidden once the phone is verified.
        assertEquals(View.GONE, screen.findViewById(R.id.txtPhoneAuth02).getVisibility());

        screen.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the user code from the server's own user record into the first item
        // of the primary clip.
        assertEquals(user.get("UserCode").getAsString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // For an e-mail login, tapping the login row opens the password change screen.
        screen.findViewById(R.id.layoutLoginState).performClick();
        assertEquals(ActivityChangePassword.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnverifiedPhoneRowOpensVerificationAndExternalAccountsHaveNoPasswordRow() throws Exception {
        JsonObject user = user("mypage.naver@example.com", "N");
        // Setting an ExternalType makes this an external account, and for such an account the
        // password row must be hidden.
        user.addProperty("ExternalType", "naver");
        login(user);
        ActivityMyPage screen = Robolectric.buildActivity(ActivityMyPage.class).setup().get();

        assertEquals(screen.getString(R.string.txt_pohne_not_auth_message), text(screen, R.id.txtPhoneAuth));
        assertEquals(View.GONE, screen.findViewById(R.id.txtChangePassword).getVisibility());

        screen.findViewById(R.id.layoutPhoneAuth).performClick();
        // The verification screen is launched for a result, which is why it is read from the
        // for-result queue and not from getNextStartedActivity.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityPhoneAuth.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheStoredUserAndSignsOut() throws Exception {
        login(user("mypage.logout@example.com", "Y"));
        ActivityMyPage screen = Robolectric.buildActivity(ActivityMyPage.class).setup().get();
        // The Naver SDK is put through a login start first, with a handler that ignores the
        // outcome. This makes the NEED_LOGIN check at the end depend on what logout did.
        OAuthLogin.getInstance().startOauthLoginActivity(screen, new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
            }
        });

        screen.findViewById(R.id.btnLogout).performClick();

        assertTrue(screen.isFinishing());
        // Logout must remove the token and the mail, while the point value is kept and reset to
        // "0".
        assertNull(pref(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN));
        assertNull(pref(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS));
        assertEquals("0", pref(R.string.SHARED_PREFERENCES_SETTING_USER_POINT));
        assertEquals(OAuthLoginState.NEED_LOGIN, OAuthLogin.getInstance().getState(screen));
    }

    @Test
    public void withdrawDeletesTheAccountAndLogsOut() throws Exception {
        JsonObject user = user("mypage.leave@example.com", "Y");
        login(user);
        ActivityMyPage screen = Robolectric.buildActivity(ActivityMyPage.class).setup().get();

        // Withdrawal takes two dialogs: a confirmation, then a notice naming the deleted mail. The
        // previous dialog is passed to nextAlert so that the next one is fetched.
        screen.findViewById(R.id.btnMemberLeave).performClick();
        Dialog confirm = nextAlert(null);
        assertEquals(screen.getString(R.string.txt_custom_alert_contents_membership_leave), message(confirm));
        clickOk(confirm);

        Dialog done = nextAlert(confirm);
        assertEquals("Your account mypage.leave@example.com is deleted.", message(done));
        // The user object this test created must be gone from the server, and the token must
        // already be cleared before the last dialog is dismissed.
        assertTrue(!server.array("users").contains(user));
        assertNull(pref(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN));
        clickOk(done);
        // The screen closes only after the final OK.
        waitFor(screen::isFinishing);
    }
}
