package kr.brasatix.asia.aaa2017.Library;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** HtmlReader hands each answered request to UploadLogService, which posts it to the log endpoint. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    @Test
    public void eachGetAndPostLeavesOneLogEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = app.getString(R.string.Service_Address) + app.getString(R.string.Function_config);
        JSONObject get = new JSONObject(HtmlReader.HttpByGetNetworkJSON(app, url, 15, new JSONObject()));
        JSONObject post = new JSONObject(HtmlReader.HttpByPostNetworkJSON(app, new URL(url), 15, new JSONObject().put("Mail", "fan@example.com")));

        JsonObject getEntry = runLogService(shadowOf(app).getNextStartedService());
        assertEquals(url, getEntry.getAsJsonObject("message").get("url").getAsString());
        assertEquals(get.getInt("ResponseCode"), getEntry.get("status").getAsInt());
        assertEquals(get.getJSONObject("Data").toString(), new JSONObject(getEntry.get("str1").getAsString()).toString());

        JsonObject postEntry = runLogService(shadowOf(app).getNextStartedService());
        assertEquals("fan@example.com", postEntry.getAsJsonObject("message").get("Mail").getAsString());
        assertEquals(post.getInt("ResponseCode"), postEntry.get("status").getAsInt());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Plays the host: starts the service for the recorded intent and returns the entry it leaves. */
    private static JsonObject runLogService(Intent intent) throws Exception {
        JsonArray logs = server.array("logs");
        int before;
        synchronized (server) {
            before = logs.size();
        }
        Robolectric.buildService(UploadLogService.class, intent).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            synchronized (server) {
                if (logs.size() > before) {
                    assertEquals(before + 1, logs.size());
                    return logs.get(before).getAsJsonObject();
                }
            }
        }
        fail("no log entry arrived");
        return null;
    }
}
