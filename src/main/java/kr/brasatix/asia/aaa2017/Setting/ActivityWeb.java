/*
 * Shows a web page in a WebView, taking the URL and title from intent extras and sending the app
 * version, a short language code and the stored user credentials as request headers. WebClient
 * loads each navigation itself so that these headers are sent again, but it adds credentials only
 * when the link is on the starting host. WebChromeClients drives the shared progress indicator and
 * the image upload flow. That flow keeps its callback in the activity's fields until
 * onActivityResult completes it. Page scripts call the "Android" bridge, whose actions run on the
 * main thread and only while the page is on the service host.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.brasatix.asia.aaa2017.ActivityWebBrowser;
import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.Library.CustomProgress;
import kr.brasatix.asia.aaa2017.Library.Language;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.RealPathUtil;
import kr.brasatix.asia.aaa2017.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWeb extends BaseActivity {

    private CustomProgress progress = null;
    private Listener listener = null;
    private WebView webview = null;
    private SharedPreferences pref = null;
    /**
     * The activity is constructed on the main thread, so this Handler posts to the UI thread; the
     * JavaScript bridge relies on that.
     */
    private final Handler handler = new Handler();
    /**
     * Host of the URL the activity was opened with. It stays null when there is no URL extra, and
     * then isBaseHost is false for every link, so later navigations carry no credentials.
     */
    private String baseHost = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_web);

        findViewById(R.id.btnBanner).setOnClickListener(ClickListener);

        webview = (WebView) findViewById(R.id.webView);
        webview.setWebViewClient(new WebClient());
        webview.setWebChromeClient(new WebChromeClients());
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.setInitialScale(1);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setDefaultTextEncodingName("euc-kr");
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setLoadsImagesAutomatically(true);
        String agent = webview.getSettings().getUserAgentString();
        // Appends the app language, an "AndroidAPP" marker and the package name to the default
        // agent so the page can tell it runs inside this app.
        webview.getSettings().setUserAgentString(agent + ";" + Language.getLanguage(this) + ";AndroidAPP;package(" + getPackageName() + ")");
        // Page scripts reach AndroidBridge as the global object "Android".
        webview.addJavascriptInterface(new AndroidBridge(), "Android");
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setBackgroundColor(0x00000000);

        progress = new CustomProgress(this);
        listener = new Listener(this);
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

        /*------------------------------------     하드웨어 가속 설정 변경(GPU가속)     ------------------------------------*/
        if (!android.os.Build.VERSION.RELEASE.equals("2.3.6")) {
            // Only a three-character release such as "4.4" is parsed; "4.4.2" has five characters
            // and is skipped. Releases from 3.0 up to but below 5.0 switch the WebView to a
            // software layer.
            if (android.os.Build.VERSION.RELEASE.length() == 3) {
                double version = Double.parseDouble(android.os.Build.VERSION.RELEASE.substring(0, 3));
                if (version >= 3.0 && version < 5.0) {
                    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }

        // Shows the indicator before the first load; onPageFinished or a progress of 100 hides it
        // again.
        progress.setStartProgress();

        String url = getIntent().getStringExtra("URL");
        if (url != null) baseHost = Uri.parse(url).getHost();
        setActivityTitle(getIntent().getStringExtra("Title"));

        // An empty default means the value was never stored, and the matching header is then left
        // out.
        String sendAccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
        String sendUserID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        String sendUserEmail = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");
        Map<String, String> extraHeaders = new HashMap<String, String>();

        // Maps the device language to one of three codes: "ko_KR" becomes "KO_KR" and then "ko",
        // "zh_TW" contains "ZH" and gives "zh", and anything else such as "ja" gives "en".
        String lang = Language.getLanguage(getBaseContext()).toUpperCase();
        if(lang.equals("KO") || lang.equals("KO_KR")) lang = "ko";
        else if(lang.toUpperCase().contains("ZH")) lang = "zh";
        else lang = "en";

        extraHeaders.put("Version", getAppVersion());
        extraHeaders.put("Accept-Language", lang);

        // The first load always sends the stored credentials; later navigations send them only to
        // the base host.
        if(!"".equals(sendAccessToken)) extraHeaders.put("Authorization", sendAccessToken);
        if(!"".equals(sendUserID)) extraHeaders.put("UserCode", sendUserID);
        if(!"".equals(sendUserEmail)) extraHeaders.put("Email",sendUserEmail);

        webview.loadUrl(url,extraHeaders);
    }

    /**
     * Replaces the action bar with a custom view that holds the title text and a back icon, tinted
     * and set on the sub-page background image.
     */
    public void setActivityTitle(String title) {
        ActionBar.LayoutParams customACLP = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        TextView txtTitle = (TextView) actionBarView.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnTitle = (LinearLayout) actionBarView.findViewById(R.id.btnActionbarHome);
        View btnIcon = actionBarView.findViewById(R.id.btnActionbarHome01);

        txtTitle.setText(title);
        btnTitle.setVisibility(View.VISIBLE);

        int colorTitleTextIcon;
        // getColor with a Theme argument exists only from Marshmallow, so older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorTitleTextIcon = getResources().getColor(R.color.title_text,getTheme());
        } else {
            colorTitleTextIcon = getResources().getColor(R.color.title_text);
        }

        btnIcon.setBackgroundResource(R.mipmap.top_icon_back);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtTitle.setTextColor(colorTitleTextIcon);

        BitmapDrawable bg = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        getSupportActionBar().setBackgroundDrawable(bg);

        getSupportActionBar().setCustomView(actionBarView, customACLP);
        getSupportActionBar().setElevation(0);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);

        // The back icon closes the activity directly, without stepping back through WebView
        // history as the hardware back key does.
        btnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The banner button opens ActivityWebBrowser on the home page URL and link title from
     * resources.
     */
    View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBanner:
                    Intent intent = new Intent(ActivityWeb.this.getBaseContext(), ActivityWebBrowser.class);
                    intent.putExtra("URL", getString(R.string.Webview_Home));
                    intent.putExtra("Title", getString(R.string.txt_Link1));
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Compares only the host, ignoring case, so a link whose scheme or path differs from the first
     * URL still counts as the same host.
     */
    private boolean isBaseHost(String url) {
        if (url == null || baseHost == null) return false;
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(baseHost);
    }

    /**
     * Checks the current page's host against the host of the Service_Address resource; the bridge
     * refuses its actions on any other host.
     */
    private boolean isServiceHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(getString(R.string.Service_Address)).getHost());
    }

    /**
     * Returns the versionName of this package, or null if the package lookup fails.
     */
    public String getAppVersion() {
        PackageInfo packageinfo = null;

        try {
            packageinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (packageinfo != null) {
            return packageinfo.versionName;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The back key first walks back through the page history and closes the activity only when
        // no history is left.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (webview != null) {
            // Destruction is delayed by the zoom-controls timeout and then run on the UI thread.
            // The timer cancels itself after its single run.
            long nTimeDelay = ViewConfiguration.getZoomControlsTimeout();
            final Timer killDelay = new Timer();
            killDelay.schedule(new TimerTask() {
                @Override
                public void run() {
                    killDelay.cancel();
                    ActivityWeb.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.destroy();
                            webview = null;
                        }
                    });
                }
            }, nTimeDelay);
        }
        super.onDestroy();
    }

    /**
     *   Image Select Function
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * One request code serves both picker paths, so onActivityResult chooses the callback by API
     * level rather than by the code.
     */
    private final static int INPUT_FILE_REQUEST_CODE = 1;
    private final static String TYPE_IMAGE = "image/*";
    /**
     * Callback from onShowFileChooser on Lollipop and later. The WebView expects exactly one
     * onReceiveValue per request, so it is cleared after it is answered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * "file:" URI of the camera output file, set in imageChooser and read in getResultUri when the
     * result carries no data.
     */
    private String mCameraPhotoPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On success, the result goes to the callback that matches the running API level. If that
        // callback is null, the result is passed to the superclass instead.
        if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (null == mFilePathCallback) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                // This array always has one element, and that element is null when the result has
                // neither data nor a camera path.
                Uri[] results = {getResultUri(intent)};
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            } else {
                if (null == mUploadMessage) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                Uri result = getResultUri(intent);
                Log.d(getClass().getName(), "openFileChooser : " + result);
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }else {
            // On cancel or failure, both pending callbacks receive null so the page's file input
            // is reset, and both are cleared.
            if (null != mFilePathCallback) mFilePathCallback.onReceiveValue(null);
            if (null != mUploadMessage) mUploadMessage.onReceiveValue(null);
            mFilePathCallback = null;mUploadMessage = null;
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Chooses the picked gallery item or, when the result is empty, the file the camera wrote.
     */
    private Uri getResultUri(Intent intent) {
        Uri result = null;
        // An empty result is read as a camera capture, because the camera wrote into the
        // EXTRA_OUTPUT file prepared in imageChooser.
        if (null == intent || TextUtils.isEmpty(intent.getDataString())) {
            if (mCameraPhotoPath != null) result = Uri.parse(mCameraPhotoPath);
        } else {
            String filePath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePath = intent.getDataString();
            } else {
                // Before Lollipop the content URI is turned into a filesystem path and prefixed
                // with "file:".
                filePath = "file:" + RealPathUtil.getRealPath(this, intent.getData());
            }
            result = Uri.parse(filePath);
        }
        return result;
    }

    /**
     * Routes navigations so that headers go with every page load, and replaces the page with an
     * inline message on network errors.
     */
    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String sendAccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
            String sendUserID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
            String sendUserEmail = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");
            Map<String, String> extraHeaders = new HashMap<String, String>();

            String lang = Language.getLanguage(getBaseContext()).toUpperCase();
            if(lang.equals("KO") || lang.equals("KO_KR")) lang = "ko";
            else if(lang.toUpperCase().contains("ZH")) lang = "zh";
            else lang = "en";

            extraHeaders.put("Version", getAppVersion());
            extraHeaders.put("Accept-Language", lang);

            // Credentials go only to links on the starting host; other hosts receive just the
            // version and language headers.
            if (isBaseHost(url)) {
                if(!"".equals(sendAccessToken)) extraHeaders.put("Authorization", sendAccessToken);
                if(!"".equals(sendUserID)) extraHeaders.put("UserCode", sendUserID);
                if(!"".equals(sendUserEmail)) extraHeaders.put("Email",sendUserEmail);
            }

            // Phone and mail links open in an external app. If no app handles them, the error is
            // logged and true is still returned so the WebView does not try to load them.
            if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.d("nh", "ActivityNotFoundException : " + e.toString());
                }
                return true;
            }

            // Loading the URL here and returning true keeps navigation in this WebView and
            // attaches the rebuilt headers.
            view.loadUrl(url, extraHeaders);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progress.setEndProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityWeb.this);
            builder.setMessage(R.string.txt_custom_alert_notification_error_ssl_cert_invalid);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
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
            // Every listed error code falls through to the same handling, which replaces the page
            // with the message below.
            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION:
                    // 401
                case WebViewClient.ERROR_TIMEOUT:
                    // 408
                case WebViewClient.ERROR_FILE:
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                    // 404
                case WebViewClient.ERROR_HOST_LOOKUP:
                    // SERVER
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    // 407
                case WebViewClient.ERROR_REDIRECT_LOOP:
                case WebViewClient.ERROR_UNKNOWN:
                    // unknown
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_IO:
                    // Clears the failed page first, then shows a centred UTF-8 message about the
                    // unstable network.
                    view.loadUrl("about:blank");
                    String html = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1'><meta charset='utf-8'></head><body><p style = 'margin-top:50%;width:100%' align = 'center'>네트워크가 불안정하여 서버에 연결할 수 없습니다.</p></body></html>";
                    view.loadData(html, "text/html; charset=utf-8", "utf-8");
                    break;
                // Codes that are not listed leave the page as the WebView shows it.
                default:
                    break;
            }
            return;
        }
    }

    class WebChromeClients extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any progress below 100 shows the indicator again, so redirects and in-page loads
            // show it as well.
            if (newProgress == 100) progress.setEndProgress();
            else progress.setStartProgress();
        }

        /**
         * The single-argument form opens only a gallery picker for images, with no camera option.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(TYPE_IMAGE);
            startActivityForResult(intent, INPUT_FILE_REQUEST_CODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Passes an empty capture value and reaches the same chooser as the three-argument
            // form.
            openFileChooser(uploadMsg, acceptType, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d(getClass().getName(), "openFileChooser : " + acceptType + "/" + capture);
            mUploadMessage = uploadMsg;
            imageChooser();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");

            // A request that is still pending is completed with null first, so the WebView does
            // not wait on it forever.
            if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = filePathCallback;
            imageChooser();

            // Returning true takes over the request; onActivityResult completes the callback
            // later.
            return true;
        }

        /**
         * Starts a chooser with the gallery as its main intent and, when possible, a camera
         * capture as an extra option.
         */
        private void imageChooser() {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera is offered only if some app resolves the capture intent and an output
            // file can be created.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    Log.e(getClass().getName(), "Unable to create Image File", ex);
                }
                if (photoFile != null) {
                    // The "file:" prefix makes Uri.parse in getResultUri produce a file URI.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else
                    takePictureIntent = null;
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType(TYPE_IMAGE);

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                // With no usable camera, an empty array leaves the chooser with the gallery only.
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
        }

        /**
         * Creates a uniquely named temp file "JPEG_<yyyyMMdd_HHmmss>_<random>.jpg" in the public
         * Pictures directory and throws IOException if it cannot.
         */
        private File createImageFile() throws IOException {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return File.createTempFile(imageFileName, ".jpg", storageDir);
        }
    }

    /**
     * Methods that page scripts call through the "Android" object.
     */
    public class AndroidBridge {
        @JavascriptInterface
        public void callAndroid(final String code, final String value) {

            // Bridge calls arrive on a WebView worker thread, so the work is posted to the main
            // thread, where getUrl and startActivity are called.
            handler.post(new Runnable() {
                public void run() {
                    // Does nothing unless the currently shown page is on the service host.
                    if (!isServiceHost(webview.getUrl())) return;
                    // "browser" expects JSON with a "URL" key and opens it in an external viewer;
                    // JSON that cannot be parsed or lacks the key is only printed.
                    if (code.equals("browser")) {
                        try {
                            JSONObject jsonObj = new JSONObject(value);
                            String url = jsonObj.getString("URL");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (code.equals("newdepth")) {
                        try {
                            JSONObject jsonObj = new JSONObject(value);
                            String url = jsonObj.getString("URL");
                            String title = jsonObj.getString("Title");

                            Intent intent = new Intent(ActivityWeb.this, ActivityWebBrowser.class);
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
            // Finishing is posted to the main thread like the other bridge actions. Unlike
            // callAndroid, it does not check the host.
            handler.post(new Runnable() {
                public void run() {
                    finish();
                }
            });
        }
    }
}
