/*
 * Settings screen that shows the auto-login and push toggles, the logged-in account or a login
 * prompt, and the app version, and routes menu rows to other screens. onCreate binds views, sets
 * the version text and custom action bar, and opens the settings SharedPreferences. It then
 * attaches one shared check listener to both SlideButtons and one shared click listener to all
 * five rows. onResume reloads every displayed value from pref, so changes made on other screens
 * show on return. The check listener writes each toggle back to pref and swaps its images. The
 * click listener picks login-dependent targets by whether the stored access token is empty.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.SlideButton;

public class ActivitySetting extends BaseActivity {

    private CustomAlertDialog AlertDialog = null;

    private LinearLayout layoutSettingLogin = null;
    private LinearLayout layoutSettingMyVoteList = null;
    private LinearLayout layoutSettingAgree = null;
    private LinearLayout layoutSettingGuide = null;
    private LinearLayout layoutSettingVersionInfo = null;

    private TextView txtSettingLoginID = null;
    private TextView txtSettingVersionInfo = null;

    private Button slideHandleSettingPush = null;
    private Button slideHandleSettingLogin = null;

    /**
     * Opened in onCreate and read by onResume and both listeners, which therefore rely on onCreate
     * having run first.
     */
    private SharedPreferences pref = null;

    /**
     * An empty string means no stored token, which this screen treats as logged out; refreshed in
     * onResume and again on each login-dependent click.
     */
    private String STR_AccessToken = null;
    private String STR_UserCode = null;


    private SlideButton slideBtnSettingLogin = null;
    private SlideButton slideBtnSettingPush = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);

        slideBtnSettingLogin = (SlideButton) findViewById(R.id.slideBtnSettingLogin);
        slideBtnSettingPush = (SlideButton) findViewById(R.id.slideBtnSettingPush);
        slideHandleSettingPush = (Button) findViewById(R.id.slideHandleSettingPush);
        slideHandleSettingLogin = (Button) findViewById(R.id.slideHandleSettingLogin);

        layoutSettingLogin = (LinearLayout) findViewById(R.id.layoutSettingLogin);
        layoutSettingMyVoteList = (LinearLayout) findViewById(R.id.layoutSettingMyVoteList);
        layoutSettingAgree = (LinearLayout) findViewById(R.id.layoutSettingAgree);
        layoutSettingGuide = (LinearLayout) findViewById(R.id.layoutSettingGuide);
        layoutSettingVersionInfo = (LinearLayout) findViewById(R.id.layoutSettingVersionInfo);

        txtSettingLoginID = (TextView) findViewById(R.id.txtSettingLoginID);
        txtSettingVersionInfo = (TextView) findViewById(R.id.txtSettingVersionInfo);

        // A NameNotFoundException for the app's own package is swallowed, leaving the version view
        // with whatever text the layout gives it.
        try {
            setVersionInfo();
        } catch (PackageManager.NameNotFoundException e) {
            // 버전 정보를 가져오지 못하면 표시하지 않는다.
        }

        setActivityTitle(getString(R.string.activity_title_setting));

        //SharedPreferences 상태값을 불러온다.
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

        // One listener serves both toggles; it tells them apart by view id.
        slideBtnSettingLogin.setOnCheckChangedListner(mCheckChangedListner);
        slideBtnSettingPush.setOnCheckChangedListner(mCheckChangedListner);

        layoutSettingLogin.setOnClickListener(mClickListener);
        layoutSettingMyVoteList.setOnClickListener(mClickListener);
        layoutSettingAgree.setOnClickListener(mClickListener);
        layoutSettingGuide.setOnClickListener(mClickListener);
        layoutSettingVersionInfo.setOnClickListener(mClickListener);
    }

    /**
     * Builds the custom action bar from actionbar_title. It sets the title text and color, makes
     * the home area visible with a back icon that finishes the activity, and hides the option
     * icon. It also sets the sub-page background bitmap, then attaches the view and clears the
     * toolbar insets.
     */
    public void setActivityTitle(String Title) {

        View viewActionbarTitle;
        LinearLayout btnActionbarHome, btnActionbarOption;
        TextView txtActionbarTitle;
        View viewActionbarTitleHome, viewActionbarTitleOption;

/*
Actionbar 꾸미기
 */
        // 액션바 커스터마이징하기 위해 필요한 속성들 설정
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        viewActionbarTitle = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        txtActionbarTitle = (TextView) viewActionbarTitle.findViewById(R.id.txtActionbarTitle);
        btnActionbarHome = (LinearLayout) viewActionbarTitle.findViewById(R.id.btnActionbarHome);
        btnActionbarOption = (LinearLayout) viewActionbarTitle.findViewById(R.id.btnActionbarOption);
        viewActionbarTitleHome = viewActionbarTitle.findViewById(R.id.btnActionbarHome01);
        viewActionbarTitleOption = viewActionbarTitle.findViewById(R.id.btnActionbarOption01);

        txtActionbarTitle.setText(Title);

        btnActionbarHome.setVisibility(View.VISIBLE);
        viewActionbarTitleOption.setVisibility(View.GONE);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //OS 버전별 색상 설정.
        int color ;
        // Resources.getColor(int, Theme) exists from API 23 (M); older devices need the
        // single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {color = getResources().getColor(R.color.title_text, getTheme());}
        else
        {color = getResources().getColor(R.color.title_text);}

        viewActionbarTitleHome.setBackgroundResource(R.mipmap.top_icon_back);
        viewActionbarTitleOption.setBackgroundResource(R.mipmap.top_icon_setting);
        // 액션바에 표시할 타이틀을 다음에서 설정한 타이틀로 대체한다
        txtActionbarTitle.setTextColor(color);

        Bitmap bitmap_background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap_background);
        getSupportActionBar().setBackgroundDrawable(bitmapDrawable);

        viewActionbarTitleHome.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setCustomView(viewActionbarTitle, params);
        // The custom view has a parent only after setCustomView on the line above, so this cast
        // must follow it.
        Toolbar parent =(Toolbar)viewActionbarTitle.getParent();
        parent.setContentInsetsAbsolute(0,0);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Missing keys default to auto-login on, push on, and an empty token, user code and email,
        // so a fresh install shows both toggles on and the login prompt.
        boolean LoginAuto = pref.getBoolean(this.getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO),true);
        STR_AccessToken = pref.getString(this.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
        boolean PushState = pref.getBoolean(this.getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE),true);
        STR_UserCode = pref.getString(this.getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        String EmailAddress = pref.getString(this.getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");


        if(LoginAuto)
        {slideBtnSettingLogin.setChecked(true);}
        else
        {slideBtnSettingLogin.setChecked(false);}

        slideBtnSettingPush.setChecked(PushState);

        // A non-empty token shows the stored email followed by the user-code resource string
        // formatted with STR_UserCode; an empty token shows the login prompt text instead.
        if("".equals(STR_AccessToken))
        {txtSettingLoginID.setText(this.getString(R.string.txt_setting_menu_login_column_01));}
        else
        {txtSettingLoginID.setText(EmailAddress+this.getString(R.string.txt_setting_menu_user_code,STR_UserCode));}
    }

    /**
     * Ids other than the two toggles match no case, so nothing is written, although an editor is
     * still created.
     */
    SlideButton.OnCheckChangedListner mCheckChangedListner = new SlideButton.OnCheckChangedListner() {
        @Override
        public void onCheckChanged(View v, boolean isChecked) {

            SharedPreferences.Editor editor = pref.edit();

            switch(v.getId())
            {
                case R.id.slideBtnSettingLogin :
                    // Both branches store isChecked itself, so the stored flag follows the toggle;
                    // only the background and handle images differ between on and off.
                    if(isChecked)
                    {
                        editor.putBoolean(ActivitySetting.this.getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO),isChecked);
                        slideBtnSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_background);
                        slideHandleSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_cursor);
                    }
                    if(!isChecked)
                    {
                        editor.putBoolean(ActivitySetting.this.getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO),isChecked);
                        slideBtnSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_nomal_background);
                        slideHandleSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_cursor_off);
                    }
                    // commit writes synchronously before the handler returns, so a later onResume
                    // reads the new value.
                    editor.commit();
                    break;
                case R.id.slideBtnSettingPush :
                    if(isChecked)
                    {
                        editor.putBoolean(ActivitySetting.this.getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE),isChecked);
                        slideBtnSettingPush.setBackgroundResource(R.mipmap.btn_toggle_background);
                        slideHandleSettingPush.setBackgroundResource(R.mipmap.btn_toggle_cursor);
                    }
                    if(!isChecked)
                    {
                        editor.putBoolean(ActivitySetting.this.getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE),isChecked);
                        slideBtnSettingPush.setBackgroundResource(R.mipmap.btn_toggle_nomal_background);
                        slideHandleSettingPush.setBackgroundResource(R.mipmap.btn_toggle_cursor_off);
                    }
                    // Same synchronous write for the push flag.
                    editor.commit();
                    break;
            }
        }
    };

    /**
     * For ids outside the five rows, intent stays null and nothing is started.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = null;

            switch(v.getId()) {
                case R.id.layoutSettingLogin:
                    // The token is re-read at click time instead of using the copy from onResume,
                    // so a login or logout made since then is honoured.
                    STR_AccessToken = pref.getString(ActivitySetting.this.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
                    if("".equals(STR_AccessToken)){
                        intent = new Intent(ActivitySetting.this, ActivityLogin.class);
                        startActivity(intent);
                    }else {
                        intent = new Intent(ActivitySetting.this, ActivityMyPage.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.layoutSettingMyVoteList :
                    STR_AccessToken = pref.getString(ActivitySetting.this.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
                    // Without a token the history screen is not opened; instead a dialog with OK
                    // and cancel labels gets a login listener and an OK listener from
                    // AlertListener.
                    if("".equals(STR_AccessToken)){
                        AlertDialog = new CustomAlertDialog(ActivitySetting.this
                                ,ActivitySetting.this.getString(R.string.txt_custom_alert_title)
                                ,ActivitySetting.this.getString(R.string.txt_custom_alert_contents_login_info_null)
                                ,ActivitySetting.this.getString(R.string.btn_custom_alert_ok)
                                ,ActivitySetting.this.getString(R.string.btn_custom_alert_cancel));
                        AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(ActivitySetting.this,AlertDialog),AlertListener.mOKClickListener(ActivitySetting.this,AlertDialog));
                        if(!AlertDialog.isShowing()){AlertDialog.show();}
                    }else {
                        intent = new Intent(ActivitySetting.this, ActivityHistory.class);
                        startActivity(intent);
                    }
                    break;
                // The terms, guide and version rows open without any token check.
                case R.id.layoutSettingAgree :
                    intent = new Intent(ActivitySetting.this, ActivityServiceAgree.class);
                    startActivity(intent);
                    break;
                case R.id.layoutSettingGuide :
                    intent = new Intent(ActivitySetting.this, ActivityWeb.class);
                    // ActivityWeb receives the guide address and title as extras under the keys
                    // URL and Title.
                    intent.putExtra("URL",ActivitySetting.this.getString(R.string.Webview_Guide));
                    intent.putExtra("Title",ActivitySetting.this.getString(R.string.activity_title_guide));
                    startActivity(intent);
                    break;
                case R.id.layoutSettingVersionInfo :
                    intent = new Intent(ActivitySetting.this, ActivityVersionInfo.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 앱의 버전 정보를 표시한다.
     */
    private void setVersionInfo() throws PackageManager.NameNotFoundException {
        // Flags of 0 request only basic package info, which already includes versionName.
        String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        txtSettingVersionInfo.setText(this.getString(R.string.txt_setting_menu_version_column, version));
    }
}
