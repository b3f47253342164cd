/*
 * Builds click listeners for the buttons of a popup dialog. Each static factory first dismisses
 * the dialog stored by the previous call if it is still showing. It then stores the given context,
 * dialog and, for links, the URL in static fields, and returns a listener that dismisses the
 * dialog before acting. The actions are opening a web page, opening the app store page, going to
 * the login or phone-auth screen, or only closing. The listeners read the static fields when
 * clicked, not when built, so a listener made earlier acts on the context, dialog and URL of the
 * latest factory call.
 */
package kr.brasatix.asia.aaa2017.Library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Setting.ActivityLogin;
import kr.brasatix.asia.aaa2017.Setting.ActivityPhoneAuth;
import kr.brasatix.asia.aaa2017.Setting.ActivityWeb;

public class AlertListener {

    /**
     * Shared by every listener; the market and login-and-finish listeners cast it to Activity, so
     * those callers must pass an Activity.
     */
    private static Context CON_This = null;                                           // 액티비티 Context 선언
    private static Dialog alertDialog;
    private static String STR_Url = null;                                             // Url 선언
    private static String STR_Package = null;                                         // 패키지 선언

    /**
     * Calling any factory closes the dialog stored by an earlier call if it is still showing, so
     * popups wired through this class replace one another rather than stack.
     */
    public static View.OnClickListener mLinkClickListener(Context context, Dialog _alertDialog, String _Url) {

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        CON_This = context;                                                           // 액티비티 Context 설정
        STR_Url = _Url;                                                               // Url 설정
        alertDialog = _alertDialog;                                                   // Dialog 설정

        return new View.OnClickListener() {
            public void onClick(View v) {
                // 팝업 창을 닫음
                alertDialog.dismiss();
                // 글자 링크 클릭시
                Intent intent = new Intent(CON_This, ActivityWeb.class);
                // ActivityWeb loads the notice URL given here; the fixed "TypeName" extra is
                // not read there.
                intent.putExtra("TypeName", "Notice");
                intent.putExtra("URL", STR_Url);
                CON_This.startActivity(intent);
            }
        };
    }

    /**
     * Opens the address in the Webview_AppDownload string resource with ACTION_VIEW; finish() sits
     * outside the try, so the calling Activity closes even when starting the Intent throws and the
     * exception is only printed.
     */
    public static View.OnClickListener mMarketClickListener(Context context, Dialog _alertDialog, String _PackageName) {

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        CON_This = context;
        STR_Package = _PackageName;                                                    // 패키지 설정
        alertDialog = _alertDialog;                                                    // Dialog 설정

        return new View.OnClickListener() {
            public void onClick(View v) {
                // 팝업 창을 닫음
                alertDialog.dismiss();

                // 마켓 접속
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(CON_This.getString(R.string.Webview_AppDownload)));     // 구글플레이
                    CON_This.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((Activity)CON_This).finish();
            }
        };
    }

    /** 팝업창 클릭시 로그인 처리 */
    public static View.OnClickListener mLoginAndFinishClickListener(final Context context, Dialog _alertDialog){
        // Same as the plain login listener, but it also finishes the calling Activity after
        // starting ActivityLogin, so the back button from login does not return to it.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        CON_This = context;
        alertDialog = _alertDialog;

        return new View.OnClickListener() {
            public void onClick(View v) {
                // 팝업 창을 닫음
                alertDialog.dismiss();
                // 로그인 파트로 이동
                Intent intent = new Intent(CON_This, ActivityLogin.class);
                CON_This.startActivity(intent);
                ((Activity)CON_This).finish();
            }
        };
    }

    /** 팝업창 클릭시 로그인 처리 */
    public static View.OnClickListener mLoginClickListener(final Context context, Dialog _alertDialog){
        // Leaves the current Activity on the back stack beneath ActivityLogin.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        CON_This = context;
        alertDialog = _alertDialog;

        return new View.OnClickListener() {
            public void onClick(View v) {
                // 팝업 창을 닫음
                alertDialog.dismiss();
                // 로그인 파트로 이동
                Intent intent = new Intent(CON_This, ActivityLogin.class);
                CON_This.startActivity(intent);
            }
        };
    }

    /** 팝업창 클릭시 휴대폰 인증 처리 */
    public static View.OnClickListener mPhoneAuthClickListener(final Context context, Dialog _alertDialog){
        // Starts ActivityPhoneAuth and, like the plain login listener, keeps the current Activity
        // open.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        CON_This = context;
        alertDialog = _alertDialog;

        return new View.OnClickListener() {
            public void onClick(View v) {
                // 팝업 창을 닫음
                alertDialog.dismiss();
                // 휴대폰 인증 파트로 이동
                Intent intent = new Intent(CON_This, ActivityPhoneAuth.class);
                CON_This.startActivity(intent);
            }
        };
    }

    /** 팝업창 클릭시 팝업 창만 닫음 */
    public static View.OnClickListener mOKClickListener(final Context context, Dialog _alertDialog){
        // The returned listener only closes the dialog, yet this call still overwrites the shared
        // context and dialog fields, which changes what listeners built earlier act on.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        CON_This = context;
        alertDialog = _alertDialog;

        return new View.OnClickListener() {
            public void onClick(View v) {
                // 팝업 창을 닫음
                alertDialog.dismiss();
            }
        };
    }
}
