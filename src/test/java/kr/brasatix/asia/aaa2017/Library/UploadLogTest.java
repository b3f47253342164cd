/*
 * Tests that HtmlReader's GET and POST calls against a local StubServer each start one
 * UploadLogService intent, and that running that intent posts exactly one entry to the server's
 * "logs" array. That entry carries the request URL or body, the status and the reply data. One
 * StubServer is started for the whole class and shared by every test, some of which add their own
 * routes to it. runLogService stands in for the system: it starts the service for a recorded
 * intent, then polls the shared log array under the server's monitor until the new entry shows up.
 * Other tests cover the default timeout against a socket that never answers, an empty 401 body and
 * a 201 body.
 */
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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** HtmlReader hands each answered request to UploadLogService, which posts it to the log endpoint. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {
    /**
     * Started once in server() before any test runs; every test reads from or adds routes to this
     * one instance.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    @Test
    public void eachGetAndPostLeavesOneLogEntry() throws Exception {
        // The GET and the POST go to the same config endpoint, and each call is expected to start
        // the log service once, in call order, so the first intent popped belongs to the GET and
        // the second to the POST.
        Application app = RuntimeEnvironment.getApplication();
        String url = app.getString(R.string.Service_Address) + app.getString(R.string.Function_config);
        JSONObject get = new JSONObject(HtmlReader.HttpByGetNetworkJSON(app, url, 15, new JSONObject()));
        JSONObject post = new JSONObject(HtmlReader.HttpByPostNetworkJSON(app, new URL(url), 15, new JSONObject().put("Mail", "fan@example.com")));

        JsonObject getEntry = runLogService(shadowOf(app).getNextStartedService());
        assertEquals(url, getEntry.getAsJsonObject("message").get("url").getAsString());
        assertEquals(get.getInt("ResponseCode"), getEntry.get("status").getAsInt());
        // Both sides go through org.json and are serialized again, so spacing or quoting in str1
        // cannot change the outcome.
        assertEquals(get.getJSONObject("Data").toString(), new JSONObject(getEntry.get("str1").getAsString()).toString());

        JsonObject postEntry = runLogService(shadowOf(app).getNextStartedService());
        assertEquals("fan@example.com", postEntry.getAsJsonObject("message").get("Mail").getAsString());
        assertEquals(post.getInt("ResponseCode"), postEntry.get("status").getAsInt());
        // No third intent: each request started the service exactly once.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aLogEntryKeepsAmpersandsPercentsAndNonAsciiText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = app.getString(R.string.Service_Address) + app.getString(R.string.Function_config);
        // The nickname mixes the form separators & and =, a percent sign, a plus and a non-ASCII
        // character; the round trip shows none of them was dropped or left encoded in the log
        // entry.
        String nick = "Tom & Jerry = 100% \uD32C+";
        HtmlReader.HttpByPostNetworkJSON(app, new URL(url), 15, new JSONObject().put("Nick", nick));
        assertEquals(nick, runLogService(shadowOf(app).getNextStartedService()).getAsJsonObject("message").get("Nick").getAsString());
    }

    @Test
    public void aStalledRequestEndsAtTheDefaultTimeout() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Binds a free loopback port with a backlog of 1 and never calls accept, so a connection
        // can be made but no byte is ever answered; try-with-resources closes the socket when the
        // test ends.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final String url = "https://localhost:" + stalled.getLocalPort() + "/api/config";
            // The request runs on its own thread so the test can bound its wait instead of
            // blocking on the stalled call.
            FutureTask<String> request = new FutureTask<>(() -> HtmlReader.HttpByGetNetworkJSON(app, url, HtmlReader.HTML_READER_DEFAULT_TIME_OUT, new JSONObject()));
            Thread thread = new Thread(request);
            // A daemon thread cannot keep the JVM alive if the request is still blocked when the
            // test ends.
            thread.setDaemon(true);
            thread.start();
            try {
                // If the request has not ended within 60 s, get throws TimeoutException, which
                // fails the test; reaching fail means a reply came back.
                request.get(60, TimeUnit.SECONDS);
                fail("a server that never answers gave a reply");
            } catch (ExecutionException e) {
                // The task's exception arrives wrapped in ExecutionException; its cause must be
                // the socket timeout, and its text becomes the failure message.
                assertTrue(e.getCause().toString(), e.getCause() instanceof SocketTimeoutException);
            }
        }
    }

    @Test
    public void anErrorWithAnEmptyBodyReturnsAndLogsItsStatus() throws Exception {
        server.route(StubServer.BACKEND, "/test/empty-401", request -> new StubServer.Reply(401, "", "application/json"));
        Application app = RuntimeEnvironment.getApplication();
        URL url = new URL(app.getString(R.string.Service_Address) + "test/empty-401");
        // An error status with an empty body must give back an empty string, not an exception, and
        // the service intent must still record 401; the default of 0 makes a missing extra fail.
        assertEquals("", HtmlReader.HttpByPostNetworkJSON(app, url, 15, new JSONObject().put("Mail", "fan@example.com")));
        assertEquals(401, shadowOf(app).getNextStartedService().getIntExtra(UploadLogService.INTEXT_EXTRA_RESULT, 0));
    }

    @Test
    public void aCreatedReplyKeepsItsBody() throws Exception {
        // The route echoes the posted Mail parameter as a JSON object, so the exact-string check
        // shows both that the POST body reached the server and that a 201 body is handed back
        // unchanged.
        server.route(StubServer.BACKEND, "/test/created", request -> new StubServer.Reply(201, StubServer.object("Mail", request.param("Mail")).toString(), "application/json"));
        Application app = RuntimeEnvironment.getApplication();
        URL url = new URL(app.getString(R.string.Service_Address) + "test/created");
        assertEquals("{\"Mail\":\"fan@example.com\"}", HtmlReader.HttpByPostNetwork(app, url, 15, new JSONObject().put("Mail", "fan@example.com")));
    }

    /** Plays the host: starts the service for the recorded intent and returns the entry it leaves. */
    private static JsonObject runLogService(Intent intent) throws Exception {
        // This is the server's live array, not a copy, so its size is read only while holding the
        // server's monitor.
        JsonArray logs = server.array("logs");
        int before;
        synchronized (server) {
            before = logs.size();
        }
        // create() followed by startCommand(0, 1) runs onStartCommand once with no flags and start
        // id 1, as a single start request would.
        Robolectric.buildService(UploadLogService.class, intent).create().startCommand(0, 1);
        // Polls every 20 ms for up to 10 s, because the entry may arrive after startCommand
        // returns.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            synchronized (server) {
                if (logs.size() > before) {
                    // More than one new entry would mean a single intent was posted more than
                    // once.
                    assertEquals(before + 1, logs.size());
                    return logs.get(before).getAsJsonObject();
                }
            }
        }
        fail("no log entry arrived");
        // Never reached, since fail throws; the return only satisfies the compiler.
        return null;
    }
}
