/*
 * Robolectric tests of the version screen, run against a shared StubServer. open() builds the
 * screen and waits until the server's version text is shown. Two tests change shared server
 * settings (Version_Android, or removing Button_Title_Android) and put them back in finally, so
 * the other tests in the class still see the original values even when an assertion fails.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.TestSupport.clickOk;
import static kr.brasatix.asia.aaa2017.TestSupport.dialogMessage;
import static kr.brasatix.asia.aaa2017.TestSupport.message;
import static kr.brasatix.asia.aaa2017.TestSupport.nextAlert;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityVersionInfoTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    /**
     * This cannot be used when the settings load fails, because the server version text then never
     * fills and the wait would not end.
     */
    private static ActivityVersionInfo open() throws Exception {
        final ActivityVersionInfo screen = Robolectric.buildActivity(ActivityVersionInfo.class).setup().get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.txtVersionServer)).length() > 0);
        return screen;
    }

    @Test
    public void updateSaysTheAppIsCurrent() throws Exception {
        ActivityVersionInfo screen = open();

        // The local version comes from the app build, and the server line is "Latest version "
        // followed by the Version_Android setting.
        assertEquals("Current version 1.0.10", ((TextView) screen.findViewById(R.id.txtVersionLocal)).getText().toString());
        assertEquals("Latest version " + server.settings().get("Version_Android").getAsString(),
                ((TextView) screen.findViewById(R.id.txtVersionServer)).getText().toString());
        // When the server version matches the local one, the update button only shows the
        // already-current alert.
        screen.findViewById(R.id.btnVersionUpdate).performClick();
        assertEquals(screen.getString(R.string.txt_custom_alert_current_version), message(nextAlert(null)));
    }

    @Test
    public void aNewerServerVersionOffersTheStorePage() throws Exception {
        JsonObject settings = server.settings();
        String version = settings.get("Version_Android").getAsString();
        // 1.0.11 is newer than the local 1.0.10, so the update button must offer the upgrade
        // message from the same settings object.
        settings.addProperty("Version_Android", "1.0.11");
        try {
            ActivityVersionInfo screen = open();
            screen.findViewById(R.id.btnVersionUpdate).performClick();
            Dialog alert = nextAlert(null);
            assertEquals(settings.get("UpgradeMessage_Android").getAsString(), message(alert));

            clickOk(alert);
            // Pressing OK must open an ACTION_VIEW intent whose data is the app-download URL
            // string resource.
            Intent store = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(screen.getString(R.string.Webview_AppDownload), store.getDataString());
        } finally {
            settings.addProperty("Version_Android", version);
        }
    }

    @Test
    public void updateDoesNothingWhileTheServersVersionIsUnknown() throws Exception {
        JsonObject settings = server.settings();
        // Removing this key makes the settings load end in the error2 alert, which is why the
        // screen is built directly here and not through open(). remove() returns the element, so
        // finally can put it back.
        JsonElement title = settings.remove("Button_Title_Android");
        try {
            ActivityVersionInfo screen = Robolectric.buildActivity(ActivityVersionInfo.class).setup().get();
            Dialog alert = nextAlert(null);
            assertEquals(screen.getString(R.string.txt_custom_alert_contents_exception_error2), message(alert));
            clickOk(alert);

            screen.findViewById(R.id.btnVersionUpdate).performClick();
            // With no server version known, tapping update must leave no dialog message to read.
            assertNull(dialogMessage());
        } finally {
            settings.add("Button_Title_Android", title);
        }
    }
}
