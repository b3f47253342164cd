/*
 * Drives the News tab through MainActivity as MainLaunch starts it: openNewsTab can write a login
 * to shared preferences, switches to the fourth tab and returns the FragmentNews in the main
 * frame, and page moves its ViewPager to a position and returns that page's WebView. Tests then
 * read what each WebView loaded, and with which extra headers, through ShadowWebView. They call
 * its WebViewClient and the "Android" JavaScript bridge directly. They read started activities
 * with MainLaunch.nextStarted, which removes each intent it returns.
 */
package kr.brasatix.asia.aaa2017.News;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kr.brasatix.asia.aaa2017.ActivityWebBrowser;
import kr.brasatix.asia.aaa2017.MainActivity;
import kr.brasatix.asia.aaa2017.MainLaunch;
import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.MainLaunch.nextStarted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The News tab (tab 4): its four pages, the Home notice bar leading to it, and the links in a page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
    /**
     * Application context, used for resource strings, shared preferences and the package manager.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The app started as the launcher starts it, the user logged in or not, then the News tab chosen. */
    private FragmentNews openNewsTab(boolean loggedIn) {
        // The launch finishes the intro and clears the started-activity record, so later
        // nextStarted calls see only what the tab does.
        MainActivity main = MainLaunch.start().activity;
        if (loggedIn) {
            // Written with commit, which stores the values before returning, and written before
            // the tab is chosen, so the News pages created afterwards read them; tests expect
            // these three values as the Authorization, UserCode and Email headers.
            c.getSharedPreferences(c.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE).edit()
                    .putString(c.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "token-fan")
                    .putString(c.getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "A7K2Q")
                    .putString(c.getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "fan@example.com").commit();
        }
        // Robolectric's TabHost shadow keeps the tab views out of the TabWidget, so the tab is chosen
        // by the call that a tap on it makes.
        main.tabHost.setCurrentTab(3);
        // Lets the work queued by the tab switch run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3 is the fourth tab; the cast fails if another fragment holds the frame.
        return (FragmentNews) main.getSupportFragmentManager().findFragmentById(R.id.layoutFrameMainView);
    }

    /** Shows the tab's page at this position and returns its WebView. */
    private static WebView page(FragmentNews news, int position) {
        ViewPager pager = (ViewPager) news.getView().findViewById(R.id.pagerView);
        pager.setCurrentItem(position);
        // Lets the pager create and attach the page's fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Relies on the tag FragmentPagerAdapter gives each page, "android:switcher:" + pager id +
        // ":" + position; a page that was never created gives null here.
        Fragment page = news.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        // Each page keeps its WebView as the first child of its layoutFrameView.
        return (WebView) ((ViewGroup) page.getView().findViewById(R.id.layoutFrameView)).getChildAt(0);
    }

    @Test
    public void theFourPagesLoadTheirUrlsWithVersionAndLanguage() {
        FragmentNews news = openNewsTab(false);
        // Ordered as the pager's positions, 0 Notice, 1 News, 2 Tvcast, 3 Event, so urls[position]
        // is the address that page is expected to load first.
        int[] urls = {R.string.Webview_Notice, R.string.Webview_News, R.string.Webview_Tvcast, R.string.Webview_Event};
        for (int position = 0; position < 4; position++) {
            ShadowWebView web = shadowOf(page(news, position));
            assertEquals(c.getString(urls[position]), web.getLastLoadedUrl());
            Map<String, String> headers = web.getLastAdditionalHttpHeaders();
            // Every page, logged in or not, is expected to send the app version and the locale's
            // language; with no qualifier the locale is English.
            assertEquals("1.0.10", headers.get("Version"));
            assertEquals("en", headers.get("Accept-Language"));
            // Logged out, none of the three user headers may be sent.
            assertFalse(headers.containsKey("Authorization"));
            assertFalse(headers.containsKey("UserCode"));
            assertFalse(headers.containsKey("Email"));
        }
    }

    /**
     * The ko qualifier sets the locale, which the Accept-Language header is expected to follow;
     * the login adds the three user headers.
     */
    @Test
    @Config(qualifiers = "ko")
    public void onceLoggedInThePagesCarryTheUser() {
        Map<String, String> headers = shadowOf(page(openNewsTab(true), 0)).getLastAdditionalHttpHeaders();
        assertEquals("ko", headers.get("Accept-Language"));
        assertEquals("token-fan", headers.get("Authorization"));
        assertEquals("A7K2Q", headers.get("UserCode"));
        assertEquals("fan@example.com", headers.get("Email"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseAsksForChinesePages() {
        // The same rule under Chinese, checked on the News page at position 1.
        assertEquals("zh", shadowOf(page(openNewsTab(false), 1)).getLastAdditionalHttpHeaders().get("Accept-Language"));
    }

    @Test
    public void theHomeNoticeBarOpensTheNewsTabOnTheHeadlinesPage() throws Exception {
        MainLaunch start = MainLaunch.start();
        // The intro's result carries the headline as a JSON string in the HeadLine extra; its
        // HeadLineURL names the page the bar should open.
        String headline = new JSONObject(start.introResult.getStringExtra("HeadLine")).getString("HeadLineURL");
        // A headline under the Event address is what should make the tab open on position 3, the
        // Event page.
        assertTrue(headline.startsWith(c.getString(R.string.Webview_Event) + "/"));
        start.activity.findViewById(R.id.layoutNoticeBar).performClick();
        // Unlike idle(), advances the looper clock by 200 ms, so work that the click schedules
        // with a short delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        FragmentNews news = (FragmentNews) start.activity.getSupportFragmentManager().findFragmentById(R.id.layoutFrameMainView);
        assertEquals(3, ((ViewPager) news.getView().findViewById(R.id.pagerView)).getCurrentItem());
        // The Event page is expected to load the headline itself rather than its usual address.
        assertEquals(headline, shadowOf(page(news, 3)).getLastLoadedUrl());
    }

    @Test
    public void linksOpenTheirAppOrTheMarketThePlayerOrLoadInPlace() throws Exception {
        // Logged in and on the Tvcast page, so the service's pages here carry the user's headers.
        WebView webView = page(openNewsTab(true), 2);
        ShadowWebView web = shadowOf(webView);

        // An intent: link whose app is missing opens the market on its package; once installed, the app.
        String link = "intent://show/5#Intent;scheme=fanapp;package=com.example.fanapp;end";
        // With nothing installed that resolves the intent, the client is expected to open the
        // market search for the link's package.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent market = nextStarted();
        assertEquals("market://search?q=pname:com.example.fanapp", market.getDataString());
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.fanapp";
        app.activityInfo.name = "com.example.fanapp.Show";
        // Registers an activity for exactly the intent parsed from the link, so the package
        // manager now resolves it and the same call opens the app.
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(Intent.parseUri(link, Intent.URI_INTENT_SCHEME), app);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("fanapp://show/5", opened.getDataString());

        // A tvcast link opens the player with its decoded url.
        String video = "https://localhost/web/tvcast/video?id=7&t=30";
        // The url parameter is URL-encoded so the "?" and "&" inside the video address don't split
        // the outer query; the player must receive it decoded, equal to video.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "tvcast://play?url=" + URLEncoder.encode(video, "utf-8")));
        Intent player = nextStarted();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video, player.getStringExtra("url"));

        // Other links load in place; only the service's pages get the user's headers.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://localhost/web/tvcast/2"));
        // The client returns true yet the page is loaded, so the client calls loadUrl itself,
        // which is where the user's headers are added.
        assertEquals("https://localhost/web/tvcast/2", web.getLastLoadedUrl());
        assertEquals("token-fan", web.getLastAdditionalHttpHeaders().get("Authorization"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.com/clip"));
        assertEquals("https://www.example.com/clip", web.getLastLoadedUrl());
        // The Authorization header of the previous load must not carry over to the outside site.
        assertFalse(web.getLastAdditionalHttpHeaders().containsKey("Authorization"));

        // What the page's script calls on the bridge named "Android", back on the service's page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://localhost/web/tvcast/3"));
        // A service page is loaded first, because the bridge is expected to act only while one is
        // shown; the bridge is read from the shadow under the name the page's script uses.
        FragmentChiledView.AndroidBridge bridge = (FragmentChiledView.AndroidBridge) web.getJavascriptInterface("Android");
        bridge.callAndroid("browser", "{\"URL\":\"https://www.example.com/\"}");
        // The bridge's effects are checked only after the main looper runs, so each call is
        // followed by idle().
        shadowOf(Looper.getMainLooper()).idle();
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        // The browser command opens its URL outside the app with ACTION_VIEW.
        assertEquals("https://www.example.com/", outside.getDataString());
        bridge.callAndroid("newdepth", "{\"URL\":\"https://localhost/web/tvcast/list\",\"Title\":\"TV cast list\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent depth = nextStarted();
        // newdepth opens ActivityWebBrowser with the URL and Title from the JSON as extras.
        assertEquals(ActivityWebBrowser.class.getName(), depth.getComponent().getClassName());
        assertEquals("https://localhost/web/tvcast/list", depth.getStringExtra("URL"));
        assertEquals("TV cast list", depth.getStringExtra("Title"));
    }

    @Test
    public void theBridgeAnswersOnlyTheServicesPages() {
        WebView webView = page(openNewsTab(true), 2);
        ShadowWebView web = shadowOf(webView);
        // A link leads to another site, whose script calls the bridge.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.com/clip"));
        // The WebView now shows an outside site, so both bridge commands are expected to be
        // ignored.
        FragmentChiledView.AndroidBridge bridge = (FragmentChiledView.AndroidBridge) web.getJavascriptInterface("Android");
        bridge.callAndroid("browser", "{\"URL\":\"https://www.example.com/\"}");
        bridge.callAndroid("newdepth", "{\"URL\":\"https://www.example.com/list\",\"Title\":\"List\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // MainLaunch.start cleared the record, so null means neither command started an activity.
        assertNull(nextStarted());
    }

    @Test
    public void anInvalidCertificateIsRefusedEvenWhenTheUserTapsContinue() {
        WebView webView = page(openNewsTab(true), 0);
        // Collects the handler's calls in order; the final list lets the anonymous handler add to
        // it.
        final List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        // The client is expected to ask the user with an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is tapped, yet the handler must receive only cancel and never
        // proceed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancel"), answers);
    }
}
