/*
 * Hosts a payment web page in a WebView and hands links that are not web pages to other apps.
 * onCreate sets up the WebView. It then either loads a URL cut from an incoming deep link or POSTs
 * the user code, pay type and product to a page URL kept in resources; if the user or pay type is
 * missing, it shows a toast and closes. WebClient keeps http, https and javascript: links inside
 * the view and launches any other scheme as an intent, opening a store page when no app can handle
 * it. A progress indicator starts before loading and is hidden by the page-finish and progress
 * callbacks, and page script can close the screen through the bridge named Android.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.CustomProgress;
import kr.brasatix.asia.aaa2017.Library.Language;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.R;

public class ActivityInappInicis extends BaseActivity {

    /**
     * Deep-link prefix; onCreate drops it plus three more characters to get the page URL to load.
     */
    private static final String APP_SCHEME = "awards://";

    private static final String HYUNDAI_APPCARD = "hdcardappcardansimclick";
    private static final String KB_APPCARD = "kb-acp";
    /**
     * These schemes are compared ignoring case in handleNotFoundPaymentScheme, where only ISP and
     * bank-pay are mapped to the store packages below.
     */
    private static final String BANKPAY = "kftc-bankpay";
    private static final String ISP = "ispmobile";

    private static final String PACKAGE_ISP = "kvp.jjy.MispAndroid320";
    private static final String PACKAGE_BANKPAY = "com.kftc.bankpay.android";

    private CustomProgress progress = null;
    private Listener listener = null;
    private WebView webview = null;
    private SharedPreferences pref = null;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread; AndroidBridge relies on this.
     */
    private final Handler handler = new Handler();

    private CustomAlertDialog AlertDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp_inicis);
        webview = (WebView) findViewById(R.id.webView);

        // WebView 설정
        webview.setWebViewClient(new WebClient());
        webview.setWebChromeClient(new WebChromeClients());
        webview.setHorizontalScrollBarEnabled(false); //Horizontal스크롤 없애기
        webview.setVerticalScrollBarEnabled(true); // Vertical스크롤 보이기
        webview.getSettings().setJavaScriptEnabled(true); // Javascript 활성화
        webview.getSettings().setUseWideViewPort(true);
        webview.setInitialScale(1);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //캐시 설정하기
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Used for pages that do not declare their own charset.
        webview.getSettings().setDefaultTextEncodingName("euc-kr");

        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setLoadsImagesAutomatically(true);

        //User Agent 세팅하기
        String userAgent = webview.getSettings().getUserAgentString();

        String language = Language.getLanguage(this);

        // Appends ';language;AndroidAPP;package(name)' to the stock agent string, using the value
        // from Language.getLanguage and this app's package name.
        webview.getSettings().setUserAgentString(userAgent + ";" + language + ";AndroidAPP;package(" + getPackageName() + ")");

        //자바스크립트 연결
        webview.addJavascriptInterface(new AndroidBridge(), "Android");

        // Vertical스크롤바 옵션 설정
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // 배경을 투명하게
        webview.setBackgroundColor(Color.TRANSPARENT);

        progress = new CustomProgress(this);
        listener = new Listener(this);

        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

        // Only three-character release strings are parsed: "4.4" gives 4.4 and gets a software
        // layer, "5.0" keeps the default layer, and "4.4.2" fails the length check, so parseDouble
        // only sees forms like x.y.
        if(!android.os.Build.VERSION.RELEASE.equals("2.3.6") && android.os.Build.VERSION.RELEASE.length() == 3) {
            double dOsVersion = Double.parseDouble(android.os.Build.VERSION.RELEASE.substring(0, 3));
            if (dOsVersion >= 3.0 && dOsVersion < 5.0) {
                webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
        }

        //롤리팝 이상일때
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http sub-resources and lets this WebView accept cookies from
            // other domains.
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cMgr = CookieManager.getInstance();
            cMgr.setAcceptCookie(true);
            cMgr.setAcceptThirdPartyCookies(webview, true);
        }

        // Shown before any load starts; onPageFinished or a progress of 100 hides it.
        progress.setStartProgress();

        Uri uri = getIntent().getData();
        String SKUCode = getIntent().getStringExtra("SKU");
        String Paytype = getIntent().getStringExtra("Type");
        String UserCode = getIntent().getStringExtra("UserCode");

        // Defaults to true when the extra is absent, so a caller that wants the POST path must
        // pass false; the true path reads the intent's data URI.
        boolean IsExternalCall = getIntent().getBooleanExtra("IsExternalCall", true);

        setActivityTitle(getString(R.string.activity_title_charge));

        if (IsExternalCall) {
            String url = uri.toString();
            if (url.startsWith(APP_SCHEME)) {
                String newUrl = url.substring(APP_SCHEME.length() + 3);
                webview.loadUrl(newUrl);
            }
        } else {
            // Pay type and user code must both be non-null and non-empty; SKU is not checked, and
            // a null SKU is joined into the body as the text "null".
            if ((Paytype != null && !"".equals(Paytype)) && (UserCode != null && !"".equals(UserCode))) {
                String post = "UserCode=" +  UserCode + "&PayMethod=" + Paytype + "&Product=" + SKUCode;
                // getBytes encodes the form body with the platform default charset before it is
                // sent as a POST.
                webview.postUrl(getString(R.string.Webview_Inicis_Inapp), post.getBytes());
            } else {
                Toast.makeText(getBaseContext(), R.string.txt_custom_alert_contents_login_info_null, Toast.LENGTH_SHORT).show();
                // Closes right after the toast, so the WebView never loads a page.
                finish();
            }
        }
    }

    /**
     * Replaces the action bar content with an inflated custom view that shows Title and a back
     * icon that finishes the activity, over the sub-page background image and with no elevation.
     */
    public void setActivityTitle(String Title) {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.txtActionbarTitle);
        LinearLayout mbtnActionbarHome = (LinearLayout) mCustomView.findViewById(R.id.btnActionbarHome);
        View btnActionbarHome01 = mCustomView.findViewById(R.id.btnActionbarHome01);

        mTitleTextView.setText(Title);

        mbtnActionbarHome.setVisibility(View.VISIBLE);

        int iColor = 0;

        // The theme-aware getColor exists only from API 23; older releases use the single-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            iColor = getResources().getColor(R.color.title_text, getTheme());
        } else {
            iColor = getResources().getColor(R.color.title_text);
        }

        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        mTitleTextView.setTextColor(iColor);

        Drawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));

        getSupportActionBar().setBackgroundDrawable(background);

        getSupportActionBar().setCustomView(mCustomView, params);

        getSupportActionBar().setElevation(0);

        // The custom view's parent is a Toolbar only after setCustomView above has attached it;
        // zeroing its insets lets the title span the full width.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the screen only when no earlier
        // page remains.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (webview != null) {
            // Destruction waits for the zoom controls timeout on a one-shot Timer, which cancels
            // its own thread inside the task.
            long delayTimer = ViewConfiguration.getZoomControlsTimeout();
            final Timer destroyWebviewTimer = new Timer();
            TimerTask ttDestoryWebview = new TimerTask() {
                public void run() {
                    destroyWebviewTimer.cancel();
                    // The WebView must be touched on the UI thread, while the timer task runs on
                    // its own thread; webview is set to null only after destroy.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.destroy();
                            webview = null;
                        }
                    });
                }
            };
            destroyWebviewTimer.schedule(ttDestoryWebview, delayTimer);
        }

        super.onDestroy();
    }

    class WebClient extends WebViewClient {

        /**
         * Returning false keeps http, https and javascript: URLs in the WebView. Anything else is
         * parsed as an intent: URI and its data is opened with ACTION_VIEW, and a malformed URI
         * returns false. When no app handles it, the ISP or bank-pay store page is tried first,
         * then the store page of the intent's own package, and otherwise false is returned.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = false;

            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                return override;
            }

            Intent intent = null;

            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Only the data URI of the parsed intent is reused; its action, package and extras
                // are not copied into the launched intent.
                Uri uri = Uri.parse(intent.getDataString());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

                return true;
            } catch (URISyntaxException e) {
                return false;
            } catch (ActivityNotFoundException e) {
                if (intent == null)
                    return false;

                if(handleNotFoundPaymentScheme(intent.getScheme())) {
                    return true;
                }

                String packageName = intent.getPackage();

                if (packageName != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    return true;
                }

                return override;

            }


        }

        /**
         * Returns true after opening a store page when the scheme is ISP or bank-pay, ignoring
         * case; any other scheme, including null, returns false because equalsIgnoreCase(null) is
         * false.
         */
        protected boolean handleNotFoundPaymentScheme(String scheme) {

            if (ISP.equalsIgnoreCase(scheme)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_ISP)));
                return true;
            } else if (BANKPAY.equalsIgnoreCase(scheme)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_BANKPAY)));
                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides the indicator shown in onCreate or by onProgressChanged.
            progress.setEndProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityInappInicis.this);
            builder.setMessage(R.string.txt_custom_alert_notification_error_ssl_cert_invalid);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Each listed network, SSL, file or scheme error swaps the page for a blank one and
            // then for an inline page with a centered network message; error codes not listed
            // leave the page as it is.
            switch (errorCode) {
                case ERROR_AUTHENTICATION:              // 서버에서 사용자 인증 실패
                case ERROR_BAD_URL:                           // 잘못된 URL
                case ERROR_CONNECT:                          // 서버로 연결 실패
                case ERROR_FAILED_SSL_HANDSHAKE:    // SSL handshake 수행 실패
                case ERROR_FILE:                                  // 일반 파일 오류
                case ERROR_FILE_NOT_FOUND:                // 파일을 찾을 수 없습니다
                case ERROR_HOST_LOOKUP:                   // 서버 또는 프록시 호스트 이름 조회 실패
                case ERROR_IO:                                     // 서버에서 읽거나 서버로 쓰기 실패
                case ERROR_PROXY_AUTHENTICATION:  // 프록시에서 사용자 인증 실패
                case ERROR_REDIRECT_LOOP:                // 너무 많은 리디렉션
                case ERROR_TIMEOUT:                             // 연결 시간 초과
                case ERROR_TOO_MANY_REQUESTS:         // 페이지 로드중 너무 많은 요청 발생
                case ERROR_UNKNOWN:                          // 일반 오류
                case ERROR_UNSUPPORTED_AUTH_SCHEME: // 지원되지 않는 인증 체계
                case ERROR_UNSUPPORTED_SCHEME:      // URI가 지원되지 않는 방식
                    view.loadUrl("about:blank");
                    view.loadData("<html><head><meta name='viewport' content='width=device-width, initial-scale=1'><meta charset='utf-8'></head><body><p style = 'margin-top:50%;width:100%' align = 'center'>네트워크가 불안정하여 서버에 연결할 수 없습니다.</p></body></html>", "text/html; charset=utf-8", "utf-8");
                    break;
                default:
                    break;
            }
        }
    }

    class WebChromeClients extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Any value below 100 shows the indicator again, so it reappears for every new
            // navigation.
            if (newProgress == 100) {
                progress.setEndProgress();
            } else {
                progress.setStartProgress();
            }
        }
    }
    /**
     * Registered with the page as Android by onCreate.
     */
    public class AndroidBridge {
        @JavascriptInterface
        public void closeWeb()
        {
            // JavaScript calls arrive on a WebView background thread, so finish is posted to the
            // main-thread handler.
            handler.post(new Runnable(){
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

}
