/*
 * Fetches the service terms from the server and shows them as HTML in two text views. onCreate
 * builds the custom action bar, hands nextListener to networkTerm, then calls ConnectData.
 * ConnectData starts an AsyncThread GET request with an empty JSON body and asyncExecuteListener.
 * That listener's callback runs asyncResultData, which parses the thread's response text. It then
 * fills the two views, hands a -1 code to networkTerm, or shows a CustomAlertDialog chosen by the
 * error code in Data. nextListener's callback reruns ConnectData, so each retry replaces
 * asyncTermThread.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.graphics.Bitmap;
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

public class ActivityServiceAgree extends BaseActivity{

    private TextView txtSettingAgreeUse = null;
    private TextView txtSettingAgreePrivate = null;

    /**
     * Holds whichever dialog asyncResultData built last; the -410 button listener reads this field
     * at click time, so it dismisses the dialog that is current then.
     */
    private CustomAlertDialog AlertDialog = null;

    /**
     * Set by ConnectData and read by asyncResultData for its response text; each new request
     * replaces it.
     */
    private AsyncThread asyncTermThread = null;
    private NetworkError networkTerm = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agree);

        txtSettingAgreeUse = (TextView) findViewById(R.id.txtSettingAgreeUse);
        txtSettingAgreePrivate = (TextView) findViewById(R.id.txtSettingAgreePrivate);


        setActivityTitle(getString(R.string.activity_title_service_agree));

        networkTerm = new NetworkError(this);
        // nextListener is already assigned here because field initializers run when the activity
        // object is constructed, before onCreate.
        networkTerm.setNextReconnectListener(nextListener);

        ConnectData();

    }

    /**
     * Replaces the support action bar's title with the inflated actionbar_title layout. It sets
     * the title text and color, makes the home area visible, and makes btnActionbarHome01 show the
     * back icon and finish the activity. It also sets the sub-page background bitmap and zero
     * content insets.
     */
    public void setActivityTitle(String Title) {

        View viewActionbarTitle;
        LinearLayout btnActionbarHome;
        TextView txtActionbarTitle;
        View viewActionbarTitleHome;

/*
Actionbar 꾸미기
 */
        // 액션바 커스터마이징하기 위해 필요한 속성들 설정
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        viewActionbarTitle = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        txtActionbarTitle = (TextView) viewActionbarTitle.findViewById(R.id.txtActionbarTitle);
        btnActionbarHome = (LinearLayout) viewActionbarTitle.findViewById(R.id.btnActionbarHome);

        viewActionbarTitleHome = viewActionbarTitle.findViewById(R.id.btnActionbarHome01);

        txtActionbarTitle.setText(Title);

        btnActionbarHome.setVisibility(View.VISIBLE);

        //OS 버전별 색상 설정.
        int color ;
        // Resources.getColor(int, Theme) exists from API 23 (M); older devices need the
        // single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {color = getResources().getColor(R.color.title_text, getTheme());}
        else
        {color = getResources().getColor(R.color.title_text);}

        viewActionbarTitleHome.setBackgroundResource(R.mipmap.top_icon_back);

        // 액션바에 표시할 타이틀을 다음에서 설정한 타이틀로 대체한다

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtActionbarTitle.setTextColor(color);

        Bitmap bitmap_background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap_background);
        getSupportActionBar().setBackgroundDrawable(bitmapDrawable);
        getSupportActionBar().setCustomView(viewActionbarTitle, params);
        // The custom view only gets a parent after setCustomView, so this cast must stay after
        // that call; zero insets let the custom view reach the toolbar edges.
        Toolbar parent =(Toolbar)viewActionbarTitle.getParent();
        parent.setContentInsetsAbsolute(0,0);

        viewActionbarTitleHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

    //이용약관 받아오기.
    private  void ConnectData() {
        JSONObject jsonBody = new JSONObject();

        // The function name comes from a string resource and the method is GET; the empty body
        // object is still passed.
        asyncTermThread = new AsyncThread(this, getString(R.string.Function_term),jsonBody ,asyncExecuteListener, "GET");
        asyncTermThread.execute();
    }

    private void asyncResultData(){

        // Skips parsing when no request has been started.
        if(asyncTermThread != null){
            Log.d("nh","asyncResultData jsonObject : "+asyncTermThread.getThreadData());
            try {
                JSONObject responseData = new JSONObject(asyncTermThread.getThreadData());
                // getInt and getJSONObject throw JSONException when the key is missing or has the
                // wrong type, so a response without Data lands in the catch below even when the
                // code is 200.
                int responeseCode = responseData.getInt("ResponseCode");
                JSONObject jData = responseData.getJSONObject("Data");

                //전송 성공.
                if(responeseCode == 200){

                    String terms1 = jData.getString("terms1");
                    String terms2 = jData.getString("terms2");

                    txtSettingAgreeUse.setText(Utils.fromHtml(terms1));
                    txtSettingAgreePrivate.setText(Utils.fromHtml(terms2));
                }
                //네트워크 오류 함수로.
                else if(responeseCode == -1)
                {
                    // Only the code is handed over; networkTerm holds nextListener, whose callback
                    // reruns ConnectData.
                    networkTerm.setNetworkErrorCode(responeseCode);
                }
                //전송 실패.
                else
                {
                    // Any other code reads an error code and message from Data. -500 shows a fixed
                    // exception text, -410 shows the server message and logs out, and any other
                    // code shows the server message.
                    int code = jData.getInt("code");
                    String messege = jData.getString("message");

                    if(code == -500)
                    {
                        AlertDialog = new CustomAlertDialog(this,getString(R.string.txt_custom_alert_title),getString(R.string.txt_custom_alert_contents_exception_error2),getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this,AlertDialog));
                        if(!AlertDialog.isShowing()){AlertDialog.show();}
                    }
                    else if(code == -410)
                    {
                        // For -410 the OK button dismisses the dialog, calls ActivityMyPage.logout
                        // and then closes this screen.
                        AlertDialog = new CustomAlertDialog(this,getString(R.string.txt_custom_alert_title),Utils.fromHtml(messege).toString(),getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.dismiss();
                                //로그아웃 처리
                                ActivityMyPage.logout(ActivityServiceAgree.this);
                                finish();
                            }
                        });
                        if(!AlertDialog.isShowing()){AlertDialog.show();}
                    }
                    else{
                        AlertDialog = new CustomAlertDialog(this,getString(R.string.txt_custom_alert_title),Utils.fromHtml(messege).toString(),getString(R.string.btn_custom_alert_ok),getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this,AlertDialog));
                        if(!AlertDialog.isShowing()){AlertDialog.show();}
                    }


                }


            } catch (JSONException e) {
                Log.d("nh","JSONException : "+e.toString());
                // Malformed or incomplete JSON is passed to networkTerm the same way as a -1
                // response code.
                networkTerm.setNetworkErrorCode(-1);
            }

        }
    }

    /**
     * As a field initializer it exists before onCreate passes it to networkTerm.
     */
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectData();
        }
    };

    /**
     * Given to each AsyncThread; its callback is the only caller of asyncResultData in this class.
     */
    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };
}
