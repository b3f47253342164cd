package kr.brasatix.asia.aaa2017.GCM;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Setting.ActivityLogin;
import stub.server.Backend;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration: the login screen registers, and the login sends the registration id. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    /** Runs the main looper until the condition holds (the registration runs in the background). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void openingTheLoginScreenStoresTheRegistrationIdThatTheLoginSends() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        SharedPreferences prefs = login.getSharedPreferences(login.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        String key = login.getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE);
        waitFor(() -> prefs.contains(key));
        String regId = GoogleCloudMessaging.getInstance(login).register(login.getString(R.string.google_cloud_message_key));
        assertEquals(regId, prefs.getString(key, ""));

        ((EditText) login.findViewById(R.id.edtLoginEmail)).setText("fan@example.com");
        ((EditText) login.findViewById(R.id.edtLoginPassword)).setText("123456");
        login.findViewById(R.id.btnLoginEmail).performClick();
        waitFor(login::isFinishing);
        assertEquals(regId, Backend.userByMail(server, "fan@example.com").get("RegID").getAsString());
    }
}
