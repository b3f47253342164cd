/*
 * Tests push registration end to end and its failure path. Opening ActivityLogin registers in the
 * background and stores the registration id in the settings preferences; logging in then has to
 * send that same id, which the test reads back from the server's user record. The second test runs
 * GCMManager with no active network and checks that the listener's onError gets ERR_OTHER with the
 * IOException text.
 */
package kr.brasatix.asia.aaa2017.GCM;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Setting.ActivityLogin;
import stub.server.Backend;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push registration: the login screen registers, and the login sends the registration id. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        // Kept in a static field so the test can read the server's user records through
        // Backend.userByMail.
        server = StubServer.start();
    }

    @Test
    public void openingTheLoginScreenStoresTheRegistrationIdThatTheLoginSends() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        SharedPreferences prefs = login.getSharedPreferences(login.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        String key = login.getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE);
        // Registration runs off the main thread, so the test polls until the key has been written.
        waitFor(() -> prefs.contains(key));
        // A second register call with the same sender key must return the id that was stored, or
        // the comparison fails.
        String regId = GoogleCloudMessaging.getInstance(login).register(login.getString(R.string.google_cloud_message_key));
        assertEquals(regId, prefs.getString(key, ""));

        ((EditText) login.findViewById(R.id.edtLoginEmail)).setText("fan@example.com");
        ((EditText) login.findViewById(R.id.edtLoginPassword)).setText("123456");
        login.findViewById(R.id.btnLoginEmail).performClick();
        waitFor(login::isFinishing);
        // The login request must have sent the stored id; the server keeps it as the user's RegID.
        assertEquals(regId, Backend.userByMail(server, "fan@example.com").get("RegID").getAsString());
    }

    @Test
    public void aRegistrationWithoutNetworkIsReportedAsAnError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network means the device reports no connection at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Every callback is recorded as one line, so the first entry shows which path ran first.
        List<String> heard = new ArrayList<>();
        new GCMManager(app, app.getString(R.string.google_cloud_message_key), new GCMManager.GCMManagerListener() {
            @Override
            public void onAsyncPreExecute() {
            }

            @Override
            public boolean doInBackground(String regId) {
                return true;
            }

            @Override
            public void onError(int code, String msg) {
                heard.add("error " + code + " " + msg);
            }

            @Override
            public void onSucceed(String regId, boolean isRefresh) {
                heard.add("succeed " + regId);
            }
        }).start();
        waitFor(() -> !heard.isEmpty());
        // The message is the exception's toString, so it starts with the class name: "error
        // <ERR_OTHER> java.io.IOException: SERVICE_NOT_AVAILABLE".
        assertEquals("error " + GCMManager.ERR_OTHER + " java.io.IOException: SERVICE_NOT_AVAILABLE", heard.get(0));
    }
}
