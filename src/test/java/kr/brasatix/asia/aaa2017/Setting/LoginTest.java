/*
 * Robolectric tests of ActivityLogin, covering e-mail, Naver, Facebook and Google login against
 * one shared StubServer. knowExternal first makes the server know or forget an external account,
 * which decides whether login goes straight through or asks for the terms first. The tests drive
 * the screen with the Screens helpers, hold until the screen finishes, and then assertLoggedIn
 * matches the stored token, user code, mail and login type against the server's user. Screens
 * started for a result, such as the terms screen and Google sign-in, get their result fed back
 * with receiveResult.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Iterator;

import kr.brasatix.asia.aaa2017.R;
import stub.server.AccountApi;
import stub.server.Backend;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.Setting.Screens.click;
import static kr.brasatix.asia.aaa2017.Setting.Screens.nextStartedClass;
import static kr.brasatix.asia.aaa2017.Setting.Screens.pref;
import static kr.brasatix.asia.aaa2017.Setting.Screens.type;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static kr.brasatix.asia.aaa2017.Setting.Screens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ActivityLogin as the Setting tab starts it: e-mail, Naver, Facebook and Google logins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    /**
     * Package-visible, so other tests in this package can open the login screen the same way.
     */
    static ActivityLogin openLogin() {
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    /** The account of a sign-in stand-in: made known to the server, or forgotten. */
    static void knowExternal(boolean known, String type, String id, String mail) {
        // The lookup and the change that depends on it both run under the server's monitor, so any
        // code that also synchronizes on the server sees them as one step.
        synchronized (server) {
            JsonObject user = AccountApi.userByExternal(server, type, id);
            if (known && user == null) {
                AccountApi.newUser(server, mail, "", type, id, "en");
            } else if (!known && user != null) {
                // The user is matched by identity (==) against the object just looked up, and
                // removed through the iterator, which avoids a ConcurrentModificationException
                // while walking the array.
                for (Iterator<JsonElement> i = server.array("users").iterator(); i.hasNext(); ) {
                    if (i.next() == user) {
                        i.remove();
                    }
                }
            }
        }
    }

    /**
     * The token is searched for with its quotes in the JSON text of the Tokens array, so a short
     * token cannot match inside a longer one: "abc" matches ["abc"] but not ["xabc"].
     */
    private static void assertLoggedIn(Activity activity, String mail, String loginInfo) {
        String token = pref(activity, R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN);
        JsonObject user = Backend.userByMail(server, mail);
        assertTrue(user.getAsJsonArray("Tokens").toString().contains("\"" + token + "\""));
        assertEquals(user.get("UserCode").getAsString(), pref(activity, R.string.SHARED_PREFERENCES_SETTING_USER_CODE));
        assertEquals(mail, pref(activity, R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS));
        assertEquals(loginInfo, pref(activity, R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO));
    }

    private static void assertNoTermsAsked(Activity activity) {
        // This empties the activity's queue of started intents and fails on any start of the terms
        // screen. Later nextStartedClass calls on the same activity then return null.
        for (String started; (started = nextStartedClass(activity)) != null; ) {
            assertNotEquals(ActivityUserAgree.class.getName(), started);
        }
    }

    @Test
    public void emailLoginStoresTheTokenAndTheUser() throws Exception {
        ActivityLogin login = openLogin();
        // The address is typed in mixed case, and assertLoggedIn below expects the lower-case form
        // to be stored.
        type(login, R.id.edtLoginEmail, "Fan@example.com");
        type(login, R.id.edtLoginPassword, "123456");
        click(login, R.id.btnLoginEmail);

        waitFor(login::isFinishing);
        assertLoggedIn(login, "fan@example.com", "email");
        assertEquals("Y", pref(login, R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH));
        // Nothing else is started after this login, because this account's phone is already
        // verified ("Y").
        assertNull(nextStartedClass(login));
    }

    @Test
    public void emailLoginRefusesAnEmptyMailABadMailAShortPasswordAndAWrongPassword() throws Exception {
        // Each check is only reached once the earlier ones pass: empty mail, malformed mail, empty
        // password, five-character password, and finally a well-formed but wrong password that the
        // server refuses.
        ActivityLogin login = openLogin();
        click(login, R.id.btnLoginEmail);
        waitForDialog(login.getString(R.string.txt_custom_alert_contents_email_null));

        type(login, R.id.edtLoginEmail, "fan@example");
        click(login, R.id.btnLoginEmail);
        waitForDialog(login.getString(R.string.txt_custom_alert_contents_not_email_form));

        type(login, R.id.edtLoginEmail, "fan@example.com");
        click(login, R.id.btnLoginEmail);
        waitForDialog(login.getString(R.string.txt_custom_alert_empty_password));

        type(login, R.id.edtLoginPassword, "12345");
        click(login, R.id.btnLoginEmail);
        waitForDialog(login.getString(R.string.txt_custom_alert_password_not_length_6));

        type(login, R.id.edtLoginPassword, "654321");
        click(login, R.id.btnLoginEmail);
        waitForDialog("The password is wrong.");
        // Screens.pref returns "" for a missing key, so "" here means no token was stored.
        assertEquals("", pref(login, R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN));
    }

    @Test
    public void naverLoginOfAKnownAccountLogsStraightIn() throws Exception {
        // Making the Naver account known beforehand is what lets the login skip the terms screen.
        knowExternal(true, "naver", "naver-test-1", "test.naver@example.com");
        ActivityLogin login = openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLoginNaver).getVisibility());
        click(login, R.id.btnLoginNaver);

        waitFor(login::isFinishing);
        assertLoggedIn(login, "test.naver@example.com", "naver");
        assertNoTermsAsked(login);
    }

    @Test
    public void facebookLoginOfANewAccountGoesThroughTheTermsFirst() throws Exception {
        // Forgetting the Facebook account makes this a first login, which must go through the
        // terms screen before an account exists.
        knowExternal(false, "facebook", "fb-test-1", null);
        ActivityLogin login = openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLoginFacebook).getVisibility());
        click(login, R.id.btnLoginFacebook);

        // The terms screen is started only after an asynchronous step, so the queue is peeked
        // until an entry appears.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ActivityUserAgree.class.getName(), started.intent.getComponent().getClassName());
        // The terms screen is built from the intent it was started with, and its text is waited
        // for because it comes from the server.
        ActivityUserAgree agree = Robolectric.buildActivity(ActivityUserAgree.class, started.intent).setup().get();
        TextView terms = agree.findViewById(R.id.txtSettingAgreeUse);
        waitFor(() -> terms.getText().toString().startsWith("Terms of service"));
        click(agree, R.id.txtAllAgree);
        assertTrue(agree.isFinishing());
        // Feeds the terms screen's result code and data back to the login screen, as the platform
        // would, so the signup can go on.
        shadowOf(login).receiveResult(started.intent, shadowOf(agree).getResultCode(), shadowOf(agree).getResultIntent());

        waitFor(login::isFinishing);
        assertLoggedIn(login, "test.facebook@example.com", "facebook");
        // The new account must be recorded on the server as a Facebook account under the mail it
        // got.
        assertEquals("facebook", Backend.userByMail(server, "test.facebook@example.com").get("ExternalType").getAsString());
        // A new account goes on to phone verification next.
        assertEquals(ActivityPhoneAuth.class.getName(), nextStartedClass(login));
    }

    @Test
    public void googleLoginOfAKnownAccountLogsStraightIn() throws Exception {
        knowExternal(true, "google", "g-test-1", "test.google@example.com");
        ActivityLogin login = openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLoginGoogle).getVisibility());
        click(login, R.id.btnLoginGoogle);

        // Here the sign-in intent is already queued after the click, and it is answered with
        // RESULT_OK and an empty intent.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, new Intent());

        waitFor(login::isFinishing);
        assertLoggedIn(login, "test.google@example.com", "google");
        assertNoTermsAsked(login);
    }

    @Test
    public void theGoogleHelperTellsItsCallerOfTheConnection() throws Exception {
        ActivityLogin login = openLogin();
        // A one-element array lets the anonymous callback set a flag, since the local must be
        // effectively final.
        boolean[] connected = {false};
        login.onGoogleLoginConnected(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                connected[0] = true;
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        }, null, null);
        waitFor(() -> connected[0]);
    }

    /**
     * Under the zh-rCN qualifier all three social buttons must be gone while the e-mail button is
     * not.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void socialButtonsStayHiddenInSimplifiedChinese() {
        ActivityLogin login = openLogin();
        for (int id : new int[]{R.id.btnLoginNaver, R.id.btnLoginFacebook, R.id.btnLoginGoogle}) {
            assertEquals(View.GONE, login.findViewById(id).getVisibility());
        }
        assertNotEquals(View.GONE, login.findViewById(R.id.btnLoginEmail).getVisibility());
    }
}
