/*
 * Shows an event web page inside a fragment by building a WebView at runtime, filling its frame
 * and loading the event URL with version, language and stored login headers. The inner WebClient
 * intercepts each navigation: it hands "intent:" links to other apps or the market, opens
 * "tvcast:" links in PlayerActivity, and reloads every other URL itself with fresh headers, adding
 * credentials only for the event host. AndroidBridge lets page scripts open browsers, new screens
 * or close the activity, always by posting onto the handler. The WebView reference is shared by
 * the back-key paths and the delayed destroy in onDestroy.
 */
package kr.brasatix.asia.aaa2017.Event;

import android.app.Activity;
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
import kr.brasatix.asia.aaa2017.News.PlayerActivity;
import kr.brasatix.asia.aaa2017.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEvent extends Fragment implements View.OnKeyListener {

    private FrameLayout layoutFrameView = null;
    private CustomProgress progress = null;
    private Listener listener = null;
    private WebView webview = null;


    private SharedPreferences pref = null;
    /**
     * Created with the fragment, so it posts to the Looper of the thread that built the fragment;
     * AndroidBridge relies on it to leave the JavaScript binder thread before touching the
     * activity.
     */
    private final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so layout params for the root come only from the layout file;
        // the frame that will hold the WebView is looked up later in onActivityCreated.
        return inflater.inflate(R.layout.fragment_new_view, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView() is non-null here; the WebView is added by code and
        // sized to fill this frame.
        layoutFrameView = (FrameLayout) getView().findViewById(R.id.layoutFrameView);

        webview = new WebView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(params);
        layoutFrameView.addView(webview);

        webview.setWebViewClient(new WebClient());
        webview.setWebChromeClient(new WebChromeClients());
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        // Scale 1 together with wide viewport and overview mode lets the page start zoomed out to
        // fit its full width on screen.
        webview.setInitialScale(1);
        webview.getSettings().setLoadWithOverviewMode(true);
        // Caching is turned off, so each visit fetches the event page from the network again.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setDefaultTextEncodingName("euc-kr");
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setLoadsImagesAutomatically(true);

        String agent = webview.getSettings().getUserAgentString();
        // Appends the language, an app marker and the package name to the default agent, separated
        // by semicolons, so the server can tell app requests apart from ordinary browsers.
        webview.getSettings().setUserAgentString(agent + ";" + Language.getLanguage(getActivity()) + ";AndroidAPP;package(" + getContext().getPackageName() + ")");

        // Pages reach AndroidBridge as the JavaScript object "Android", for example
        // Android.callAndroid(code, json) or Android.closeWeb().
        webview.addJavascriptInterface(new AndroidBridge(), "Android");
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webview.setBackgroundColor(Color.TRANSPARENT);
        pref = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        progress = new CustomProgress(getActivity());
        listener = new Listener(getActivity());

        if (!Build.VERSION.RELEASE.equals("2.3.6")) {
            // Only a release string of exactly three characters is parsed, for example "4.4"
            // becomes 4.4, which falls in [3, 5) and switches the view to a software layer;
            // "4.4.2" has length 5 and keeps the default layer.
            if (Build.VERSION.RELEASE.length() == 3) {
                double currentANDROIDVersion = Double.parseDouble(Build.VERSION.RELEASE.substring(0, 3));
                if (currentANDROIDVersion >= 3 && currentANDROIDVersion < 5) {
                    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }

        // Shown until onPageFinished or a progress of 100 hides it.
        progress.setStartProgress();
        String strAccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
        String strUserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        String strEmailAddress = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");

        Map<String, String> headers = new HashMap<String, String>();

        String strLocale = Language.getLanguage(getContext()).toUpperCase();
        String acceptLanguage = "ko";

        // The locale is upper-cased first, so "ko_kr" matches; "ZH_TW" or "ZH_CN" contain "ZH" and
        // map to zh, and any other locale such as "JA" falls back to en.
        if (strLocale.equals("KO") || strLocale.equals("KO_KR")) {
            acceptLanguage = "ko";
        } else if (strLocale.toUpperCase().contains("ZH")) {
            acceptLanguage = "zh";
        } else {
            acceptLanguage = "en";
        }

        headers.put("Version", getAppVersion());
        headers.put("Accept-Language", acceptLanguage);
        // User code and email go out on the first load even without a token, but only when
        // non-empty, so no blank header values are sent.
        if (!"".equals(strUserCode))
            headers.put("UserCode", strUserCode);
        if (!"".equals(strEmailAddress))
            headers.put("Email", strEmailAddress);

        // With no stored token the URL loads without any of the headers built above; only a
        // non-empty token sends them, plus the raw token as the Authorization value.
        if ("".equals(strAccessToken)){
            webview.loadUrl(getString(R.string.Webview_Event));
        }
        else{
             headers.put("Authorization", strAccessToken);
             webview.loadUrl(getString(R.string.Webview_Event), headers);
        }
    }

    private boolean isEventHost(String url) {
        String host = Uri.parse(url).getHost();
        String eventHost = Uri.parse(getString(R.string.Webview_Event)).getHost();
        return host != null && host.equalsIgnoreCase(eventHost);
    }

    /**
     * Returns null when the package info cannot be read, and that null is then placed in the
     * Version header by both callers.
     */
    public String getAppVersion() {
        String versionName = null;
        PackageInfo pInfo = null;
        try {
            pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (pInfo != null) {
            versionName = pInfo.versionName;
        }
        return versionName;
    }


    /**
     * Steps back one page when history exists and does nothing otherwise; the logged value is read
     * after goBack, so it shows whether more history is left.
     */
    public void allowBackPress() {

        if (webview.canGoBack()) {
            webview.goBack();
        }

        Log.d("nh", "KEYCODE_BACK : " + webview.canGoBack());


    }

    @Override
    public void onDestroy() {

        // Destruction is deferred by the zoom controls timeout and then posted to the UI thread,
        // because WebView.destroy must run there; the activity is captured now since getActivity()
        // may be null once the timer fires.
        if (webview != null) {
            long delay = ViewConfiguration.getZoomControlsTimeout();
            final Activity activity = getActivity();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the task ends the Timer's background thread after this
                    // single run.
                    timer.cancel();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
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

    /**
     * Handles every navigation so that requests loaded inside the view carry the app headers, and
     * special schemes leave the WebView instead of loading.
     */
    class WebClient extends WebViewClient {
        // WebView 에서 특정UrL를 선택하여 이동 시 이 메소드를 호출합니다.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d("nh", "shouldOverrideUrlLoading");

            // 현재 scheme이 intent로 시작하면
            if (url.startsWith("intent:")) {
                try {
                    // intent를 이용해서 intent 객체를 생성합니다.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // 현재 intetn를 처리할 수 있는 앱이 있는지 검사합니다.
                    if (getActivity().getPackageManager().resolveActivity(intent, 0) == null) {
                        // package 정보를 가져와서
                        String packageName = intent.getPackage();

                        if (packageName != null) {
                            // package 정보를 이용해서 market이동합니다.
                            Uri uri = Uri.parse("market://search?q=pname:" + packageName);
                            Intent packageintent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(packageintent);
                            return true;
                        }
                    }
                    // 처리할 수 있는 앱이 있다면 처리할 수 있는 앱으로 이동합니다.
                    Uri uri = Uri.parse(intent.getDataString());
                    Intent packageintent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(packageintent);
                    return true;

                } catch (ActivityNotFoundException e) {
                    Log.d("nh", "ActivityNotFoundException : " + e.toString());
                } catch (URISyntaxException e) {
                    Log.d("nh", "URISyntaxException : " + e.toString());
                }
                // Returning false after a caught error lets the WebView attempt the URL itself.
                return false;

            } else if (url.startsWith("tvcast:")) {

                try {
                    Uri uri = Uri.parse(url);
                    // A tvcast link must carry a "url" query parameter; without it the link is
                    // returned to the WebView unchanged.
                    if(uri.getQueryParameter("url") == null) {
                        return false;
                    }
                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                    intent.putExtra("url",  URLDecoder.decode(uri.getQueryParameter("url"), "utf-8") );
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    return false;
                }
                return true;

            }

            // Preferences are read again on every navigation, so a login or logout made meanwhile
            // affects the next request.
            String strAccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
            String strUserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
            String strEmailAddress = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");

            Map<String, String> headers = new HashMap<String, String>();

            String strLocale = Language.getLanguage(getContext()).toUpperCase();
            String acceptLanguage = "ko";

            if (strLocale.equals("KO") || strLocale.equals("KO_KR")) {
                acceptLanguage = "ko";
            } else if (strLocale.toUpperCase().contains("ZH")) {
                acceptLanguage = "zh";
            } else {
                acceptLanguage = "en";
            }

            headers.put("Version", getAppVersion());
            headers.put("Accept-Language", acceptLanguage);
            // Token, user code and email are attached only to URLs on the same host as the event
            // page; other hosts receive only Version and Accept-Language.
            if (isEventHost(url)) {
                if ("".equals(strAccessToken) == false)
                    headers.put("Authorization", strAccessToken);
                if ("".equals(strUserCode) == false)
                    headers.put("UserCode", strUserCode);
                if ("".equals(strEmailAddress) == false)
                    headers.put("Email", strEmailAddress);
            }

            view.loadUrl(url, headers);

            // return true일때 Android에서 직접 url request를 수행하고, return false일때 WebKit에서 처리하도록 합니다.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides the indicator whether the page loaded or failed.
            progress.setEndProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError err) {

            // Both buttons call cancel on the handler, so the page with the certificate error is
            // not loaded whichever one the user picks.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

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

            AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // For every listed network, file or authentication error the view is cleared with
            // about:blank and then replaced by an inline page carrying a fixed message; any other
            // code keeps the default WebView error handling.
            switch (errorCode) {
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_AUTHENTICATION:
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                case WebViewClient.ERROR_FILE:
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                case WebViewClient.ERROR_REDIRECT_LOOP:
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                case WebViewClient.ERROR_UNKNOWN:
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                case WebViewClient.ERROR_IO:
                case WebViewClient.ERROR_HOST_LOOKUP:
                     view.loadUrl("about:blank");
                     // The message page is built inline and declared as UTF-8 in both the meta tag
                     // and the loadData arguments, so its non-ASCII text displays correctly
                     // regardless of the euc-kr default set earlier.
                     view.loadData("<html><head><meta name='viewport' content='width=device-width, initial-scale=1'><meta charset='utf-8'></head><body><p style = 'margin-top:50%;width:100%' align = 'center'>네트워크가 불안정하여 서버에 연결할 수 없습니다.</p></body></html>", "text/html; charset=utf-8", "utf-8");
                     break;
                default:

                     break;
            }

        }
    }


    class WebChromeClients extends WebChromeClient {

        public WebChromeClients() {

        }

        @Override
        public void onProgressChanged(WebView view, int progress) {

            // Any value below 100 shows the indicator again, so each new load or redirect brings
            // it back until the page completes.
            if (progress == 100) {
                FragmentEvent.this.progress.setEndProgress();
            } else {
                FragmentEvent.this.progress.setStartProgress();
            }

        }


    }

    public class AndroidBridge {
        @JavascriptInterface
        public void callAndroid(final String code, final String value) {

            // JavaScript interface methods run on a WebView background thread, so the work is
            // posted to the handler before starting activities.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (code.equals("browser")) {
                        try {
                            JSONObject object = new JSONObject(value);
                            String url = object.getString("URL");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                    } else if (code.equals("newdepth")) {
                        try {
                            JSONObject object = new JSONObject(value);
                            String url = object.getString("URL");
                            String title = object.getString("Title");

                            Intent intent = new Intent(getActivity(), ActivityWebBrowser.class);
                            intent.putExtra("URL", url);
                            intent.putExtra("Title", title);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

        @JavascriptInterface
        public void closeWeb() {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Finishes the whole host activity, not just this fragment.
                    getActivity().finish();

                }
            });
        }

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is consumed whether or not history exists, so at the first page the key does
        // nothing and the activity does not close; other keys return false and pass on to default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (webview.canGoBack()) {
                webview.goBack();
            }
            Log.d("nh", "KEYCODE_BACK");

            return true;
        } else {
            Log.d("nh", "onKey");
        }

        return false;
    }

}
