/*
 * Shows the installed app version beside the version reported by the server, and offers an update
 * when they differ. onCreate installs a custom action bar with a back icon, starts ConnectData and
 * registers a reconnect listener with NetworkError. The request's completion listener calls
 * asyncResultData, which stores the server's version, upgrade message and package name in fields
 * and fills both version labels. The update button reads those fields: an equal version shows a
 * current-version notice, while a different one shows a two-button dialog whose confirm listener
 * is built with the stored package name. Server error codes and parse failures are handled by a
 * single path in asyncResultData.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @details 앱 버전정보 액티비티
 * 버전 업데이트 버튼 클릭시 서버 버전과 다르면 업데이트 유도
 */

public class ActivityVersionInfo extends BaseActivity {

    private TextView         txtVersionLocal  = null;
    private TextView         txtVersionServer = null;
    private Button           btnVersionUpdate = null;
    private CustomAlertDialog      AlertDialog      = null;
    private AsyncThread      asyncVersionThread = null;
    private NetworkError     networkVersion = null;
    /**
     * Version, Message and Package stay null until a reply with code 200 has been parsed; the
     * click listener checks the first two before comparing anything.
     */
    private String           Version        = null;
    private String           Message        = null;
    private String           Package        = null;

    /**
     * @details 첫노출 함수
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_version_info);

        txtVersionLocal  = (TextView) findViewById(R.id.txtVersionLocal);
        txtVersionServer = (TextView) findViewById(R.id.txtVersionServer);
        btnVersionUpdate = (Button) findViewById(R.id.btnVersionUpdate);

        setActivityTitle(getString(R.string.activity_title_version_info));

        ConnectData();

        networkVersion = new NetworkError(this);
        networkVersion.setNextReconnectListener(nextListener);

        btnVersionUpdate.setOnClickListener(mClickListener);
    }

    /**
     * @details 뒤로가기(finish) 가능한  상세보기용 액션바
     */
    public void setActivityTitle(String title) {
        // The custom view spans the full width, wraps its height and is centred.
        ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View mActionBarView;
        mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        TextView titleTextView     = (TextView) mActionBarView.findViewById(R.id.txtActionbarTitle);
        LinearLayout mHomeBtn   = (LinearLayout)mActionBarView.findViewById(R.id.btnActionbarHome);
        View mHomeImg   = mActionBarView.findViewById(R.id.btnActionbarHome01);


        titleTextView.setText(title);
        mHomeBtn.setVisibility(View.VISIBLE);
        // getColor(int, Theme) exists only from API 23 (M); older devices use the one-argument
        // form.
        int titleColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.title_text, getTheme()): getResources().getColor(R.color.title_text);
        mHomeImg.setBackgroundResource(R.mipmap.top_icon_back);
        // Setting DISPLAY_SHOW_CUSTOM alone turns off the default title and home display, so only
        // the inflated view appears.
        getSupportActionBar().setDisplayOptions(
                android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);

        titleTextView.setTextColor(titleColor);

