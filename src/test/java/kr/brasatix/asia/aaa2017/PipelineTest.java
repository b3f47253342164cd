package kr.brasatix.asia.aaa2017;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.brasatix.asia.aaa2017.Library.HtmlReader;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;

/** The build's pipeline: R and the resources load, app code runs and reaches the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PipelineTest {
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void appCodeReachesTheStandInThroughItsResources() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit stores the token before the request is made; the reply expected is that of the
        // user who holds token-fan, code A7K2Q.
        context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "token-fan").commit();

        String url = context.getString(R.string.Service_Address) + context.getString(R.string.Function_me);
        JSONObject reply = new JSONObject(HtmlReader.HttpByGetNetworkJSON(context, url, 15, new JSONObject()));

        assertEquals(200, reply.getInt("ResponseCode"));
        assertEquals("A7K2Q", reply.getJSONObject("Data").getString("UserCode"));
    }
}
