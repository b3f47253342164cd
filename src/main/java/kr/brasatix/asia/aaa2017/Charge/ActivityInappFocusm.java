/*
 * Shows a web page in a WebView by POSTing the user code and email from the launching intent to
 * the intent's URL, under a custom action bar that shows the intent's title. onCreate configures
 * the WebView, appends the language and package name to the user agent, and exposes an
 * AndroidBridge object to page scripts as "Android". It finishes early when the email or user code
 * is missing. WebClient keeps http and https navigation inside the view and hands other schemes to
 * the system, and both WebClient and WebChromeClients drive the shared CustomProgress indicator.
 * Back presses walk the WebView history first, and onDestroy defers destroying the WebView by the
 * zoom controls timeout.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import kr.brasatix.asia.aaa2017.ActivityWebBrowser;
import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.CustomProgress;
import kr.brasatix.asia.aaa2017.Library.Language;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.R;

public class ActivityInappFocusm extends BaseActivity {
    private CustomProgress progress = null;
    private Listener listener = null;

    private WebView webview = null;
    private SharedPreferences pref = null;

    /**
     * Created on the main thread when the activity is constructed, so work posted by AndroidBridge
     * runs on the UI thread, whereas JavaScript interface methods are invoked on a WebView
     * background thread.
     */
    private final Handler handler = new Handler();
    private CustomAlertDialog AlertDialog = null;

    /*******************************************************************************
     *OnCreate
     *******************************************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_inapp_focusm);

        findViewById(R.id.btnBanner).setOnClickListener(ClickListener);

        webview = (WebView) findViewById(R.id.webView);
        webview.setWebViewClient(new WebClient());
        webview.setWebChromeClient(new WebChromeClients());
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);//웹페이지에서 자바스크립트의 사용을 허용
        webview.getSettings().setUseWideViewPort(true);
        webview.setInitialScale(1);
        webview.getSettings().setLoadWithOverviewMode(true);//컨텐츠의 크기가 웹뷰보다 클 경우 스크린 크기에 맞게 조정
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Used only for pages that do not declare their own charset.
        webview.getSettings().setDefaultTextEncodingName("euc-kr");
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setLoadsImagesAutomatically(true);

        // UserAgentString에 언어와 앱 정보를 추가
        String userAgent = webview.getSettings().getUserAgentString();
        // For example, the result looks like "<original
        // agent>;<language>;AndroidAPP;package(<package name>)", which lets the server tell app
        // traffic and its language apart.
        webview.getSettings().setUserAgentString(userAgent+";"+Language.getLanguage(this)+";"+"AndroidAPP;package("+getPackageName()+")");
        // 웹에서 사용할수 있는 Android 객체 삽입
        webview.addJavascriptInterface(new AndroidBridge(), "Android");

        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setBackgroundColor(Color.TRANSPARENT);

        progress = new CustomProgress(this);
        listener = new Listener(this);
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Activity.MODE_PRIVATE);

        // Reads the first three characters of the release string as a number. For example, "4.4.2"
        // gives 4.4, which falls in [3, 5) and switches the WebView to software rendering, while
        // "11.0" gives 11 and is left alone. Release strings shorter than three characters are
        // skipped, and "2.3.6" is excluded by name before parsing.
        if(!Build.VERSION.RELEASE.equals("2.3.6") && Build.VERSION.RELEASE.length() >= 3){
            double ver = Double.parseDouble(Build.VERSION.RELEASE.substring(0, 3));
            if(ver >= 3 && ver < 5){
                webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        // Shown before loading starts; onPageFinished, or progress reaching 100, hides it again.
        progress.setStartProgress();

        final String STR_URL = getIntent().getStringExtra("URL");
        String STR_Title = getIntent().getStringExtra("Title");
        final String STR_Email = getIntent().getStringExtra("Email");
        final String STR_UserCode = getIntent().getStringExtra("UserCode");

        setActivityTitle(STR_Title);

        // Both the email and the user code must be non-null and non-empty; otherwise a toast is
        // shown and the activity finishes without loading anything.
        if (STR_Email == null || "".equals(STR_Email) || STR_UserCode == null || "".equals(STR_UserCode)){
            Toast.makeText(getBaseContext(), R.string.txt_custom_alert_contents_login_info_null, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        try {
            // Form-encoded body; for example, a user code "A B" becomes "userId=A+B". URLEncoder
            // output is ASCII, so getBytes produces the same bytes under any default charset.
            String postData = "userId=" + URLEncoder.encode(STR_UserCode, "UTF-8") + "&email=" + URLEncoder.encode(STR_Email, "UTF-8");

            webview.postUrl(STR_URL, postData.getBytes());
        } catch (UnsupportedEncodingException e) { }
    }

    /**************************************************************************
     * 화면설정
     **************************************************************************/
    public void setActivityTitle(String title){
        // 액션바 설정
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The inflated title view becomes the action bar's custom view further down; its back icon
        // finishes the activity.
        View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        final TextView top_titleText = (TextView)actionBar.findViewById(R.id.txtActionbarTitle);
        LinearLayout top_layoutHome = (LinearLayout)actionBar.findViewById(R.id.btnActionbarHome);
        View top_btnHome = actionBar.findViewById(R.id.btnActionbarHome01);

        top_titleText.setText(title);
        top_layoutHome.setVisibility(LinearLayout.VISIBLE);

        int TextColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            TextColor = getResources().getColor(R.color.title_text, getTheme());
        } else {
            TextColor = getResources().getColor(R.color.title_text);
        }

        top_btnHome.setBackgroundResource(R.mipmap.top_icon_back);

        // Only the custom view is displayed, so the default title and home items are hidden.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        top_titleText.setTextColor(TextColor);

        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));

        getSupportActionBar().setBackgroundDrawable(background);

        getSupportActionBar().setCustomView(actionBar, params);
        getSupportActionBar().setElevation(0);

        // setCustomView has already attached the view to the action bar's Toolbar. Zeroing that
        // Toolbar's content insets lets the custom view span the full width without a left gap.
        Toolbar parent = (Toolbar)actionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        top_btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /*******************************************************************************
     * 버전값 체크
     *******************************************************************************/
    public String getAppVersion(){
        // Returns the package's versionName, or null when the package lookup throws
        // NameNotFoundException.
        String version = null;

        PackageInfo packageInfo = null;

        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) { }
        if (packageInfo != null) {
            version = packageInfo.versionName;
        }

        return version;
    }

    View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the banner button is handled; it opens ActivityWebBrowser on the home URL with
            // the first link's title.
            if (view.getId() == R.id.btnBanner)
            {
                Intent intent = new Intent(getBaseContext(), ActivityWebBrowser.class);
                intent.putExtra("URL", getString(R.string.Webview_Home));
                intent.putExtra("Title", getString(R.string.txt_Link1));
                startActivity(intent);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Steps back through the WebView history first, and leaves the activity only when there is
        // no earlier page.
        if(webview.canGoBack()){
            webview.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy(){
        if(webview != null) {
            // Destroys the WebView on the UI thread after the zoom controls timeout instead of
            // immediately, then clears the field. The timer cancels itself on its first run, so
            // its thread does not linger.
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            final Timer timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.destroy();
                            webview = null;
                        }
                    });
                }
            }, timeout);
        }

        super.onDestroy();
    }

    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https URLs are reloaded in this same view. Any other scheme, such as tel:,
            // is sent as an ACTION_VIEW intent, and a missing handler is ignored. Returning true
            // below means the WebView never handles the navigation itself.
            if(url.startsWith("http://") || url.startsWith("https://")){
                String STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
                view.loadUrl(url);
            }
            else{
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) { }
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the indicator even if onProgressChanged never reported 100.
            progress.setEndProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
            // Each button of this dialog calls cancel on the SslErrorHandler, so the page with the
            // certificate error is not loaded whichever button is pressed.
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityInappFocusm.this);

            builder.setMessage(R.string.txt_custom_alert_notification_error_ssl_cert_invalid);
            builder.setPositiveButton("continue",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            builder.setNegativeButton("cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Any listed code replaces the failed page with a local notice; codes not listed keep
            // the WebView's default error handling.
            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION:               // 서버에서 사용자 인증 실패
                case WebViewClient.ERROR_BAD_URL:                           // 잘못된 URL
                case WebViewClient.ERROR_CONNECT:                          // 서버로 연결 실패
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:     // SSL handshake 수행 실패
                case WebViewClient.ERROR_FILE:                                  // 일반 파일 오류
                case WebViewClient.ERROR_FILE_NOT_FOUND:               // 파일을 찾을 수 없습니다
                case WebViewClient.ERROR_HOST_LOOKUP:           // 서버 또는 프록시 호스트 이름 조회 실패
                case WebViewClient.ERROR_IO:                                    // 서버에서 읽거나 서버로 쓰기 실패
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:         // 프록시에서 사용자 인증 실패
                case WebViewClient.ERROR_REDIRECT_LOOP:               // 너무 많은 리디렉션
                case WebViewClient.ERROR_TIMEOUT:       // 연결 시간 초과
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:                 // 페이지 로드중 너무 많은 요청 발생
                case WebViewClient.ERROR_UNKNOWN:                             // 일반 오류
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:   // 지원되지 않는 인증 체계
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    // Clearing to about:blank first removes the failed page before the inline
                    // notice is loaded.
                    view.loadUrl("about:blank");
                    // Inline UTF-8 page that shows a centered message saying the server cannot be
                    // reached; the viewport meta tag keeps it legible at device width.
                    view.loadData("<html><head><meta name='viewport' content='width=device-width, initial-scale=1'><meta charset='utf-8'></head><body><p style = 'margin-top:50%;width:100%' align = 'center'>네트워크가 불안정하여 서버에 연결할 수 없습니다.</p></body></html>", "text/html; charset=utf-8", "utf-8");
                    break;         // URI 체계가 지원되지 않습니다
                default:
                    break;
            }
        }
    }

    class WebChromeClients extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any value below 100 shows the indicator again, so each new load or redirect brings
            // it back until it completes.
            if (newProgress == 100) { // 페이지 로딩이 끝났으면 progress 감춤
                progress.setEndProgress();
            } else { // 아니면 다시 표시
                progress.setStartProgress();
            }
        }
    }

    /**
     * Exposed to page scripts as "Android", so a page calls Android.closeWeb() to close this
     * screen. The finish call is posted to handler so it runs on the UI thread.
     */
    public class AndroidBridge {
        @JavascriptInterface
        public void closeWeb(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