        // 배경이미지
        BitmapDrawable bg = new BitmapDrawable(this.getResources(),
                BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.bg_top_sub));

        getSupportActionBar().setBackgroundDrawable(bg);

        // After setCustomView the inflated view's parent is the Toolbar; zeroing its content
        // insets lets the custom view reach the screen edges.
        getSupportActionBar().setCustomView(mActionBarView, mParams);
        ((Toolbar) mActionBarView.getParent()).setContentInsetsAbsolute(0, 0);

        // Only the back icon closes the screen, not the whole home container.
        mHomeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * @return AppVersionName 반환함수
     */
    public String getAppVersion() {
        // Looks up this app's own package; a NameNotFoundException is swallowed, leaving pInfo
        // null so the method returns null.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (pInfo != null) {
            return pInfo.versionName;
        }

        return null;
    }

    /**
     * @details 클릭 리스너
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnVersionUpdate:
                    // Until a response has given the server's version and message there is nothing
                    // to compare or show.
                    if (Version == null || Message == null) break;
                    // Plain string equality: any difference, such as "1.0.1" against "1.0.2",
                    // offers the update, and versions are not ordered, so an older server value
                    // also triggers it.
                    if (getAppVersion().equals(Version)) {
                        AlertDialog = new CustomAlertDialog(ActivityVersionInfo.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_current_version), getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(ActivityVersionInfo.this, AlertDialog));
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    } else {
                        // The two listeners are given in the same order as the confirm and cancel
                        // labels; the first is built with Package from the last successful reply.
                        AlertDialog = new CustomAlertDialog(ActivityVersionInfo.this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(Message).toString(), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
                        AlertDialog.setClickEventListener(AlertListener.mMarketClickListener(ActivityVersionInfo.this, AlertDialog, Package), AlertListener.mOKClickListener(ActivityVersionInfo.this, AlertDialog));
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * @details 버전 정보 요청 함수
     */
    private void ConnectData() {

        // Empty body, because the config request sends no parameters.
        JSONObject jsonObject = new JSONObject();
        asyncVersionThread = new AsyncThread(this, getString(R.string.Function_config), jsonObject, asyncExecuteListener, "GET");
        asyncVersionThread.execute();
    }

    /**
     * @details 네트워크 오류 후 재접속 리스너
     */
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectData();
        }
    };

    /**
     * @details ConnectData 에서 실행된 AsyncTask return 값 리스너
     */
    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };

    /**
     * @details ConnectData 에서 실행된 AsyncTask return 값 뷰에 세팅
     */
    private void asyncResultData() {
        // Nothing is parsed if no request has been started.
        if (asyncVersionThread != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncVersionThread.getThreadData());
            try {
                JSONObject jsonObject = new JSONObject(asyncVersionThread.getThreadData());

                int ResponseCode = jsonObject.getInt("ResponseCode");
                // Data is read before ResponseCode is checked, so a reply lacking it throws
                // JSONException and ends in the catch block.
                JSONObject jsonData = jsonObject.getJSONObject("Data");


                if (ResponseCode == 200) {

                    // Each value sits in its own nested object, for example
                    // Data.Version.Version_Android; a missing object or key throws, and the fields
                    // set before it keep their new values.
                    JSONObject jsonVersion = jsonData.getJSONObject("Version");
                    Version = jsonVersion.getString("Version_Android");

                    JSONObject jsonMessage = jsonData.getJSONObject("UpgradeMessage");
                    Message = jsonMessage.getString("UpgradeMessage_Android");

                    JSONObject jsonPackage = jsonData.getJSONObject("PackageName");
                    Package = jsonPackage.getString("PackageName_Android");

                    // Both labels are set only on success; after any failure they are left
                    // unchanged.
                    txtVersionLocal.setText(getString(R.string.txt_versoin_local, getAppVersion()));
                    txtVersionServer.setText(getString(R.string.txt_versoin_server, Version));

                } else {
                    // A code of -1 hands control to NetworkError, whose registered reconnect
                    // listener calls ConnectData again.
                    if (ResponseCode == -1) {   //network error
                        networkVersion.setNetworkErrorCode(ResponseCode);
                    } else {
                        int errorCode = jsonData.getInt("code");
                        String errorMessage =  jsonData.getString("message");

                        // For -500 a fixed exception message replaces the server text; any other
                        // code other than -410 shows the server's own message behind a single OK
                        // button.
                        if (errorCode == -500) {
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
                            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this, AlertDialog));
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        } else if (errorCode == -410) {
                            // 확인 시 로그아웃 후 종료
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(errorMessage).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.dismiss();
                                    ActivityMyPage.logout(ActivityVersionInfo.this);
                                    finish();
                                }
                            });
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                            // Handling stops here; logout and finish run only when the user
                            // presses OK.
                            return;
                        } else {
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(errorMessage).toString(), getString(R.string.btn_custom_alert_ok));
                            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this, AlertDialog));
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                // A malformed body or any missing key is reported the same way as a failed
                // connection, with code -1.
                networkVersion.setNetworkErrorCode(-1);
            }
        }
    }
}
