/*
 * Checks PlayerActivity started with a url extra: the url is loaded in the WebView inside
 * layoutFrameView. A fullscreen video reported through the WebChromeClient replaces that page with
 * videoLayout and sets the window's fullscreen flag, and hiding it swaps back. Back walks the
 * WebView's history while it can, then finishes.
 */
package kr.brasatix.asia.aaa2017.News;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.brasatix.asia.aaa2017.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video player: its page, the page's fullscreen video and Back. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void loadsItsUrlPlaysFullscreenVideoInTheVideoLayerAndBackWalksHistoryThenCloses() {
        String url = "https://localhost/web/tvcast/video?id=7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("url", url);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ViewGroup page = (ViewGroup) player.findViewById(R.id.layoutFrameView);
        ViewGroup videoLayout = (ViewGroup) player.findViewById(R.id.videoLayout);
        WebView webView = (WebView) page.getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // The page's video enters fullscreen, as WebView reports it to the chrome client.
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View video = new View(player);
        // A one-element array, so the anonymous callback can record that the activity called it.
        final boolean[] hidden = {false};
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertSame(video, videoLayout.getChildAt(0));
        // The page is made INVISIBLE, not GONE, while the video covers the screen.
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Hiding must also call the callback given with the view and remove that view from
        // videoLayout.
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.INVISIBLE, videoLayout.getVisibility());
        assertEquals(0, videoLayout.getChildCount());
        assertTrue(hidden[0]);
        // The fullscreen bit is cleared again; the mask ignores the window's other flags.
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // With history to go back to, Back calls goBack once and the activity stays open.
        shadowOf(webView).setCanGoBack(true);
        player.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(player.isFinishing());

        // With no history left, Back finishes the player.
        shadowOf(webView).setCanGoBack(false);
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
