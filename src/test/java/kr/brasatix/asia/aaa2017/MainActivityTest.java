/*
 * Robolectric tests for MainActivity's Home tab, tab switching, server notice and back handling,
 * and for the web page screen it opens, all run against one StubServer started for the class. Each
 * test gets a fresh main activity from MainLaunch.start() and reads the screens it opens through
 * MainLaunch.nextStarted(), which hands out started intents in order; when a test must look inside
 * one of those screens, it builds the activity from that intent itself. Expected values come from
 * the server's settings object and its arrays. Some tests change that live state and restore it in
 * a finally block so the others see it as it was. The RealTabHost shadows named in the config
 * apply to every test here.
 */
package kr.brasatix.asia.aaa2017;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.News.FragmentNews;
import kr.brasatix.asia.aaa2017.News.PlayerActivity;
import kr.brasatix.asia.aaa2017.Setting.ActivityWeb;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.MainLaunch.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its Home tab and the web page screen, from the start as the launcher runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MainActivityTest {
    // Created once before the first test; its settings and arrays are live objects shared by every
    // test, so any change a test makes must be undone.
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    private static String setting(String key) {
        // Gson returns null for a missing key, so an absent setting ends in a
        // NullPointerException, not in a wrong value.
        return server.settings().get(key).getAsString();
    }

    private static String text(View root, int id) {
        // The view must exist and be a TextView; otherwise this throws instead of returning text.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertStarted(Class<?> screen, String url, String title) {
        // nextStarted consumes one intent, so calls must come in the same order as the clicks that
        // started the screens; a null intent ends in a NullPointerException.
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("URL"));
        assertEquals(title, intent.getStringExtra("Title"));
    }

    @Test
    public void homeShowsTheHeadlineTheTurningWinnersTheVideosAndTheLinks() throws Exception {
        MainLaunch start = MainLaunch.start();
        MainActivity main = start.activity;
        View home = main.findViewById(R.id.layoutHome);
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(setting("HeadLineMessage_Android"), text(home, R.id.txtNoticeBar));

        // The ticker shows the winners of the intro's answer one by one, a turn every 3 s.
        JSONArray winners = new JSONObject(start.introResult.getStringExtra("WinnerInfo")).getJSONArray("winner");
        // The ticker adds a view for each winner, and the newest one is its last child.
        ViewGroup ticker = main.findViewById(R.id.layoutContainer);
        List<String> names = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (int turn = 0; turn < winners.length(); turn++) {
            names.add(winners.getJSONObject(turn).getJSONObject("CandidateInfo").getString("Name"));
            // Reads the name shown now, then moves the main looper's clock 3000 ms so the next
            // turn runs; with three winners, names are read at 0 s, 3 s and 6 s.
            shown.add(text(ticker.getChildAt(ticker.getChildCount() - 1), R.id.txtDisplayName));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        assertEquals(names, shown);

        // Videos: title, author and m:ss for each of the stand-in's videos, the rest hidden.
        int[] rows = {R.id.layoutTVCastView01, R.id.layoutTVCastView02, R.id.layoutTVCastView03, R.id.layoutTVCastView04, R.id.layoutTVCastView05};
        int[] titles = {R.id.txtTVCastTitle01, R.id.txtTVCastTitle02, R.id.txtTVCastTitle03, R.id.txtTVCastTitle04, R.id.txtTVCastTitle05};
        int[] authors = {R.id.txtTVCastAuthor01, R.id.txtTVCastAuthor02, R.id.txtTVCastAuthor03, R.id.txtTVCastAuthor04, R.id.txtTVCastAuthor05};
        int[] times = {R.id.txtTVCastPlayTime01, R.id.txtTVCastPlayTime02, R.id.txtTVCastPlayTime03, R.id.txtTVCastPlayTime04, R.id.txtTVCastPlayTime05};
        View screen = main.getWindow().getDecorView();
        int count = 0;
        for (JsonElement e : server.array("home_videos")) {
            JsonObject video = e.getAsJsonObject();
            int seconds = video.get("PlayTime").getAsInt();
            assertEquals(View.VISIBLE, main.findViewById(rows[count]).getVisibility());
            assertEquals(video.get("Title").getAsString(), text(screen, titles[count]));
            assertEquals(video.get("Author").getAsString(), text(screen, authors[count]));
            // Both parts are zero-padded to two digits; for 95 s this gives 95 / 60 = 1 and 95 %
            // 60 = 35, so "01:35".
            assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60), text(screen, times[count]));
            count++;
        }
        // Rows after the last video must be GONE; with three videos, rows 4 and 5.
        for (int i = count; i < 5; i++) {
            assertEquals(View.GONE, main.findViewById(rows[i]).getVisibility());
        }
        // The fifth page block shows whatever the video count is.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPage5).getVisibility());
    }

    @Test
    public void aPlayTimeWithAFractionShowsItsWholeSeconds() {
        // Edits the first video in the server's live array; finally puts the original element back
        // so other tests see the unchanged value.
        JsonObject video = server.array("home_videos").get(0).getAsJsonObject();
        JsonElement before = video.get("PlayTime");
        // A fractional play time of 95.5 s must drop the fraction and show 95 s as "01:35", and
        // the third row must still show, so the fraction did not stop the rest of the list from
        // rendering.
        video.addProperty("PlayTime", 95.5);
        try {
            MainActivity main = MainLaunch.start().activity;
            assertEquals("01:35", text(main.getWindow().getDecorView(), R.id.txtTVCastPlayTime01));
            assertEquals(View.VISIBLE, main.findViewById(R.id.layoutTVCastView03).getVisibility());
        } finally {
            video.add("PlayTime", before);
        }
    }

    @Test
    public void aVideoWhoseThumbnailIsNoAddressStillEndsTheProgress() {
        JsonArray videos = server.array("home_videos");
        // Copied before the list is trimmed, so the whole list can be put back afterwards.
        JsonArray before = videos.deepCopy();
        while (videos.size() > 1) {
            videos.remove(1);
        }
        // A relative path where the other videos have a full address.
        videos.get(0).getAsJsonObject().addProperty("Thumbnail", "img/video/1.png");
        try {
            MainActivity main = MainLaunch.start().activity;
            assertEquals(View.VISIBLE, main.findViewById(R.id.layoutTVCastView01).getVisibility());
            // The check holds only once no ProgressDialog among the shown dialogs is still
            // showing, so a thumbnail that cannot be loaded must not leave the progress open.
            MainLaunch.waitUntil(() -> {
                for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                        return false;
                    }
                }
                return true;
            });
        } finally {
            // The list now holds only the edited first video; removing it and then adding the copy
            // restores the full original list in its original order.
            videos.remove(0);
            videos.addAll(before);
        }
    }

    @Test
    public void theServersNoticePopsUpWithOkOnlyOrWithOkOpeningItsPage() throws Exception {
        // The notice is switched on for both launches below; finally switches it off and sets the
        // URL flag to "Y" again.
        server.settings().addProperty("IsNoti_Android", "Y");
        try {
            server.settings().addProperty("IsNotiURL_Android", "N");
            // First launch with the URL flag off: only the OK button shows, and pressing it closes
            // the notice without starting any screen.
            MainLaunch.start();
            CustomAlertDialog notice = showingNotice();
            assertEquals(setting("NotiMessage_Android"), text(notice.getWindow().getDecorView(), R.id.txtCustomMessage));
            assertEquals(View.GONE, notice.findViewById(R.id.btnCustomNegative).getVisibility());
            notice.findViewById(R.id.btnCustomPositive).performClick();
            assertFalse(notice.isShowing());
            assertNull(nextStarted());

            server.settings().addProperty("IsNotiURL_Android", "Y");
            // Second launch on the same server with the URL flag on: the second button shows, and
            // OK opens ActivityWeb on NotiURL_Android.
            MainLaunch.start();
            notice = showingNotice();
            assertEquals(View.VISIBLE, notice.findViewById(R.id.btnCustomNegative).getVisibility());
            notice.findViewById(R.id.btnCustomPositive).performClick();
            Intent page = nextStarted();
            assertEquals(ActivityWeb.class.getName(), page.getComponent().getClassName());
            ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, page).setup().get();
            // The built ActivityWeb must have loaded the notice URL into its WebView.
            assertEquals(setting("NotiURL_Android"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        } finally {
            server.settings().addProperty("IsNoti_Android", "N");
            server.settings().addProperty("IsNotiURL_Android", "Y");
        }
    }

    private static CustomAlertDialog showingNotice() {
        // Shown dialogs from earlier launches stay in this list, so isShowing skips the notice
        // already dismissed, and the new one is found after the second launch.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomAlertDialog && dialog.isShowing()) {
                return (CustomAlertDialog) dialog;
            }
        }
        // Thrown when no notice is open, which fails the test.
        throw new AssertionError("no notice shown");
    }

    @Test
    public void theTabsSwitchContentTitleAndActionBarButtons() {
        // Tabs by index: 0 home, 1 vote, 2 charge, 3 news and 4 setting, as the expected titles
        // show.
        MainActivity main = MainLaunch.start().activity;
        Context c = main;

        // Leaving Home hides its layout and shows the shared frame; on the vote tab, the bar's two
        // buttons open the guide page and the server's button page.
        select(main, 1);
        assertEquals(View.GONE, main.findViewById(R.id.layoutHome).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFrameMainView).getVisibility());
        assertEquals(c.getString(R.string.activity_title_vote), text(bar(main), R.id.txtActionbarTitle));
        bar(main).findViewById(R.id.btnActionbarHome01).performClick();
        assertStarted(ActivityWeb.class, c.getString(R.string.Webview_Guide), c.getString(R.string.activity_title_guide));
        bar(main).findViewById(R.id.btnActionbarOption01).performClick();
        assertStarted(ActivityWebBrowser.class, setting("Button_URL"), setting("Button_Title_Android"));

        select(main, 2);
        assertEquals(c.getString(R.string.activity_title_charge), text(bar(main), R.id.txtActionbarTitle));
        bar(main).findViewById(R.id.btnActionbarHome01).performClick();
        assertStarted(ActivityWeb.class, c.getString(R.string.Webview_charge), c.getString(R.string.activity_title_guide_charge));
        bar(main).findViewById(R.id.btnActionbarOption01).performClick();
        assertStarted(ActivityWeb.class, c.getString(R.string.Webview_Customer_Center), c.getString(R.string.activity_title_customer_center));

        select(main, 3);
        assertEquals(c.getString(R.string.activity_title_news), text(bar(main), R.id.txtActionbarTitle));
        // The news tab hides the option button and places a FragmentNews in the shared frame.
        assertEquals(View.GONE, bar(main).findViewById(R.id.btnActionbarOption).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layoutFrameMainView) instanceof FragmentNews);

        select(main, 4);
        assertEquals(c.getString(R.string.activity_title_setting), text(bar(main), R.id.txtActionbarTitle));
        // The setting tab hides the home button.
        assertEquals(View.GONE, bar(main).findViewById(R.id.btnActionbarHome).getVisibility());

        // Going back to tab 0 shows the Home layout again, and its bar button opens the guide page
        // once more.
        select(main, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutHome).getVisibility());
        assertEquals(c.getString(R.string.activity_title_home), text(bar(main), R.id.txtActionbarTitle));
        bar(main).findViewById(R.id.btnActionbarHome01).performClick();
        assertStarted(ActivityWeb.class, c.getString(R.string.Webview_Guide), c.getString(R.string.activity_title_guide));
    }

    private static void select(MainActivity main, int tab) {
        // Clicks the tab's indicator view and then runs queued main-thread work, such as fragment
        // transactions, before the checks look at the screen.
        main.tabHost.getTabWidget().getChildTabViewAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View bar(MainActivity main) {
        // Each tab's title and buttons sit in the support action bar's custom view.
        return main.getSupportActionBar().getCustomView();
    }

    @Test
    public void homeOpensItsPagesAndVideosAndTheNoticeBarOpensTheNewsTab() throws Exception {
        MainLaunch start = MainLaunch.start();
        MainActivity main = start.activity;
        Context c = main;

        // Each click must start exactly one screen with the expected URL and title; assertStarted
        // checks them in click order.
        main.findViewById(R.id.imgHome).performClick();
        assertStarted(ActivityWebBrowser.class, c.getString(R.string.Webview_Home), c.getString(R.string.activity_title_home));
        main.findViewById(R.id.btnOverView).performClick();
        assertStarted(ActivityWebBrowser.class, c.getString(R.string.Webview_AwardsOverview), c.getString(R.string.awards_info_overview));
        main.findViewById(R.id.btnNominee).performClick();
        assertStarted(ActivityWebBrowser.class, c.getString(R.string.Webview_AwardsNominee), c.getString(R.string.awards_info_nominee));
        main.findViewById(R.id.btnScreening).performClick();
        assertStarted(ActivityWebBrowser.class, c.getString(R.string.Webview_AwardsScreening), c.getString(R.string.awards_info_screening));
        main.findViewById(R.id.btnSurvey).performClick();
        assertStarted(ActivityWebBrowser.class, c.getString(R.string.Webview_AwardsSurvey), c.getString(R.string.awards_info_survey));
        main.findViewById(R.id.layoutPage3).performClick();
        // The third link's address comes from the server's URL3 setting, not from a resource.
        assertStarted(ActivityWebBrowser.class, setting("URL3"), c.getString(R.string.txt_Link3));
        main.findViewById(R.id.btnBanner).performClick();
        assertStarted(ActivityWebBrowser.class, c.getString(R.string.Webview_Home), c.getString(R.string.activity_title_home));

        // The second video row must start PlayerActivity with the second video's address.
        main.findViewById(R.id.layoutTVCastView02).performClick();
        Intent player = nextStarted();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(server.array("home_videos").get(1).getAsJsonObject().get("VideoUrl").getAsString(), player.getStringExtra("url"));

        // The stand-in's headline is an event page: the News tab opens on its event page.
        String headline = new JSONObject(start.introResult.getStringExtra("HeadLine")).getString("HeadLineURL");
        // The headline address must start with the event page prefix; tapping the notice bar then
        // selects tab 3 and moves the news pager to page 3.
        assertTrue(headline.startsWith(c.getString(R.string.Webview_Event)));
        main.findViewById(R.id.layoutNoticeBar).performClick();
        // Moves the clock 200 ms so any delayed work from the tap runs before the tab and pager
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(3, main.tabHost.getCurrentTab());
        assertEquals(c.getString(R.string.activity_title_news), text(bar(main), R.id.txtActionbarTitle));
        View news = main.getSupportFragmentManager().findFragmentById(R.id.layoutFrameMainView).getView();
        assertEquals(3, ((ViewPager) news.findViewById(R.id.pagerView)).getCurrentItem());
    }

    @Test
    public void backOnceShowsTheToastTwiceLeaves() {
        MainActivity main = MainLaunch.start().activity;
        // The first back press only shows the toast; the second, made right after it, finishes the
        // activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.txt_back_press_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theWebPageLoadsWithHeadersShowsItsTitlePlaysTheBridgeAndWalksBack() throws Exception {
        MainActivity main = MainLaunch.start().activity;
        // Logged in (after the intro, which logs out on the first launch).
        Context c = main;
        // commit() writes at once, so the login values are in place before the click below loads
        // the page and builds its headers.
        c.getSharedPreferences(c.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE).edit()
                .putString(c.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "token-fan")
                .putString(c.getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "A7K2Q")
                .putString(c.getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "fan@example.com").commit();
        main.findViewById(R.id.btnNominee).performClick();
        // Builds the page screen from the intent the Nominee button started; setup() takes it
        // through to resumed.
        ActivityWebBrowser page = Robolectric.buildActivity(ActivityWebBrowser.class, nextStarted()).setup().get();

        assertEquals(c.getString(R.string.awards_info_nominee), text(page.getSupportActionBar().getCustomView(), R.id.txtActionbarTitle));
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        assertEquals(c.getString(R.string.Webview_AwardsNominee), web.getLastLoadedUrl());
        // The request headers must carry the version, the language and the three saved login
        // values.
        assertEquals("1.0.10", web.getLastAdditionalHttpHeaders().get("Version"));
        assertEquals("en", web.getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals("token-fan", web.getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals("A7K2Q", web.getLastAdditionalHttpHeaders().get("UserCode"));
        assertEquals("fan@example.com", web.getLastAdditionalHttpHeaders().get("Email"));

        // What the page's script would call on the bridge named "Android".
        ActivityWeb.AndroidBridge bridge = (ActivityWeb.AndroidBridge) web.getJavascriptInterface("Android");
        // The page's "browser" call must open its URL outside the app through a VIEW intent;
        // idling runs any main-thread work the bridge queued before the intent is read.
        bridge.callAndroid("browser", "{\"URL\":\"https://www.example.com/\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.com/", outside.getDataString());
        // The page's "newdepth" call must open another page screen with the given URL and title.
        bridge.callAndroid("newdepth", "{\"URL\":\"https://localhost/web/awards/nominee/1\",\"Title\":\"Nominee 1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent newDepth = nextStarted();
        assertEquals(ActivityWebBrowser.class.getName(), newDepth.getComponent().getClassName());
        assertEquals("https://localhost/web/awards/nominee/1", newDepth.getStringExtra("URL"));
        assertEquals("Nominee 1", newDepth.getStringExtra("Title"));

        // Back walks the page's history first, then leaves.
        web.pushEntryToHistory(c.getString(R.string.Webview_AwardsNominee));
        // With two history entries the first back press calls goBack once and stays; after that
        // the shadow no longer reports a page to go back to, so the second press finishes the
        // screen.
        web.pushEntryToHistory("https://localhost/web/awards/nominee/2");
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // The new page screen closes when its page asks.
        ActivityWebBrowser depth = Robolectric.buildActivity(ActivityWebBrowser.class, newDepth).setup().get();
        ((ActivityWeb.AndroidBridge) shadowOf((WebView) depth.findViewById(R.id.webView)).getJavascriptInterface("Android")).closeWeb();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(depth.isFinishing());
    }

    /** The platform's media provider, as far as a file handed to a camera needs it: a scanned file gets a content URI. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Path received by the last call, kept static so the test can write the photo there after
         * the chooser opens.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; every other operation answers null or
            // 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void thePagesFileChooserOffersTheCameraAndHandsBackItsPhoto() throws Exception {
        MainActivity main = MainLaunch.start().activity;
        main.findViewById(R.id.btnNominee).performClick();
        ActivityWebBrowser page = Robolectric.buildActivity(ActivityWebBrowser.class, nextStarted()).setup().get();
        // The platform's part: a camera app, mounted storage and the media provider.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Storage is reported as mounted, and the provider is installed under the media authority,
        // so the page can place and scan a photo file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        // The page's file input opens the chooser; the camera writes its photo and answers without data.
        WebView view = page.findViewById(R.id.webView);
        List<Uri[]> picked = new ArrayList<>();
        // Calls the page's chrome client as WebView would for a file input; picked::add is the
        // callback, so any URIs handed back end up in picked.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, picked::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        // The first extra initial intent of the chooser must be the camera capture.
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output URI must be the provider's fixed URI, which shows the activity took it from
        // the provider's call.
        assertEquals("content://media/external/images/media/1", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // Writes three bytes at the scanned path, as a camera would write its photo.
        Files.write(new File(MediaProvider.scanned).toPath(), new byte[]{1, 2, 3});
        // A successful result with no data intent, as camera apps return; the page must then hand
        // back the file it prepared, whose path equals the scanned path.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(MediaProvider.scanned, picked.get(0)[0].getPath());
    }
}
