/*
 * Shows one news tab as a WebView that loads a tab-specific page with app headers, keeps
 * navigation inside the view, and lets page script call back into the app. onActivityCreated
 * builds and configures the WebView, reads stored credentials from shared preferences, and loads
 * either the tab's default URL or the static move_url when that URL points at the same tab on a
 * service host. WebClient rebuilds the same headers for each navigation, hands intent: and tvcast:
 * links to other activities, and sends credentials only to hosts that isServiceHost accepts.
 * AndroidBridge lets page script open URLs in another app or in ActivityWebBrowser. onDestroy
 * releases the WebView later, on the handler's thread.
 */
package kr.brasatix.asia.aaa2017.News;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.brasatix.asia.aaa2017.ActivityWebBrowser;
import kr.brasatix.asia.aaa2017.Library.CustomProgress;
import kr.brasatix.asia.aaa2017.Library.Language;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChiledView extends Fragment implements View.OnKeyListener {

    private FrameLayout layoutFrameView = null;
    private CustomProgress progress = null;
    private Listener listener = null;
    private WebView webview = null;
    private SharedPreferences pref = null;
    /**
     * Built when the fragment is constructed, so it posts to that thread's Looper; the bridge and
     * the delayed destroy use it to run WebView calls there.
     */
    private final Handler handler = new Handler();
    /**
     * Tab index read from the arguments set by newInstance; 0 to 3 select Notice, News, Tvcast and
     * Event.
     */
    private int position = 0;
    /**
     * Static, so one value is shared by every instance: a URL set through the string constructor
     * is seen by pages later built with newInstance.
     */
    private static String move_url = null;

    /**
     * Bundle key under which newInstance stores the tab index and onActivityCreated reads it back.
     */
    private static final String ARG_POSITION = "position";

    public FragmentChiledView() {}

    @SuppressLint("ValidFragment")
    public FragmentChiledView(String move_url) {
        // Writes the shared static field through the instance, so the last constructor call wins
        // for all pages.
        this.move_url = move_url;
    }

    /**
     * Factory used by the pager adapter; the position travels in the arguments Bundle, which the
     * framework keeps when it recreates the fragment.
     */
    public static FragmentChiledView newInstance(int position) {
        FragmentChiledView f = new FragmentChiledView();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.fragment_new_view, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        layoutFrameView = (FrameLayout) getView().findViewById(R.id.layoutFrameView);

        // The WebView is created in code with the activity as context and fills layoutFrameView,
        // so its lifetime is managed here and ends in onDestroy.
        webview = new WebView(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(lp);
        layoutFrameView.addView(webview);

        webview.setWebViewClient(new WebClient());
        webview.setWebChromeClient(new WebChromeClients());

        // Basic Settings
        webview.setHorizontalScrollBarEnabled(false); //가로 스크롤바 삭제
        webview.setVerticalScrollBarEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true); //JavaScript 실행 여부 설정
        webview.getSettings().setUseWideViewPort(true); //뷰포트 메타태그 지원
        // With the wide viewport and overview mode below, an initial scale of 1 makes the page
        // open zoomed out to fit its width.
        webview.setInitialScale(1);
        webview.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE sends every load to the network, so tab content is never served from the
        // WebView cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Used only for pages that declare no charset of their own.
        webview.getSettings().setDefaultTextEncodingName("euc-kr");

        // Web settings Addition
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setLoadsImagesAutomatically(true);

        String userAgent = webview.getSettings().getUserAgentString();
        // Appends the app language, a marker and the package name to the default agent, e.g.
        // "<default>;ko;AndroidAPP;package(<package name>)", so the server can tell app requests
        // apart.
        webview.getSettings().setUserAgentString(userAgent+";"+Language.getLanguage(getActivity())+";AndroidAPP;package("+getContext().getPackageName()+")");

        // bridge setting
        webview.addJavascriptInterface(new AndroidBridge(), "Android");

        // webview scroll 길이 표시 없애기
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Lets the fragment background show through until the page paints.
        webview.setBackgroundColor(Color.TRANSPARENT);

        // Settings file holding the access token, user code and e-mail read below and again for
        // each navigation.
        pref = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        progress = new CustomProgress(getActivity());
        listener = new Listener(getActivity());

        // Android 3.x - 4.x: software layer rendering
        if(!Build.VERSION.RELEASE.equals("2.3.6")) {
            // Parses the first three characters of the release string, e.g. "4.4.2" gives 4.4 and
            // gets a software layer, while "5.1.1" gives 5.1 and keeps the default; two-character
            // releases such as "10" are skipped.
            if(Build.VERSION.RELEASE.length() >= 3) {
                double ver = Double.parseDouble(Build.VERSION.RELEASE.substring(0, 3));
                if (ver >= 3.0 && ver < 5.0) {
                    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }

        position = getArguments().getInt(ARG_POSITION);

        // Started before the first load; ended by onPageFinished or by onProgressChanged reaching
        // 100.
        progress.setStartProgress();

        // Missing values default to the empty string, which makes the matching header be left out
        // below.
        String access_token = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
        String user_code = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        String user_email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");
        Map<String, String> extraHeaders = new HashMap<String, String>(2);

        String curLang = Language.getLanguage(getContext()).toUpperCase();
        String acceptLanguage = "en";

        // Maps the upper-cased language to a header value: "KO" or "KO_KR" give ko, anything
        // containing "ZH" such as "ZH_TW" gives zh, and anything else, e.g. "JA", gives en.
        if (!curLang.equals("KO") && !curLang.equals("KO_KR")) {
            if (curLang.toUpperCase().contains("ZH")) {
                acceptLanguage = "zh";
            } else {
                acceptLanguage = "en";
            }
        } else {
            acceptLanguage = "ko";
        }

        // getAppVersion can return null; HashMap accepts a null value, so the key is put either
        // way.
        extraHeaders.put("Version", getAppVersion());
        extraHeaders.put("Accept-Language", acceptLanguage);
        if(!"".equals(access_token)) {
            extraHeaders.put("Authorization", access_token);
        }

        if(!"".equals(user_code)) {
            extraHeaders.put("UserCode", user_code);
        }

        if(!"".equals(user_email)) {
            extraHeaders.put("Email", user_email);
        }

        // Each tab uses its own default URL unless move_url contains that URL and has a service
        // host; a position outside 0 to 3 loads nothing.
        switch (position) {
            case 0:
                if(move_url != null) {
                    // The tab's URL string is used as a regular expression wrapped in ".*", so a
                    // deep link such as the Notice URL followed by a query string matches and is
                    // loaded in place of the default.
                    if(move_url.matches(".*"+getString(R.string.Webview_Notice)+".*") && isServiceHost(move_url)) {
                        webview.loadUrl(move_url, extraHeaders);
                    } else {
                        webview.loadUrl(getString(R.string.Webview_Notice), extraHeaders);
                    }
                } else {
                    webview.loadUrl(getString(R.string.Webview_Notice), extraHeaders);
                }

                break;
            case 1:
                if(move_url != null) {
                    if(move_url.matches(".*"+getString(R.string.Webview_News)+".*") && isServiceHost(move_url)) {
                        webview.loadUrl(move_url, extraHeaders);
                    } else {
                        webview.loadUrl(getString(R.string.Webview_News), extraHeaders);
                    }
                } else {
                    webview.loadUrl(getString(R.string.Webview_News), extraHeaders);
                }

                break;
            case 2:
                if(move_url != null) {
                    if(move_url.matches(".*"+getString(R.string.Webview_Tvcast)+".*") && isServiceHost(move_url)) {
                        webview.loadUrl(move_url, extraHeaders);
                    } else {
                        webview.loadUrl(getString(R.string.Webview_Tvcast), extraHeaders);
                    }
                } else {
                    webview.loadUrl(getString(R.string.Webview_Tvcast), extraHeaders);
                }

                break;
            case 3:
                if(move_url != null) {
                    if(move_url.matches(".*"+getString(R.string.Webview_Event)+".*") && isServiceHost(move_url)) {
                        webview.loadUrl(move_url, extraHeaders);
                    } else {
                        webview.loadUrl(getString(R.string.Webview_Event), extraHeaders);
                    }
                } else {
                    webview.loadUrl(getString(R.string.Webview_Event), extraHeaders);
                }

                break;
        }
    }

    /**
     * Loads the given URL without the extra headers that onActivityCreated and WebClient attach.
     */
    public void setPageMove(String url) {
        webview.loadUrl(url);
    }

    /**
     * Returns true when the URL's host equals, ignoring case, the host of any of the four tab
     * URLs; a URL with no host, such as "about:blank", gives false.
     */
    private boolean isServiceHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        int[] ids = {R.string.Webview_Notice, R.string.Webview_News, R.string.Webview_Tvcast, R.string.Webview_Event};
        for (int id : ids) {
            if (host.equalsIgnoreCase(Uri.parse(getString(id)).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the installed versionName for the Version header, or null when the package lookup
     * fails.
     */
    public String getAppVersion()
    {
        PackageInfo packageInfo = null;

        try
        {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) { }

        if(packageInfo == null)
        {
            return null;
        }

        return packageInfo.versionName;
    }

    /**
     * Decides, for each navigation, whether to leave the WebView, launch another activity, or
     * reload the URL with the app headers.
     */
    class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("nh", "url : " + url);
            Log.d("nh", "shouldOverrideUrlLoading");

            // An intent: URL is parsed into an Intent; when no activity resolves it but it names a
            // package, the store search for that package is opened in its place.
            if(url.startsWith("intent:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if(getActivity().getPackageManager().resolveActivity(intent, 0) == null) {
                        String packagename = intent.getPackage();
                        if(packagename != null) {
                            Uri uri = Uri.parse("market://search?q=pname:"+packagename);
                            Intent market = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(market);
                            return true;
                        }
                    }

                    // With no data URI there is nothing to view, so false lets the WebView handle
                    // the URL itself.
                    if(intent.getDataString() == null) {
                        return false;
                    }
                    Uri uri = Uri.parse(intent.getDataString());
                    Intent packageIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(packageIntent);

                    return true;
                } catch (URISyntaxException ex) {
                    Log.d("nh", "URISyntaxException : " + ex.toString());
                } catch (ActivityNotFoundException ex) {
                    Log.d("nh", "ActivityNotFoundException : " + ex.toString());
                }

                // Reached after either caught exception, handing the URL back to the WebView.
                return false;
            } else if(url.startsWith("tvcast:")) {
                Uri uri;
                try {
                    uri = Uri.parse(url);
                    if(uri.getQueryParameter("url") == null) {
                        return false;
                    }
                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                    intent.putExtra("url", URLDecoder.decode(uri.getQueryParameter("url"), "utf-8"));
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    return false;
                }

                return true;
            }

            // The headers are rebuilt here on each navigation, so changes to stored credentials or
            // language since the first load are used.
            String access_token = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
            String user_code = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
            String user_email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");
            Map<String, String> extraHeaders = new HashMap<String, String>(2);

            String curLang = Language.getLanguage(getContext()).toUpperCase();
            String acceptLanguage = "en";

            if (!curLang.equals("KO") && !curLang.equals("KO_KR")) {
                if (curLang.toUpperCase().contains("ZH")) {
                    acceptLanguage = "zh";
                } else {
                    acceptLanguage = "en";
                }
            } else {
                acceptLanguage = "ko";
            }

            extraHeaders.put("Version", getAppVersion());
            extraHeaders.put("Accept-Language", acceptLanguage);
            // Credential headers go only to service hosts; links to other sites get just Version
            // and Accept-Language.
            if(isServiceHost(url)) {
                if(!"".equals(access_token)) {
                    extraHeaders.put("Authorization", access_token);
                }

                if(!"".equals(user_code)) {
                    extraHeaders.put("UserCode", user_code);
                }

                if(!"".equals(user_email)) {
                    extraHeaders.put("Email", user_email);
                }
            }

            // The URL is loaded again with the headers and true is returned, so the WebView does
            // not also load it without them.
            view.loadUrl(url, extraHeaders);

            return true;
        }

        // 프로그레스바 설정
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides the progress indicator once a page is done, even if the progress callback did
            // not report 100.
            progress.setEndProgress();
        }

        // SSL 인증서 예외처리
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Shows the invalid-certificate message with two buttons; the handler is settled only
            // when one of them is pressed.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(R.string.txt_custom_alert_notification_error_ssl_cert_invalid);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An invalid certificate is never accepted: the load is cancelled
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 취소
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        // 웹뷰 에러처리
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Each listed code gets the same treatment; codes not listed leave the WebView's own
            // error page in place.
            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION:            // 서버에서 사용자 인증 실패
                case WebViewClient.ERROR_BAD_URL:                           // 잘못된 URL
                case WebViewClient.ERROR_CONNECT:                           // 서버로 연결 실패
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:     // SSL handshake 수행 실패
                case WebViewClient.ERROR_FILE:                                  // 일반 파일 오류
                case WebViewClient.ERROR_FILE_NOT_FOUND:                    // 파일을 찾을 수 없습니다
                case WebViewClient.ERROR_HOST_LOOKUP:           // 서버 또는 프록시 호스트 이름 조회 실패
                case WebViewClient.ERROR_IO:                                    // 서버에서 읽거나 서버로 쓰기 실패
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:  //프록시에서 사용자 인증 실패
                case WebViewClient.ERROR_REDIRECT_LOOP:             //너무 많은 리디렉션
                case WebViewClient.ERROR_TIMEOUT:                           //연결 시간 초과
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:     //페이지 로드중 너무 많은 요청 발생
                case WebViewClient.ERROR_UNKNOWN:                               //일반 오류
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:   //지원되지 않는 인증 체계
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:            //URI가 지원되지 않는 방식
                    // about:blank is loaded first to drop the failed page, then a fixed inline
                    // HTML message is shown centered in the view.
                    view.loadUrl("about:blank");
                    view.loadDataWithBaseURL(null, "<html><head><meta name='viewport' content='width=device-width, initial-scale=1'><meta charset='utf-8'></head><body><p style = 'margin-top:50%;width:100%' align = 'center'>\ub124\ud2b8\uc6cc\ud06c\uac00 \ubd88\uc548\uc815\ud558\uc5ec \uc11c\ubc84\uc5d0 \uc5f0\uacb0\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.</p></body></html>",
                            "text/html; charset=utf-8", "utf-8", null);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if(webview != null) {
            // The WebView is destroyed only after the zoom controls timeout, not during onDestroy
            // itself.
            long webviewDestroyTime = ViewConfiguration.getZoomControlsTimeout();

            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the task ends the Timer's background thread after this
                    // single run.
                    timer.cancel();
                    // TimerTask runs on the Timer's own thread, so destroy is posted to the
                    // handler's thread where the WebView was created; webview is then set to null
                    // so the bridge stops using it.
                    handler.post(new Runnable() {
                        public void run() {
                            webview.destroy();
                            webview = null;
                        }
                    });
                }
            };

            timer.schedule(timerTask, webviewDestroyTime);
        }

        super.onDestroy();
    }

    /**
     * 자바스크립트 전용 브릿지
     */
    public class AndroidBridge {
        /**
         * Called from page script on a WebView thread, so the work is posted to the handler; it
         * runs only while attached to an activity and while the current page is on a service host.
         */
        @JavascriptInterface
        public void callAndroid( final String code, final String vals) { // must be final
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() == null || webview == null || webview.getUrl() == null || !isServiceHost(webview.getUrl())) {
                        return;
                    }
                    // "browser" expects JSON with a URL key and opens it with ACTION_VIEW in
                    // whatever app handles it; a missing key or bad JSON is only printed.
                    if(code.equals("browser")) {
                        JSONObject jsonValue = null;
                        try {
                            jsonValue = new JSONObject(vals);
                            String androidURL = jsonValue.getString("URL");
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(androidURL));
                            startActivity(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            Log.d("nh", "ActivityNotFoundException : " + e.toString());
                        }
                    } else if(code.equals("newdepth")){
                        JSONObject jsonValue = null;
                        try {
                            jsonValue = new JSONObject(vals);
                            String androidURL = jsonValue.getString("URL");
                            String androidTitle = jsonValue.getString("Title");
                            Intent i = new Intent(getActivity(), ActivityWebBrowser.class);
                            i.putExtra("URL", androidURL);
                            i.putExtra("Title", androidTitle);
                            startActivity(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * The back key steps back in WebView history when it can and is always reported as handled;
     * other keys return false and pass on.
     */
    @Override
    public boolean onKey(View v, int keycode, KeyEvent event) {
        switch (keycode){
            case KeyEvent.KEYCODE_BACK:
                if (webview.canGoBack()) {
                    webview.goBack();
                }

                Log.d("nh", "KEYCODE_BACK");
                return true;
        }
        return false;
    }

    /**
     * Shows the progress indicator while a load is below 100 and hides it at 100.
     */
    class WebChromeClients extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if(newProgress == 100) {
                progress.setEndProgress();
            } else {
                progress.setStartProgress();
            }
        }
    }
}
