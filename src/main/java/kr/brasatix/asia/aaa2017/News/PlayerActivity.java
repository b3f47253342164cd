/*
 * Shows the page named by the intent's "url" extra in a WebView that is built in code and added to
 * a frame layout. A custom chrome client reports fullscreen changes, and the activity answers each
 * one by setting or clearing window flags. The inner WebClient keeps every navigation inside the
 * view and brackets each load with the shared progress dialog, starting it before a load and
 * ending it when the page finishes. It replaces failed loads with a local message and asks the
 * user about SSL errors. Back steps through WebView history before leaving, and the WebView is
 * destroyed a moment after the activity.
 */
package kr.brasatix.asia.aaa2017.News;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

import kr.brasatix.asia.aaa2017.Library.CustomProgress;
import kr.brasatix.asia.aaa2017.Library.Language;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.R;

public class PlayerActivity extends Activity {

    /**
     * Frame from the layout that hosts the WebView; it is also handed to the chrome client
     * together with the video layout.
     */
    private FrameLayout layoutFrameView = null;

    // 로딩 dialog //
    private CustomProgress progress     = null;
    private Listener listener           = null;
    private VideoEnabledWebView webview = null;
    private VideoEnabledWebChromeClient webChromeClient = null;
    private SharedPreferences pref = null;

    /**
     * Created on the thread that builds the activity, so work posted to it from JavaScript calls
     * runs on the UI thread.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_new_view);
        layoutFrameView = (FrameLayout) findViewById(R.id.layoutFrameView);

        // The WebView is built in code rather than inflated, and fills its parent frame.
        webview = new VideoEnabledWebView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(layoutParams);

        // Initialize the VideoEnabledWebChromeClient and set event handlers //
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        //noinspection all
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // Takes the frame, the video layout, a loading view and the WebView. The empty override
        // below drops progress reports, so the loading dialog depends only on WebClient's start
        // and finish points.
        webChromeClient = new VideoEnabledWebChromeClient(layoutFrameView, videoLayout, loadingView, webview)
        {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // 전체화면 전환 시 전체화면/화면 켜짐 유지 플래그와 시스템 UI 표시 상태를 전환
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // Flags are combined with |= here and removed with &= ~ below, so other window
                    // flags stay as they were. Only fullscreen and keep-screen-on change.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    // System UI visibility flags such as LOW_PROFILE exist only from API 14, so
                    // older devices just get the window flags.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        webview.setWebChromeClient(webChromeClient);
        layoutFrameView.addView(webview);
        webview.setWebViewClient(new WebClient());

        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(true);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        // Scale 1 together with the wide viewport and overview mode makes the page open zoomed out
        // to fit the screen width.
        webview.setInitialScale(1);
        webview.getSettings().setLoadWithOverviewMode(true);
        // Every load goes to the network, so a reopened URL never shows stale content.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Used only for pages that declare no encoding of their own.
        webview.getSettings().setDefaultTextEncodingName("euc-kr");
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setLoadsImagesAutomatically(true);


        String useragentTxt = webview.getSettings().getUserAgentString();
        // Appends language, app and package markers to the stock user agent. For a language value
        // "ko" and package p, the string ends with ";ko;AndroidAPP;package(p)".
        webview.getSettings().setUserAgentString(useragentTxt +
                ";" + Language.getLanguage(this) + ";AndroidAPP;package(" + getPackageName() + ")");
        // Exposed to page scripts as the global object Android. Its calls arrive off the UI
        // thread, which is why callAndroid posts to handler.
        webview.addJavascriptInterface(new PlayerActivity.AndroidBridge(), "Android");

        // 웹뷰 스크롤바 의미없는 상태 최소화
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Fully transparent, so the layout behind shows until content draws.
        webview.setBackgroundColor(Color.TRANSPARENT);

        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        progress = new CustomProgress(this);
        listener = new Listener(this);


        // 캡쳐관련 웹브라우저 쪼가리 일부 하드웨어 가속기능 off //
        if (!(android.os.Build.VERSION.RELEASE.equals("2.3.6")) && (android.os.Build.VERSION.RELEASE.length() >= 3)) {
            // Takes the first three characters of the release string, so "4.4.2" gives 4.4.
            // Releases from 3.0 up to but not including 5.0 get a software layer; "5.1" keeps
            // hardware rendering. Strings shorter than three characters skip the check.
            double versionNumber = Double.parseDouble(android.os.Build.VERSION.RELEASE.substring(0, 3));
            if (versionNumber >= 3.0 && versionNumber < 5.0) {
                webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        // Started here and again for each navigation, and ended only in onPageFinished.
        progress.setStartProgress();
        String intentUrl = getIntent().getStringExtra("url");
        webview.loadUrl(intentUrl);
    }

    @Override
    public void onDestroy() {

        if (webview != null) {
            // 웹뷰 파괴는 잠시 뒤 UI 스레드에서 수행
            long delay = ViewConfiguration.getZoomControlsTimeout();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer is cancelled inside its single run, so its background thread ends.
                    timer.cancel();

                    // WebView methods must be called on the UI thread, so destroy is posted there.
                    // Clearing the field afterwards leaves no reference to the destroyed view.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.destroy();
                            webview = null;
                        }
                    });
                }
            }, delay);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Walks back through pages opened in this WebView; the activity closes only when there is
        // no history left.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    class WebChromeClients extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    }

    public class AndroidBridge {
        @JavascriptInterface
        public void callAndroid(final String arg1, final String arg2) {
            handler.post(new Runnable() {
                public void run() {

                }
            });
        }
    }

    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progress.setStartProgress();
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progress.setEndProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Here, handler is the SSL error handler parameter, which hides the activity's Handler
            // field. Cancelling the dialog or pressing its cancel button calls cancel() on it,
            // which stops the load.
            final AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
            builder.setMessage(R.string.txt_custom_alert_notification_error_ssl_cert_invalid);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any of the WebViewClient ERROR_* codes replaces the page with a local message saying
            // the network is unstable and the server can't be reached.
            switch(errorCode) {
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                case WebViewClient.ERROR_FILE:
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                case WebViewClient.ERROR_REDIRECT_LOOP:
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_IO:
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                case WebViewClient.ERROR_AUTHENTICATION:
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_UNKNOWN:
                    view.loadUrl("about:blank");
                    view.loadDataWithBaseURL(null, "<html>" +
                                    "<head>" +
                                    "<meta name='viewport' content='width=device-width, initial-scale=1'>" +
                                    "<meta charset='utf-8'>" +
                                    "</head>" +
                                    "<body>" +
                                    "<p style = 'margin-top:50%;width:100%' align = 'center'>네트워크가 불안정하여 서버에 연결할 수 없습니다.</p>" +
                                    "</body>" +
                                    "</html>",
                            "text/html; charset=utf-8",
                            "utf-8",
                            null
                    );
                    break;
            }
        }
    }

}
