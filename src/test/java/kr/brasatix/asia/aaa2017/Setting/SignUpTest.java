/*
 * Drives sign-up and password recovery from the login screen against a StubServer started once for
 * the class, reading the codes and passwords it mails and checking the accounts it stores. Each
 * screen is either taken from the activity the previous screen started, or built directly from an
 * Intent carrying the "email" and "authNumber" extras that verification would pass on. Every wait
 * polls the main looper through waitFor, since the app's requests post their results there. The
 * tests share the server's users, so each uses its own mail address, and one creates its account
 * only when it is missing.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kr.brasatix.asia.aaa2017.R;
import stub.server.AccountApi;
import stub.server.Backend;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.Setting.Screens.click;
import static kr.brasatix.asia.aaa2017.Setting.Screens.nextStartedClass;
import static kr.brasatix.asia.aaa2017.Setting.Screens.pref;
import static kr.brasatix.asia.aaa2017.Setting.Screens.startedFrom;
import static kr.brasatix.asia.aaa2017.Setting.Screens.type;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static kr.brasatix.asia.aaa2017.Setting.Screens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up (terms, a mailed code, the form) and finding a password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Shared by every test in the class: codeSentTo reads the mail it sends, and the account
     * checks read its users.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    /** The e-mail verification screen once the server's domains are in, with the mail typed. */
    private static void typeMail(ActivityEmailAuth auth, String name, String domain) throws Exception {
        // The domains come from the server, so the spinner stays empty until that request's result
        // has been run on the main looper.
        Spinner domains = auth.findViewById(R.id.spinWhiteAddress);
        waitFor(() -> domains.getCount() > 0);
        // Selects the entry equal to the domain; with no match the spinner keeps its current
        // selection, and with several matches the last one wins.
        for (int i = 0; i < domains.getCount(); i++) {
            if (domain.equals(domains.getItemAtPosition(i))) {
                domains.setSelection(i);
            }
        }
        type(auth, R.id.edtEmailAddress, name);
    }

    private static String codeSentTo(String mail) throws Exception {
        // lastSentTo gives null until the server has mailed this address, which happens only after
        // the app's request reaches it.
        waitFor(() -> server.lastSentTo(mail) != null);
        String text = server.lastSentTo(mail);
        // The code is the mail text's last four characters, so a text ending "... 4821" gives
        // "4821"; a text shorter than four characters would throw.
        return text.substring(text.length() - 4);
    }

    @Test
    public void signUpGoesThroughTheTermsTheMailedCodeAndTheForm() throws Exception {
        ActivityLogin login = LoginTest.openLogin();
        click(login, R.id.btnMembershipEmail);
        // The terms screen is started for a result, so it is built from the captured intent, and
        // its result is handed back to the login screen by hand.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        ActivityUserAgree agree = Robolectric.buildActivity(ActivityUserAgree.class, started.intent).setup().get();
        click(agree, R.id.txtAllAgree);
        // Passes the terms screen's result code and intent to the login screen, which then
        // finishes and starts e-mail verification.
        shadowOf(login).receiveResult(started.intent, shadowOf(agree).getResultCode(), shadowOf(agree).getResultIntent());
        assertTrue(login.isFinishing());

        ActivityEmailAuth auth = startedFrom(login, ActivityEmailAuth.class);
        typeMail(auth, "signup.fan", "example.com");
        click(auth, R.id.btnEmailAuthRequest);
        // Types the code the server actually mailed, so the commit is accepted.
        type(auth, R.id.edtEmailAuth, codeSentTo("signup.fan@example.com"));
        click(auth, R.id.btnEmailAuthCommit);
        waitFor(auth::isFinishing);

        ActivityMembership membership = startedFrom(auth, ActivityMembership.class);
        // The verified address reaches the form already filled in.
        assertEquals("signup.fan@example.com", ((EditText) membership.findViewById(R.id.edtLoginEmail)).getText().toString());
        type(membership, R.id.edtLoginPassword, "246810");
        type(membership, R.id.edtLoginPasswordOK, "246810");
        click(membership, R.id.btnMembershipCommit);
        waitFor(membership::isFinishing);

        JsonObject user = Backend.userByMail(server, "signup.fan@example.com");
        assertEquals("246810", user.get("Password").getAsString());
        // The server assigns a code of five capital letters or digits, and the app must store
        // exactly that code in its settings.
        assertTrue(user.get("UserCode").getAsString().matches("[A-Z0-9]{5}"));
        assertEquals(user.get("UserCode").getAsString(), pref(membership, R.string.SHARED_PREFERENCES_SETTING_USER_CODE));
        // The stored access token has to be one of the tokens the server lists for this user.
        assertTrue(user.getAsJsonArray("Tokens").toString().contains(pref(membership, R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN)));
        assertEquals("email", pref(membership, R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO));
        assertEquals("normal", pref(membership, R.string.SHARED_PREFERENCES_SETTING_EXTERNAL_TYPE));
        // After the form is accepted, the app goes on to phone verification.
        assertEquals(ActivityPhoneAuth.class.getName(), nextStartedClass(membership));
    }

    @Test
    public void aNaverLoginFinishedOnTheFormLogsIn() throws Exception {
        // Builds the form as verification would leave it, without going through the e-mail steps.
        Intent form = new Intent().putExtra("email", "naver.form@example.com").putExtra("authNumber", "0000");
        ActivityMembership membership = Robolectric.buildActivity(ActivityMembership.class, form).setup().get();
        // The Naver SDK's part: its login ends and hands the result to the form's handler.
        OAuthLogin.getInstance().startOauthLoginActivity(membership, ActivityMembership.mOAuthLoginHandler);

        waitFor(membership::isFinishing);
        // The account is looked up by the address the Naver login yields, not by the one put into
        // the form.
        JsonObject user = Backend.userByMail(server, "test.naver@example.com");
        assertTrue(user.getAsJsonArray("Tokens").toString().contains(pref(membership, R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN)));
        assertEquals("naver", pref(membership, R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO));
        assertEquals("test.naver@example.com", pref(membership, R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS));
    }

    @Test
    public void signUpRefusesARegisteredMailAShortOrWrongCodeAndABadForm() throws Exception {
        ActivityEmailAuth auth = Robolectric.buildActivity(ActivityEmailAuth.class).setup().get();
        typeMail(auth, "fan", "example.com");
        click(auth, R.id.btnEmailAuthRequest);
        waitForDialog("This e-mail is already registered.");

        // The second address is new, so the server mails it a code.
        typeMail(auth, "checks.fan", "example.com");
        click(auth, R.id.btnEmailAuthRequest);
        String code = codeSentTo("checks.fan@example.com");
        // Three digits are refused with the message about the four-digit size.
        type(auth, R.id.edtEmailAuth, "123");
        click(auth, R.id.btnEmailAuthCommit);
        waitForDialog(auth.getString(R.string.txt_custom_alert_contents_sign_number_size_4));
        // Picks a four-digit code that differs from the real one: "0000", unless the mailed code
        // is "0000", in which case "1111". Only the value is wrong, so the server's message is the
        // one shown.
        type(auth, R.id.edtEmailAuth, "0000".equals(code) ? "1111" : "0000");
        click(auth, R.id.btnEmailAuthCommit);
        waitForDialog("The verification code is wrong.");

        // Opens the form with the correct code, so the refusals that follow come from the form's
        // own checks.
        Intent form = new Intent().putExtra("email", "checks.fan@example.com").putExtra("authNumber", code);
        ActivityMembership membership = Robolectric.buildActivity(ActivityMembership.class, form).setup().get();
        // Five characters fail the six-character check even though both fields match.
        type(membership, R.id.edtLoginPassword, "12345");
        type(membership, R.id.edtLoginPasswordOK, "12345");
        click(membership, R.id.btnMembershipCommit);
        waitForDialog(membership.getString(R.string.txt_custom_alert_password_not_length_6));
        // Only the first field changes, so "123456" against "12345" fails the confirmation check.
        type(membership, R.id.edtLoginPassword, "123456");
        click(membership, R.id.btnMembershipCommit);
        waitForDialog(membership.getString(R.string.txt_custom_alert_password_not_ok));
        // The passwords now match, but the address differs from the one the code was sent to.
        type(membership, R.id.edtLoginEmail, "other.fan@example.com");
        click(membership, R.id.btnMembershipCommit);
        waitForDialog(membership.getString(R.string.txt_custom_alert_contents_email_mismatch));
    }

    @Test
    public void findPasswordMailsANewPasswordThatLogsInAndGoesOnToPhoneVerification() throws Exception {
        // Holds the server's monitor over both the lookup and the add, so no other code locking on
        // the server can add the same mail in between. The account is created only when it is
        // missing, which keeps reruns against the same server from adding it twice.
        synchronized (server) {
            if (Backend.userByMail(server, "lost.fan@example.com") == null) {
                AccountApi.newUser(server, "lost.fan@example.com", "111111", "normal", "", "en");
            }
        }
        ActivityLogin login = LoginTest.openLogin();
        click(login, R.id.btnFindPassword);
        ActivityFindPassword find = startedFrom(login, ActivityFindPassword.class);
        type(find, R.id.edtFindEmail, "lost.fan@example.com");
        click(find, R.id.btnFindEmail);
        waitFor(find::isFinishing);

        String mailed = server.lastSentTo("lost.fan@example.com");
        // The new password is the mail text's last six characters, and it must differ from the
        // "111111" the account was created with.
        String password = mailed.substring(mailed.length() - 6);
        assertNotEquals("111111", password);
        type(login, R.id.edtLoginEmail, "lost.fan@example.com");
        type(login, R.id.edtLoginPassword, password);
        // Logs in on the same login screen with the mailed password, which shows that the server
        // now accepts it.
        click(login, R.id.btnLoginEmail);
        waitFor(login::isFinishing);
        // The stored phone flag is "N", and the login goes on to phone verification.
        assertEquals("N", pref(login, R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH));
        assertEquals(ActivityPhoneAuth.class.getName(), nextStartedClass(login));
    }

    @Test
    public void findPasswordRefusesAnEmptyABadAndAnUnknownMail() throws Exception {
        ActivityFindPassword find = Robolectric.buildActivity(ActivityFindPassword.class).setup().get();
        // Clicked with the field empty, the mail is refused before any format check.
        click(find, R.id.btnFindEmail);
        waitForDialog(find.getString(R.string.txt_custom_alert_contents_email_null));
        // Text without an "@" is refused as not being an e-mail.
        type(find, R.id.edtFindEmail, "nobody");
        click(find, R.id.btnFindEmail);
        waitForDialog(find.getString(R.string.txt_custom_alert_contents_not_email_form));
        // A well-formed but unregistered address gets the server's message.
        type(find, R.id.edtFindEmail, "nobody@example.com");
        click(find, R.id.btnFindEmail);
        waitForDialog("No account uses this e-mail.");
    }
}
