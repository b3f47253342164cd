/*
 * Robolectric tests for the web payment screens and for the payment-method list that leads to
 * them. The class @Config puts ShadowPostingWebView behind every WebView, so posted(...) reads
 * back the URL and form body a screen posted, while shadowOf(webView(...)) reaches the last loaded
 * URL, the WebViewClient and the JavaScript interfaces. Tests that need a signed-in user call
 * ChargeTab.logIn first. install() together with checkActivities(true) decides which links can
 * resolve to an app, and continueOnInvalidCertificate() drives the client's SSL-error path through
 * the app's own dialog.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.support.v7.app.AlertDialog;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.MAIL;
import static kr.brasatix.asia.aaa2017.Charge.PayTestSupport.USER_CODE;
import static kr.brasatix.asia.aaa2017.Charge.ChargeTab.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web payments: the payment page posted in the app, its awards:// and intent: links, Wechat in the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class WebPaymentTest {

    /**
     * Runs once before any test of the class, so the server is already up when logIn or a payment
     * screen talks to it.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Both ActivityInappInicis and ActivityInappFocusm are searched through this one id, so both
     * layouts must keep their WebView under R.id.webView.
     */
    private static WebView webView(android.app.Activity screen) {
        return screen.findViewById(R.id.webView);
    }

    private static ShadowPostingWebView posted(android.app.Activity screen) {
        return Shadow.extract(webView(screen));
    }

    /** What the page's certificate error is answered with when the user taps continue in the app's dialog. */
    private static String continueOnInvalidCertificate(android.app.Activity screen) {
        // A one-element array lets the anonymous handler write the outcome; it stays null if the
        // app calls neither proceed nor cancel.
        final String[] answer = new String[1];
        // Overriding both outcomes records whichever one the app's client picks, without any real
        // TLS involved.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        // Calls the app's client directly with an untrusted-certificate error that carries no
        // certificate; the next line assumes the client answers by showing an AlertDialog whose
        // positive button means continue.
        shadowOf(webView(screen)).getWebViewClient().onReceivedSslError(webView(screen), handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://localhost/web/pay"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-thread work the click posted, so a deferred proceed or cancel has happened
        // before the answer is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Both certificate tests expect "cancel" here even though the user pressed continue.
        return answer[0];
    }

    /**
     * Uses the same extras as focusmPostsTheUsersCodeAndMailToItsUrl; setup() takes the activity
     * through create, start and resume, so the page has already been posted when this returns.
     */
    private static ActivityInappFocusm openFocusm() {
        Intent open = new Intent().putExtra("URL", RuntimeEnvironment.getApplication().getString(R.string.Webview_Focusm_Inapp)).putExtra("Title", "Wechat")
                .putExtra("Email", MAIL).putExtra("UserCode", USER_CODE);
        return Robolectric.buildActivity(ActivityInappFocusm.class, open).setup().get();
    }

    /** A stand-in app on this device that opens VIEW links of the scheme. */
    private static void install(String packageName, String scheme) {
        // With checkActivities(true), a startActivity that no activity resolves throws instead of
        // being recorded, so a fallback link only works if some installed app claims its scheme.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        // The component is registered before its filter, so the filter has an activity to attach
        // to.
        packages.addActivityIfNotPresent(app);
        // VIEW plus DEFAULT plus the scheme is what an implicit VIEW intent with that scheme needs
        // in order to match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(app, filter);
    }

    @Test
    @Config(qualifiers = "ko")
    public void cultureOpensTheWebPaymentPostingUserCodeMethodAndProduct() throws Exception {
        // The seed user is logged in first; the posted body below must carry USER_CODE.
        logIn();
        ActivityChargeList list = Robolectric.buildActivity(ActivityChargeList.class, new Intent().putExtra("SKU_POSITION", 2)).setup().get();
        ListView methods = list.findViewById(R.id.listCustomAlert);
        // Row 1 is checked by its shown name under the ko locale before it is tapped, so the tap
        // is known to pick that method.
        assertEquals("\u25cf \ubb38\ud654\uc0c1\ud488\uad8c", ((AdapterChargeList.ChargeListColumn) methods.getAdapter().getItem(1)).STR_Payment_Name);
        // A null view is enough: only the position and id reach the list's click listener.
        methods.performItemClick(null, 1, 1);
        // The intent the list started is replayed into ActivityInappInicis just as the platform
        // would deliver it.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertTrue(list.isFinishing());

        ActivityInappInicis payment = Robolectric.buildActivity(ActivityInappInicis.class, started).setup().get();
        assertEquals(payment.getString(R.string.Webview_Inicis_Inapp), posted(payment).postedUrl);
        // The body is a plain form string: the logged-in code, the culture method, and the pack at
        // SKU_POSITION 2, which comes out as web_point_4000.
        assertEquals("UserCode=" + USER_CODE + "&PayMethod=culture&Product=web_point_4000", posted(payment).postedData);
    }

    @Test
    public void anAwardsLinkOpensTheWebPaymentAndThePagesCloseWebClosesIt() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("awards://go/https://localhost/web/pay/inicis/done?no=7"));
        // Resolving through the real package manager checks that the app's manifest sends awards
        // links to ActivityInappInicis.
        ComponentName handler = link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(ActivityInappInicis.class.getName(), handler.getClassName());

        ActivityInappInicis payment = Robolectric.buildActivity(ActivityInappInicis.class, link.setComponent(handler)).setup().get();
        assertEquals("https://localhost/web/pay/inicis/done?no=7", shadowOf(webView(payment)).getLastLoadedUrl());

        ((ActivityInappInicis.AndroidBridge) shadowOf(webView(payment)).getJavascriptInterface("Android")).closeWeb();
        // Idling lets any work closeWeb posted to the main thread run before finishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(payment.isFinishing());
    }

    @Test
    public void intentLinksOpenTheirAppOrElseItsStorePage() throws Exception {
        logIn();
        // From here on an unresolvable link fails loudly, so the market fallbacks below only pass
        // because the market scheme is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install("com.android.vending", "market");
        install("com.kbcard.appcard", "kb-acp");
        Intent open = new Intent().putExtra("SKU", "web_point_1000").putExtra("Type", "paypal").putExtra("UserCode", USER_CODE).putExtra("IsExternalCall", false);
        ActivityInappInicis payment = Robolectric.buildActivity(ActivityInappInicis.class, open).setup().get();
        WebViewClient client = shadowOf(webView(payment)).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView(payment), "intent://pay?id=1#Intent;scheme=kb-acp;package=com.kbcard.appcard;end"));
        assertEquals("kb-acp://pay?id=1", shadowOf(payment).getNextStartedActivity().getDataString());

        // No app claims ispmobile, so the app opens the store page of the package named in the
        // link instead.
        assertTrue(client.shouldOverrideUrlLoading(webView(payment), "intent://pay#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;end"));
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", shadowOf(payment).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView(payment), "intent://pay#Intent;scheme=shinhan-sr-ansimclick;package=com.shcard.smartpay;end"));
        assertEquals("market://details?id=com.shcard.smartpay", shadowOf(payment).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void wechatOpensThePaymentPageInTheBrowserWithCodeAndMail() throws Exception {
        logIn();
        // Under zh-rCN the pack at position 0 offers Wechat as its second method.
        ActivityChargeList list = Robolectric.buildActivity(ActivityChargeList.class, new Intent().putExtra("SKU_POSITION", 0)).setup().get();
        ListView methods = list.findViewById(R.id.listCustomAlert);
        assertEquals("\u25cf Wechat", ((AdapterChargeList.ChargeListColumn) methods.getAdapter().getItem(1)).STR_Payment_Name);
        methods.performItemClick(null, 1, 1);

        Intent browser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(list.getString(R.string.Webview_Focusm_Inapp) + "?userId=" + USER_CODE + "&email=" + URLEncoder.encode(MAIL, "UTF-8"), browser.getDataString());
        // The list closes itself after handing off to the browser.
        assertTrue(list.isFinishing());
    }

    @Test
    public void focusmPostsTheUsersCodeAndMailToItsUrl() throws Exception {
        Intent open = new Intent().putExtra("URL", RuntimeEnvironment.getApplication().getString(R.string.Webview_Focusm_Inapp)).putExtra("Title", "Wechat")
                .putExtra("Email", MAIL).putExtra("UserCode", USER_CODE);
        ActivityInappFocusm payment = Robolectric.buildActivity(ActivityInappFocusm.class, open).setup().get();
        // The expected literal must match the value of R.string.Webview_Focusm_Inapp passed in the
        // URL extra.
        assertEquals("https://localhost/web/pay/focusm", posted(payment).postedUrl);
        // Same userId and email pair as the Wechat browser link, but sent as the POST body.
        assertEquals("userId=" + USER_CODE + "&email=" + URLEncoder.encode(MAIL, "UTF-8"), posted(payment).postedData);
    }

    @Test
    public void inicisDoesNotLoadAPageWhoseCertificateIsInvalid() throws Exception {
        // Any SKU and type will do; only the certificate handling is under test.
        Intent open = new Intent().putExtra("SKU", "web_point_1000").putExtra("Type", "paypal").putExtra("UserCode", USER_CODE).putExtra("IsExternalCall", false);
        ActivityInappInicis payment = Robolectric.buildActivity(ActivityInappInicis.class, open).setup().get();
        assertEquals("cancel", continueOnInvalidCertificate(payment));
    }

    @Test
    public void focusmDoesNotLoadAPageWhoseCertificateIsInvalid() throws Exception {
        assertEquals("cancel", continueOnInvalidCertificate(openFocusm()));
    }

    @Test
    public void focusmStaysOpenOnALinkThatNoAppOnTheDeviceOpens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActivityInappFocusm payment = openFocusm();
        // No app handles weixin here and unresolved starts throw, yet the client still claims the
        // link and the screen stays open instead of crashing or closing.
        assertTrue(shadowOf(webView(payment)).getWebViewClient().shouldOverrideUrlLoading(webView(payment), "weixin://wap/pay?prepayid=wx1"));
        assertFalse(payment.isFinishing());
    }
}
