/*
 * Builds the settings screen: it finds the login row, the menu rows, the two slide toggles and the
 * version label, and wires them to two shared listeners. onActivityCreated must run before
 * onResume and before any tap, because it is where the preferences file is opened and where the
 * listeners are attached. Toggle changes are written to SharedPreferences and update the toggle
 * images. Each time the screen resumes, the toggles and the login label are rebuilt from those
 * stored values. Taps on the rows either open the matching activity or, when no access token is
 * stored, send the user toward login.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.SlideButton;

public class FragmentSetting extends Fragment {

    //alertDialog 조립
    private CustomAlertDialog AlertDialog = null;

    private LinearLayout layoutSettingLogin = null,           //로그인 레이아웃
                         layoutSettingMyVoteList = null,      //내 투표 리스트 레이아웃
                         layoutSettingAgree = null,           //서비스 약관 레이아웃
                         layoutSettingGuide = null,           //이용안내 레이아웃
                         layoutSettingVersionInfo = null,     //버전정보 레이아웃
                         layoutSettingLoginSlideButton = null;//로그인 버튼 레이아웃

    private TextView txtSettingLoginID = null,      //로그인 아이디 텍스트 뷰
                     txtSettingVersionInfo = null;  //버전명 텍스트 뷰

    //슬라이드버튼 설정
    private Button slideHandleSettingPush = null,   //푸시알람 슬라이드버튼 핸들
                   slideHandleSettingLogin = null;  //로그인 슬라이드버튼 핸들

    private SharedPreferences   pref = null;                //셰어드 환경설정
    private String              STR_AccessToken = null,     //엑세스토큰
                                STR_UserCode = null;        //맴버코드

    //슬라이드 버튼
    private SlideButton slideBtnSettingLogin = null,    //로그인 슬라이드 버튼
                        slideBtnSettingPush = null;     //푸시알람 슬라이드 버튼

    //슬라이드 버튼 체인지 리스너
    SlideButton.OnCheckChangedListner mCheckChangedListner = new SlideButton.OnCheckChangedListner() {
        // One listener serves both toggles and tells them apart by view ID. Each toggle stores its
        // new state under its own preference key and switches its track and handle images, so the
        // two images always match the stored value.
        @Override
        public void onCheckChanged(View v, boolean checked) {
            //xml SharedPreferences에 저장
            SharedPreferences.Editor editor = pref.edit();
            //리소스 ID로 뷰 Find
            switch (v.getId()) {
                // Auto-login toggle: the checked value goes under the auto-login key, and checked
                // and unchecked use different image pairs.
                case R.id.slideBtnSettingLogin: {
                    if (checked) {
                        editor.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), checked);
                        slideBtnSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_background);
                        slideHandleSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_cursor);
                    }
                    if (!checked) {
                        editor.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), checked);
                        slideBtnSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_nomal_background);
                        slideHandleSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_cursor_off);
                    }
                    // commit() writes synchronously, so onResume reads the new value even right
                    // after a toggle.
                    editor.commit();//Commit
                }
                break;
                // Push toggle: same pattern as the login toggle, using the push-state key and this
                // toggle's own views.
                case R.id.slideBtnSettingPush: {
                    if (checked) {
                        editor.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), checked);
                        slideBtnSettingPush.setBackgroundResource(R.mipmap.btn_toggle_background);
                        slideHandleSettingPush.setBackgroundResource(R.mipmap.btn_toggle_cursor);
                    }
                    if (!checked) {
                        editor.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), checked);
                        slideBtnSettingPush.setBackgroundResource(R.mipmap.btn_toggle_nomal_background);
                        slideHandleSettingPush.setBackgroundResource(R.mipmap.btn_toggle_cursor_off);
                    }
                    editor.commit();//Commit
                }
                break;
                default:break;
            }
        }
    };

    /**
     * Routes taps on the five menu rows. Rows that need a signed-in user re-read the access token
     * at tap time, so a login or logout done in another screen takes effect without rebuilding
     * this fragment.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // An empty or missing token counts as not signed in and opens ActivityLogin; any
                // other value opens ActivityMyPage.
                case R.id.layoutSettingLogin: {
                    //셰어드 토큰 받아오기
                    STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
                    //미 회원이면
                    if ("".equals(STR_AccessToken)) {
                        Intent intent = new Intent(getContext(), ActivityLogin.class);
                        startActivity(intent);
                    } else {//회원일 경우
                        Intent intent = new Intent(getContext(), ActivityMyPage.class);
                        startActivity(intent);
                    }
                }
                break;
                // A signed-in user goes to ActivityHistory. A user who is not signed in gets a
                // dialog instead of the list.
                case R.id.layoutSettingMyVoteList: {
                    STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
                    //미 회원 이면
                    if ("".equals(STR_AccessToken)) {
                        // A new dialog is built on every such tap. It gets the title, message and
                        // two button labels from resources.
                        AlertDialog = new CustomAlertDialog(getContext(),
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_login_info_null),
                                getString(R.string.btn_custom_alert_ok),
                                getString(R.string.btn_custom_alert_cancel));
                        // The listeners come from AlertListener and take both the context and this
                        // dialog, so they can act on the dialog they belong to.
                        AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(getContext(), AlertDialog), AlertListener.mOKClickListener(getContext(), AlertDialog));
                            //쇼 다이얼로그
                            if (!AlertDialog.isShowing()) {
                                //다이얼로그 보여주기
                                AlertDialog.show();
                            }
                    } else {//회원일 경우
                        Intent intent = new Intent(getContext(), ActivityHistory.class);
                        startActivity(intent);
                    }
                }
                break;
                case R.id.layoutSettingAgree: {
                    Intent intent = new Intent(getContext(), ActivityServiceAgree.class);
                    startActivity(intent);
                }
                break;
                case R.id.layoutSettingGuide: {
                    Intent intent = new Intent(getContext(), ActivityWeb.class);
                    // ActivityWeb receives the page address under the "URL" key and the screen
                    // title under the "Title" key; both come from string resources.
                    intent.putExtra("URL", getString(R.string.Webview_Guide));
                    intent.putExtra("Title", getString(R.string.activity_title_guide));
                    startActivity(intent);
                }
                break;
                case R.id.layoutSettingVersionInfo: {
                    Intent intent = new Intent(getContext(), ActivityVersionInfo.class);
                    startActivity(intent);
                }
                break;
                default:break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null root means any layout_* attributes on the layout's root element are
        // ignored.
        return inflater.inflate(R.layout.fragment_setting, null);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are looked up here, not in onCreateView, through getView(), which is only non-null
        // once onCreateView has returned.
        super.onActivityCreated(savedInstanceState);

        //슬라이드 버튼 호출
        slideBtnSettingLogin = (SlideButton) getView().findViewById(R.id.slideBtnSettingLogin);
        slideBtnSettingPush = (SlideButton) getView().findViewById(R.id.slideBtnSettingPush);

        //슬라이드 버튼 핸들 호출
        slideHandleSettingPush = (Button) getView().findViewById(R.id.slideHandleSettingPush);  //푸시설정 슬라이드버튼1/2
        slideHandleSettingLogin = (Button) getView().findViewById(R.id.slideHandleSettingLogin);//로그인 슬라이드버튼1/2

        //LinearLayout Recource ID find
        layoutSettingLogin = (LinearLayout) getView().findViewById(R.id.layoutSettingLogin);                         //로그인
        layoutSettingMyVoteList = (LinearLayout) getView().findViewById(R.id.layoutSettingMyVoteList);               //내 투표 리스트
        layoutSettingAgree = (LinearLayout) getView().findViewById(R.id.layoutSettingAgree);                         //서비스 약관
        layoutSettingGuide = (LinearLayout) getView().findViewById(R.id.layoutSettingGuide);                         //사용 안내
        layoutSettingVersionInfo = (LinearLayout) getView().findViewById(R.id.layoutSettingVersionInfo);             //버전 정보
        layoutSettingLoginSlideButton = (LinearLayout) getView().findViewById(R.id.layoutSettingLoginSlideButton);   //로그인 자동로그인 스위치

        //버전정보 하단 여백 설정
        float bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 59, getContext().getResources().getDisplayMetrics());
        // 59dp becomes pixels for the current screen density; at density 2.0 that is 118px. The
        // (int) cast drops any fraction. The existing params object is changed in place.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layoutSettingVersionInfo.getLayoutParams();
        param.bottomMargin = (int) bottomMargin;

        //로그인 아이디 호출
        txtSettingLoginID = (TextView) getView().findViewById(R.id.txtSettingLoginID);
        //텍스트 버전명 호출
        txtSettingVersionInfo = (TextView) getView().findViewById(R.id.txtSettingVersionInfo);

        //버전명 호출
        try {
            // If the package lookup fails, the exception is swallowed and the version label keeps
            // its layout text.
            setVersionInfo();
        } catch (PackageManager.NameNotFoundException e) {
        }

        //셰어드 필드 호출
        pref = getContext().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);

        //슬라이드 버튼 리스너 호출
        slideBtnSettingLogin.setOnCheckChangedListner(mCheckChangedListner);
        slideBtnSettingPush.setOnCheckChangedListner(mCheckChangedListner);

        //레이아웃 리스너
        layoutSettingLogin.setOnClickListener(mClickListener);
        // All five rows share mClickListener, which tells them apart by view ID.
        layoutSettingMyVoteList.setOnClickListener(mClickListener);
        layoutSettingAgree.setOnClickListener(mClickListener);
        layoutSettingGuide.setOnClickListener(mClickListener);
        layoutSettingVersionInfo.setOnClickListener(mClickListener);
    }

    @Override
    public void onResume() {
        // Every value is read again on each resume, so the screen shows what other screens saved
        // while it was hidden. Both toggles default to on when nothing has been stored yet.
        super.onResume();

        //자동로긴설정 enabled
        boolean state = pref.getBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), true);
        //엑세스 토큰 호출
        STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
        //푸시 액티베이트 값
        boolean pushStatus = pref.getBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true);
        //유저코드값
        STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        //이멜값
        String Email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");

        //슬라이드버튼 초기화 설정
        if (state) {
            //자동로그인 온 초기화 세팅
            slideBtnSettingLogin.setChecked(true);
        } else {
            //자동로그인 오프 초기화 세팅
            slideBtnSettingLogin.setChecked(false);
        }
        //푸시 슬라이드버튼
        slideBtnSettingPush.setChecked(pushStatus);

        //로그인 아이디
        if ("".equals(STR_AccessToken)) {
            // With no token the label shows a fixed login prompt string.
            txtSettingLoginID.setText(getString(R.string.txt_setting_menu_login_column_01));
        } else {
            txtSettingLoginID.setText(Email + getString(R.string.txt_setting_menu_user_code,STR_UserCode));
        }
    }

    //버전명 조회
    private void setVersionInfo() throws PackageManager.NameNotFoundException {
        // versionName is read from this app's own package info with no flags and is inserted into
        // a formatted resource string.
        String VersionInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        txtSettingVersionInfo.setText(getString(R.string.txt_setting_menu_version_column, VersionInfo));
    }
}
