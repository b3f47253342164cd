package kr.brasatix.asia.aaa2017.News;

import android.content.Context;
import android.webkit.WebView;

/**
 * The player's WebView. Fullscreen video is handled by VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }
}
