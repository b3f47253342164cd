/*
 * Drives the library's singleton through real HTTP calls to a StubServer under Robolectric. Before
 * each test, FanpointOpenApi is initialized with the two keys in Product mode; some tests then
 * initialize again with other keys or with a local base URL, and the next test's setup puts
 * Product mode back. The call helper blocks on a ResponseCallback by idling the main looper, so
 * callbacks posted there can run. The http helper fetches and posts the signup page as a browser
 * would. Together the tests cover the refusal codes, the request-key chain, the order of
 * progress-listener calls and point changes.
 */
package com.ixleren.fanpoint.openapi;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.ixleren.fanpoint.openapi.service.ChangePointRequest;
import com.ixleren.fanpoint.openapi.service.ChangePointResponse;
import com.ixleren.fanpoint.openapi.service.GetFanpointUserInfoRequest;
import com.ixleren.fanpoint.openapi.service.GetFanpointUserInfoResponse;
import com.ixleren.fanpoint.openapi.service.GetUserCodeRequest;
import com.ixleren.fanpoint.openapi.service.GetUserCodeResponse;
import com.ixleren.fanpoint.openapi.service.HttpService;
import com.ixleren.fanpoint.openapi.service.LoginRequest;
import com.ixleren.fanpoint.openapi.service.LoginResponse;
import com.ixleren.fanpoint.openapi.service.LogoutRequest;
import com.ixleren.fanpoint.openapi.service.LogoutResponse;
import com.ixleren.fanpoint.openapi.service.Request;
import com.ixleren.fanpoint.openapi.service.ResponseCallback;
import com.ixleren.fanpoint.openapi.service.SetPhoneAuthRequest;
import com.ixleren.fanpoint.openapi.service.SetPhoneAuthResponse;
import com.ixleren.fanpoint.openapi.service.TestRequest;
import com.ixleren.fanpoint.openapi.service.TestResponse;
import com.ixleren.fanpoint.openapi.util.CryptoUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Fanpoint library's public calls and its envelope, through its own classes, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FanpointOpenApiTest {
    /**
     * These keys are accepted by the server; tests swap, shorten or exchange them to provoke each
     * refusal code.
     */
    static final String PRODUCT_KEY = "tsf96jl1p30d7w3gmcmove72xieibt4s";
    static final String ACCESS_KEY = "crdvfbdnhkf9yljz4onr2hdy3hiuer9z";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same instance every time, so a requestKey or listener set in one call stays on it for
     * the next.
     */
    private final FanpointOpenApi api = FanpointOpenApi.getInstance();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void initialize() {
        FanpointOpenApi.initialize(context, PRODUCT_KEY, ACCESS_KEY, FanpointOpenApi.Mode.Product);
    }

    /** Collects a call's answer; null marks onFailure. */
    private static class Result<T> implements ResponseCallback<T> {
        /**
         * Stays null when onFailure fires, so callers get null for a failed call; the envelope
         * test asserts exactly that.
         */
        T response;
        boolean done;

        public void onResponse(T response) {
            this.response = response;
            done = true;
        }

        public void onFailure() {
            done = true;
        }
    }

    private <T> T call(Consumer<ResponseCallback<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        call.accept(result);
        // Waits up to 15 seconds. Each pass idles the main looper so posted callbacks run, then
        // sleeps 20 ms so work on other threads can move on.
        for (long end = System.currentTimeMillis() + 15000; !result.done && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A timeout fails the test here instead of returning null, which keeps it distinct from an
        // onFailure answer.
        assertTrue("no answer", result.done);
        return result.response;
    }

    private static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A null form sends a GET; otherwise the form goes out as a URL-encoded POST body.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() != 200) {
            // A status other than 200 comes back as its number in text, such as "403", so tests
            // compare against it rather than catching the exception getInputStream would throw.
            return connection.getResponseCode() + "";
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private GetFanpointUserInfoResponse userInfo(String email) throws InterruptedException {
        GetFanpointUserInfoRequest request = new GetFanpointUserInfoRequest();
        request.setEmail(email);
        return call(callback -> api.getFanpointUserInfo(request, callback));
    }

    private int login(String email) throws InterruptedException {
        LoginRequest request = new LoginRequest();
        request.setEmail(email);
        LoginResponse response = call(callback -> api.login(request, callback));
        // Only the code is returned; 0 means success in every assertion that uses it.
        return response.getCode();
    }

    @Test
    public void signupPageRegistersAndTheMemberLogsInVerifiesThePhoneAndLogsOut() throws Exception {
        String email = "library@example.com", phone = "821055556666";
        // The code is 10200 while the email is unknown; once the signup form is posted, the same
        // lookup gives 0.
        assertEquals(10200, userInfo(email).getCode());

        // The page the library opens, as the web view would load it; its form posted as the browser would.
        WebView webView = new WebView(context);
        assertTrue(api.openSignupView(webView, email, phone));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://openapi.sample.example/"));
        // Inserting a 0 at the start of hashValue corrupts the hash, and the server answers with a
        // 403.
        assertEquals("403", http(url.replace("hashValue=", "hashValue=0"), null));
        // The regex reads each form field's name and value, in that attribute order. Each value is
        // URL-encoded and the pair is joined with '&'; the trailing '&' is left in place.
        Matcher field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(http(url, null));
        StringBuilder form = new StringBuilder();
        while (field.find()) {
            form.append(field.group(1)).append('=').append(URLEncoder.encode(field.group(2), "UTF-8")).append('&');
        }
        // The form is posted to the page URL with its query string cut off. The answer page calls
        // window.Fanpoint.showMypoint, which marks a completed signup.
        assertTrue(http(url.substring(0, url.indexOf('?')), form.toString()).contains("window.Fanpoint.showMypoint("));

        GetFanpointUserInfoResponse info = userInfo(email);
        assertEquals(0, info.getCode());
        // A new member has phone auth "N" until setPhoneAuth is sent with "y"; the server then
        // reports "Y" in upper case.
        assertEquals("N", info.getUser().getPhoneAuthYn());
        assertEquals(0, login(email));
        SetPhoneAuthRequest phoneAuth = new SetPhoneAuthRequest();
        phoneAuth.setEmail(email);
        phoneAuth.setPhone(phone);
        phoneAuth.setAuthYn("y");
        assertEquals(0, this.<SetPhoneAuthResponse>call(callback -> api.setPhoneAuth(phoneAuth, callback)).getCode());
        assertEquals("Y", userInfo(email).getUser().getPhoneAuthYn());

        LogoutRequest logout = new LogoutRequest();
        logout.setEmail(email);
        assertEquals(0, this.<LogoutResponse>call(callback -> api.logout(logout, callback)).getCode());
        // After logout, the same setPhoneAuth request is refused with 10201, so a logged-in member
        // is needed for that call.
        assertEquals(10201, this.<SetPhoneAuthResponse>call(callback -> api.setPhoneAuth(phoneAuth, callback)).getCode());
    }

    @Test
    public void signupPageOpensForAnEmailWithAPlusSign() throws Exception {
        WebView webView = new WebView(context);
        api.openSignupView(webView, "fan+news@example.com", "821077778888");
        String page = http(shadowOf(webView).getLastLoadedUrl(), null);
        // The plus sign has to reach the page unchanged. In a query string, a raw '+' would be
        // read as a space, so the email must arrive encoded.
        assertTrue(page, page.contains("E-mail: fan+news@example.com"));
    }

    @Test
    public void aCallMadeInAnAnswerSendsItsNewKeyAndEachCallEndsItsOwnProgress() throws Exception {
        final List<String> progress = new ArrayList<>();
        final String[] keys = new String[2];
        GetUserCodeRequest who = new GetUserCodeRequest();
        who.setEmail("star@example.com");
        TestRequest echo = new TestRequest();
        echo.setText("echo");
        api.setListener(new Progress("1", progress));
        // The outer callback starts the test call and hands it call's own callback, so the nested
        // answer is what completes call.
        TestResponse echoed = call(callback -> api.getUserCode(who, new ResponseCallback<GetUserCodeResponse>() {
            public void onResponse(GetUserCodeResponse response) {
                api.setListener(new Progress("2", progress));
                // keys[0] is the key in the response, and keys[1] is the key the library holds
                // while onResponse runs. Their being equal shows the new key is stored before the
                // answer is delivered, so a call made inside the answer sends it.
                keys[0] = response.getRequestKey();
                keys[1] = api.requestKey;
                api.test(echo, callback);
            }

            public void onFailure() {
                callback.onFailure();
            }
        }));
        assertEquals("echo", echoed.getText());
        assertEquals(keys[0], keys[1]);
        // Listener 1 begins for the first call; listener 2 is installed and begins for the nested
        // call before the first call ends. Each call then ends on the listener it began with, not
        // on whichever listener is current.
        assertEquals(Arrays.asList("1 begin", "2 begin", "1 end", "2 end"), progress);
    }

    /** Notes a progress listener's calls. */
    private static class Progress implements FanpointOpenApiListener {
        private final String name;
        private final List<String> calls;

        Progress(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        /**
         * These two method names match the library's listener interface, so they must stay spelled
         * as they are.
         */
        public void Progress_begin() {
            calls.add(name + " begin");
        }

        public void Progress_end() {
            calls.add(name + " end");
        }
    }

    @Test
    public void pointsChangeForTheUserCodeAndNeverGoBelowZero() throws Exception {
        GetUserCodeRequest userCode = new GetUserCodeRequest();
        userCode.setEmail("star@example.com");
        GetUserCodeResponse code = call(callback -> api.getUserCode(userCode, callback));
        // The user code comes from the email; the login that follows is needed before changePoint.
        assertEquals("FP10002", code.getUserCode());
        assertEquals(0, login("star@example.com"));

        ChangePointRequest change = new ChangePointRequest();
        change.setEmail("star@example.com");
        change.setUserCode(code.getUserCode());
        change.setChangePoint(-300);
        ChangePointResponse changed = call(callback -> api.changePoint(change, callback));
        assertEquals(0, changed.getCode());
        // A change of -300 lowers the point total by 300. Adding 300 restores it, and a change one
        // point larger than the starting total is refused with 10300. For example, starting at
        // 1000: 700, then 1000, then -1001 is refused.
        assertEquals(changed.getBeforePoint() - 300, changed.getAfterPoint());
        assertEquals(changed.getAfterPoint(), userInfo("star@example.com").getUser().getPoint());

        change.setChangePoint(300);
        assertEquals(changed.getBeforePoint(), this.<ChangePointResponse>call(callback -> api.changePoint(change, callback)).getAfterPoint());
        change.setChangePoint(-changed.getBeforePoint() - 1);
        assertEquals(10300, this.<ChangePointResponse>call(callback -> api.changePoint(change, callback)).getCode());
    }

    @Test
    public void testEchoesItsFieldsOnALocalServer() throws Exception {
        // initializeLocal sets the base URL directly. The test endpoint echoes text, intValue and
        // doubleValue, and also returns a testInfo object and a one-entry list.
        FanpointOpenApi.initializeLocal(context, PRODUCT_KEY, ACCESS_KEY, "http://openapi.sample.example");
        TestRequest request = new TestRequest();
        request.setText("echo");
        request.setIntValue(7);
        request.setDoubleValue(2.5);
        TestResponse response = call(callback -> api.test(request, callback));
        assertEquals(0, response.getCode());
        assertEquals("echo 7 2.5", response.getText() + " " + response.getIntValue() + " " + response.getDoubleValue());
        assertEquals("echo", response.getTestInfo().getText());
        assertEquals(1, response.getTestInfoList().size());
    }

    @Test
    public void envelopeWithWrongKeysSignatureOrRequestKeyIsRefused() throws Exception {
        FanpointOpenApi.initialize(context, PRODUCT_KEY, ACCESS_KEY.substring(1), FanpointOpenApi.Mode.Product);
        // A shortened access key gets no response at all, so Result holds null. The access key
        // given as the product key gets 10100. The product key given as the access key gets 10101.
        assertEquals(null, userInfo("star@example.com"));
        FanpointOpenApi.initialize(context, ACCESS_KEY, ACCESS_KEY, FanpointOpenApi.Mode.Product);
        assertEquals(10100, userInfo("star@example.com").getCode());
        FanpointOpenApi.initialize(context, PRODUCT_KEY, PRODUCT_KEY, FanpointOpenApi.Mode.Product);
        assertEquals(10101, userInfo("star@example.com").getCode());

        FanpointOpenApi.initialize(context, PRODUCT_KEY, ACCESS_KEY, FanpointOpenApi.Mode.Product);
        // The envelope is built by hand: its json is encrypted for one email, but its signature is
        // the md5 of another email's JSON. Sent as is through HttpService, it is refused with
        // 10101, the same code as the wrong access key.
        Request forged = new Request();
        forged.setProductKey(PRODUCT_KEY);
        forged.setJson(CryptoUtils.encrypt("{\"email\":\"star@example.com\"}", ACCESS_KEY, "7569810687919149"));
        forged.setSignature(CryptoUtils.md5("{\"email\":\"fan@example.com\"}"));
        assertEquals(10101, this.<GetFanpointUserInfoResponse>call(callback -> HttpService.getInstance(null).getFanpointUserInfo(forged, callback)).getCode());

        // An unknown request key is refused; the refusal carries no key, so the next call starts a new chain.
        api.requestKey = "stale";
        assertEquals(10102, userInfo("star@example.com").getCode());
        // Both following calls succeed, so the chain starts over after the refusal.
        assertEquals(0, userInfo("star@example.com").getCode());
        assertEquals(0, userInfo("star@example.com").getCode());
    }
}
