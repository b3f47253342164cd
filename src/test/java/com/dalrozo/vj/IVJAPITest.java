/*
 * Runs the SDK's static and instance calls under Robolectric against a StubServer started once for
 * the class, and reads the server's recorded JSON (server.data) back to check side effects. Most
 * tests call init first, which sets appid and gameid and blocks until the status callback fires.
 * The helpers data, answer, failure and settle turn callback interfaces into blocking calls: each
 * fills a small array from the callback and polls it with waitFor. networkDown replaces the
 * JVM-wide default ProxySelector, and networkBack puts the saved one back after every test.
 */
package com.dalrozo.vj;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.listener.IVJAppidStatus;
import com.dalrozo.vj.listener.IVJData;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.net.MessageCipher;
import com.dalrozo.vj.utils.Codec;
import com.dalrozo.vj.utils.DeviceInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VJ SDK's public calls against the stand-in (stubs/server/stub/server/VjApi). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IVJAPITest {
    /**
     * Captured when the class loads, before any test swaps it, so networkBack can restore the real
     * selector.
     */
    private static final ProxySelector NETWORK = ProxySelector.getDefault();
    /**
     * Static because it starts once for the whole class, so its data holds what every earlier test
     * sent; assertions therefore read the last entries of an array, not fixed positions.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // One test denies these permissions one at a time; granting both here gives every test
        // that does not deny them a known starting state.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private int init(IVJAPI api, String appid) throws Exception {
        // The array lets the anonymous callback write a result that the enclosing method reads.
        // Integer.MIN_VALUE marks "not answered yet", so a status of exactly that value would keep
        // waitFor waiting.
        final int[] status = {Integer.MIN_VALUE};
        api.setAppid(appid);
        api.setGameid("g1");
        api.init(app, new IVJAppidStatus() {
            @Override
            public void appidStatus(int code) {
                status[0] = code;
            }
        });
        // The status arrives asynchronously, so the value is polled rather than read straight
        // after init returns.
        waitFor(() -> status[0] != Integer.MIN_VALUE);
        return status[0];
    }

    /** Waits for an IVJData answer: the JSON handed to succee, or {"fault": code}. */
    private static JSONObject data(Consumer<IVJData> call) throws Exception {
        final JSONObject[] answer = {null};
        final String[] fault = {null};
        call.accept(new IVJData() {
            @Override
            public void succee(JSONObject json) {
                answer[0] = json;
            }

            @Override
            public void fault(String code, String msg) {
                fault[0] = code;
            }
        });
        waitFor(() -> answer[0] != null || fault[0] != null);
        // If both callbacks fire, the fault wins. Only the fault code is kept and its message is
        // dropped; wrapping it as {"fault": code} lets callers read it with getString("fault"),
        // the same way they read data fields.
        return fault[0] == null ? answer[0] : new JSONObject().put("fault", fault[0]);
    }

    /** Waits for an ApiClient call's answer and fails on its failure or error. */
    private static JSONObject answer(Consumer<ApiClient.ResultCallback2<JSONObject>> call) throws Exception {
        Object[] outcome = settle(call);
        // The failure text serves as the assertion message, so a failed call reports its code and
        // message, or its exception, instead of a bare null.
        assertNotNull((String) outcome[1], outcome[0]);
        return (JSONObject) outcome[0];
    }

    /** Waits for an ApiClient call's answer and returns its failure or error, null on success. */
    private static String failure(Consumer<ApiClient.ResultCallback2<JSONObject>> call) throws Exception {
        return (String) settle(call)[1];
    }

    /** Waits for an ApiClient call's answer: {response, null} on success, {null, failure or error} else. */
    private static Object[] settle(Consumer<ApiClient.ResultCallback2<JSONObject>> call) throws Exception {
        // Slot 0 takes the response and slot 1 the failure text; waitFor stops at whichever is set
        // first.
        final Object[] outcome = {null, null};
        call.accept(new ApiClient.ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                outcome[0] = response;
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // The text is "code message", with the code first.
                outcome[1] = errorCode + " " + errorMsg;
            }

            @Override
            public void onError(Throwable e) {
                // Throwable.toString begins with the exception's class name, which the raw-picture
                // test checks with startsWith.
                outcome[1] = e.toString();
            }
        });
        waitFor(() -> outcome[0] != null || outcome[1] != null);
        return outcome;
    }

    /** The network goes down: every plain HTTP connection goes to a proxy that is not there. */
    private static void networkDown() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void networkBack() {
        // Runs after every test, even one that never called networkDown; setting the same selector
        // again changes nothing.
        ProxySelector.setDefault(NETWORK);
    }

    @Test
    public void initReportsWhetherTheServerKnowsTheAppid() throws Exception {
        // Each init gets its own new IVJAPI, so the unknown appid's status is checked before the
        // known appid "vjdemo" is set on any instance.
        assertEquals(IVJAPI.VJ_APPID_INVALID, init(new IVJAPI(), "no-such-app"));
        assertEquals(IVJAPI.VJ_SUCCESS, init(new IVJAPI(), "vjdemo"));
    }

    @Test
    public void loadDataHandsOnOnePageOfPlayers() throws Exception {
        init(new IVJAPI(), "vjdemo");
        // loadData's myId goes out as the page and info as the page size.
        JSONObject page = data(callback -> IVJAPI.loadData(app, "2", "2", callback));

        // With page "2" of size "2", the first player is p3, since p1 and p2 make up page 1, and
        // an isNextPage of "1" says more pages follow.
        assertEquals("p3", page.getJSONArray("data").getJSONObject(0).getString("id"));
        assertEquals(2, page.getJSONArray("data").length());
        assertEquals("1", page.getString("isNextPage"));
        assertEquals("元", page.getString("unit"));
    }

    @Test
    public void sharedReportsTheShareWithTheListsRid() throws Exception {
        init(new IVJAPI(), "vjdemo");
        // The share is reported against a list that was already fetched; the last assertion checks
        // that the newest share carries the rid of the newest list.
        data(callback -> IVJAPI.loadData(app, "1", "5", callback));
        JSONObject share = data(callback -> IVJAPI.shared(app, "p4", String.valueOf(IVJAPI.VJ_Sina), callback));

        assertEquals(share.toString(), "1", share.getString("result"));
        // The reward is compared with a delta of 0, so it must be exactly 1.0.
        assertEquals(1.0, share.getDouble("reward"), 0);
        JsonObject vj = server.data.getAsJsonObject("vj");
        JsonArray lists = vj.getAsJsonArray("lists"), shares = vj.getAsJsonArray("shares");
        assertEquals(lists.get(lists.size() - 1).getAsJsonObject().get("rid"), shares.get(shares.size() - 1).getAsJsonObject().get("rid"));
    }

    @Test
    public void withTheNetworkDownLoadDataAndSharedFaultMinusOne() throws Exception {
        init(new IVJAPI(), "vjdemo");
        // The network goes down only after init, so init itself reached the server; after that,
        // both data calls fault with code "-1".
        networkDown();
        assertEquals("-1", data(callback -> IVJAPI.loadData(app, "1", "5", callback)).getString("fault"));
        assertEquals("-1", data(callback -> IVJAPI.shared(app, "p4", String.valueOf(IVJAPI.VJ_Sina), callback)).getString("fault"));
    }

    @Test
    public void aPictureFetchedRawIsAnErrorForItIsNoJson() throws Exception {
        init(new IVJAPI(), "vjdemo");
        // The first player's image URL serves a picture, not JSON, so fetchRawUrl fails with a
        // JSONException reported through onError.
        String picture = data(callback -> IVJAPI.loadData(app, "1", "5", callback)).getJSONArray("data").getJSONObject(0).getString("img");
        String error = failure(cb -> new ApiClient().fetchRawUrl(app, picture, cb));
        assertTrue(error, error.startsWith("org.json.JSONException"));
    }

    @Test
    public void withoutPhoneAndStoragePermissionsLoadDataFaults1001() throws Exception {
        // init is never called here. Denying either permission alone is enough for fault "1001":
        // phone state is denied first, then granted again so that only storage is missing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("1001", data(callback -> IVJAPI.loadData(app, "1", "5", callback)).getString("fault"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("1001", data(callback -> IVJAPI.loadData(app, "1", "5", callback)).getString("fault"));
    }

    @Test
    public void theOtherApiClientCallsReachTheStandIn() throws Exception {
        // applicationInit and the three token settings come before init. Their values are read
        // from the server's own stored config, so the later token exchange matches what the server
        // expects.
        IVJAPI.applicationInit(app);
        IVJAPI sdk = new IVJAPI();
        JsonObject weibo = server.data.getAsJsonObject("vj").getAsJsonObject("weibo");
        sdk.setWeibo_app_key(weibo.get("app_key").getAsString());
        sdk.setWeibo_app_secret(weibo.get("app_secret").getAsString());
        sdk.setWeibo_redirect_url(weibo.get("redirect_uri").getAsString());
        init(sdk, "vjdemo");
        ApiClient api = new ApiClient();
        Context c = app;

        // The five players come back with a rid. Sharing one of them under that rid adds to the
        // balance, which must reach at least 0.5 so that the 0.5 withdrawal can go through.
        JSONObject players = answer(cb -> api.getNearbyPlayers(c, "1", "", "", "3", "", "{}", cb));
        assertEquals(5, players.getJSONArray("data").length());
        String rid = players.getString("rid");
        assertEquals("1", answer(cb -> api.reportShare(c, "p1", rid, "1", cb)).getString("result"));
        double money = answer(cb -> api.getAbleMoney(c, cb)).getDouble("money");
        assertTrue(money >= 0.5);

        JSONObject order = answer(cb -> api.submitWithdraw(c, "1", "0.5", "13800000000", "", "vj@alipay.example", "Tester", cb));
        // The withdrawal lowers the balance by its amount; for example, a balance of 1.0 leaves
        // order money 0.5. The 0.001 delta absorbs floating-point rounding.
        assertEquals(money - 0.5, order.getDouble("money"), 0.001);
        // The first entry of the withdraw log is the order that was just made.
        assertEquals(order.getInt("order_id"), answer(cb -> api.getWithdrawLog(c, "1", cb))
                .getJSONArray("data").getJSONObject(0).getInt("order_id"));
        assertTrue(answer(cb -> api.getCashLog(c, "1", "50", cb)).getJSONArray("data").length() >= 2);
        assertEquals("Nick", answer(cb -> api.updateUserInfo(c, "1", "2", "10", "wx1", "music", "Nick", "", "", "", "", cb))
                .getJSONObject("data").getString("nickname"));
        assertTrue(answer(cb -> api.getUserLevel(c, cb)).getInt("shares") >= 1);
        assertEquals(2, answer(cb -> api.getCarticalByType(c, "1", cb)).getJSONArray("data").length());
        assertTrue(answer(cb -> api.shortenUrl(c, "http://example.com/a/long/page", cb)).getString("url").startsWith("http://m.api.example/s/"));
        assertEquals("pb1", answer(cb -> api.reportResult(c, "pb1", cb)).getString("pbkey"));
        // The msg parameter is built by hand in layers: the plain query text is encrypted with
        // MessageCipher, its bytes are encoded with Codec, and the result is URL-encoded for the
        // query string.
        String balanceUrl = "http://sr.api.example/cmyablemoney/1?msg=" + URLEncoder.encode(Codec.encode(MessageCipher.encrypt(
                "mid=vjdemo&udid=" + DeviceInfo.udid, "YOUR_MSG_KEY").getBytes()), "UTF-8");
        assertEquals(money - 0.5, answer(cb -> api.fetchUrl(c, balanceUrl, cb)).getDouble("money"), 0.001);
        // Both fetchUrl and fetchRawUrl parse this balance JSON, unlike the picture, which
        // fetchRawUrl rejects.
        assertEquals(money - 0.5, answer(cb -> api.fetchRawUrl(c, balanceUrl, cb)).getDouble("money"), 0.001);

        // The token that getWeiboToken receives is the one that the upload sends.
        answer(cb -> api.getWeiboToken(c, "code-1", cb));
        String picture = players.getJSONArray("data").getJSONObject(0).getString("img");
        // A player picture is uploaded with the text; a pic_size above zero shows the image bytes
        // reached the server.
        JSONObject status = answer(cb -> api.uploadWeiboImage(c, "Look at Mia", picture, cb));
        assertEquals("Look at Mia", status.getString("text"));
        assertTrue(status.getInt("pic_size") > 0);

        assertEquals("1", answer(cb -> api.submitFeedback(c, "Works well", cb)).getString("result"));
        assertEquals("1", answer(cb -> api.addPost(c, "Tester", "13800000000", "VJ Co", "100", cb)).getString("result"));
        // Index 0 holds this submission because no other test in the class sends feedback.
        assertEquals("Works well", server.data.getAsJsonObject("vj").getAsJsonArray("feedback").get(0).getAsJsonObject().get("content").getAsString());
    }
}
