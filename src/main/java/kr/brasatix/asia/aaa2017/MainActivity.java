/*
 * Runs the app's main screen: a five-tab FragmentTabHost whose tab fragments fill one frame, plus
 * a separate home layout holding headline, bottom and winner fragments, which is shown in place of
 * that frame when the home tab is selected. onCreate builds the tabs and immediately launches the
 * intro activity for a result. Only when that returns result code 1002 does onActivityResult read
 * season, notice, winner, headline and link strings from its extras and fill the screen; any other
 * result finishes the activity. The tab-change listener swaps between the home layout and the tab
 * frame, rebuilds the custom action bar, and starts or stops the winner fragment, while scroll
 * callbacks from the vote tab slide the tab bar out and back. Season values parsed in
 * setSeasonInfo are shared state that setActivityTitle, the vote tab and the public getters read
 * later.
 */
package kr.brasatix.asia.aaa2017;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tpmn.adsdk.publisher.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

import kr.brasatix.asia.aaa2017.Application.GlobalApplication;
import kr.brasatix.asia.aaa2017.Charge.FragmentCharge;
import kr.brasatix.asia.aaa2017.Home.FragmentHome;
import kr.brasatix.asia.aaa2017.Home.FragmentHomeBottom;
import kr.brasatix.asia.aaa2017.Home.WinnerFragment;
import kr.brasatix.asia.aaa2017.Interface.onScrollingListener;
import kr.brasatix.asia.aaa2017.Intro.ActivityIntro;
import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.News.FragmentNews;
import kr.brasatix.asia.aaa2017.Setting.ActivitySetting;
import kr.brasatix.asia.aaa2017.Setting.ActivityWeb;
import kr.brasatix.asia.aaa2017.Setting.FragmentSetting;
import kr.brasatix.asia.aaa2017.VoteList.FragmentVote;
import kr.brasatix.asia.aaa2017.VoteList.FragmentVoteList;
import kr.brasatix.asia.aaa2017.VoteList.ListYesterDayToTitle;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private FragmentVoteList[] fragmentVoteList = null;
    private PagerSlidingTabStrip tabSlidingStrip = null;
    private ViewPager pagerView  = null;
    /**
     * Holds the notice dialog most recently built by setNotiAlert; each call that shows a notice
     * replaces it and also registers it with listener.
     */
    private CustomAlertDialog AlertDialog = null;
    /**
     * Created in onCreate before the intro activity is launched, so it exists by the time
     * onActivityResult reaches setNotiAlert, which dereferences it.
     */
    private Listener listener = null;
    private LinearLayout layoutPagerView = null; // 페이저 뷰
    /**
     * Visible only while the home tab is chosen; the four other tab branches hide it and show
     * layoutFrameMainView instead.
     */
    private LinearLayout layoutHome = null; // 메인
    /**
     * Receives FragmentHome, built from the headline string, once the intro result arrives.
     */
    private FrameLayout layoutFrameView = null; // Frame
    /**
     * The tabHost is set up with this id, so it holds the selected tab's fragment; on the home tab
     * it is hidden, and the FragmentEmpty placed there is not seen.
     */
    private FrameLayout layoutFrameMainView  = null; // Frame - Main
    /**
     * Receives FragmentHomeBottom, built from the winner info and link strings.
     */
    private FrameLayout layoutFrameBottomView = null; // Frame - Main - Bottom
    /**
     * Created in setWinnerInfo and null until then, which is why every start and stop call checks
     * it first.
     */
    private WinnerFragment mfragWinner = null;
    private LinearLayout layoutDiplay = null;
    private InterstitialAd mAdInter = null;
    private Drawable oldBackground = null;
    private int currentColor = 0xFFFD6C68;
    private CountDownTimer mCountDown = null;
    private FragmentTransaction transaction = null;

    public ArrayList<ListYesterDayToTitle> Title = null;
    public ArrayList<ArrayTopRankInfo> ArrayTopRank = null;

    /**
     * Index 0 is the first tab added in onCreate, which onResume and onActivityResult treat as the
     * home tab.
     */
    public FragmentTabHost tabHost = null;
    private ImageView imgTabImage1 = null;
    private ImageView imgTabImage2 = null;
    private ImageView imgTabImage3 = null;
    private ImageView imgTabImage4 = null;
    private ImageView imgTabImage5 = null;

    private TextView txtTopRankTitle = null;

    private SharedPreferences pref = null;

    private String STR_Name = null; // 팀 이름
    private String STR_Title = null;
    private String STR_Rolling_Title = null;
    private String STR_Rolling_SubTitle = null;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press always shows it.
     */
    private long backKeyPressedTime = 0;

    private int INT_ScrollingY = 0;

    /**
     * Filled from the season JSON in setSeasonInfo. The URL and title feed the vote tab's option
     * button, and the season type is passed to FragmentVote and returned by getCurrentSeason. All
     * three are null until the intro result arrives.
     */
    private String STR_VoteTRButtonUrl = null;
    private String STR_VoteTRButtonTitle = null;
    private String STR_VoteTRButtonSeasonType = null;

    /**
     * Set when the matching JSON value equals "Y" ignoring case. The first decides whether the
     * vote tab shows its option icon; the second is only exposed through isShowChargeButton.
     */
    private boolean BOOL_IsShowVoteTRButton = false;
    private boolean BOOL_IsShowChargeButton = false;

    private AsyncThread asyncCurrentSeasonThread = null;
    /***********************************************************************************************************/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabSlidingStrip = (PagerSlidingTabStrip) findViewById(R.id.tabSlidingStrip);
        pagerView  = (ViewPager) findViewById(R.id.pagerView);
        layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
        layoutPagerView = (LinearLayout) findViewById(R.id.layoutPagerView);
        layoutFrameView = (FrameLayout) findViewById(R.id.layoutFrameView);
        layoutFrameMainView  = (FrameLayout) findViewById(R.id.layoutFrameMainView);

        layoutFrameBottomView = (FrameLayout) findViewById(R.id.layoutFrameBottomView);
        txtTopRankTitle = (TextView) findViewById(R.id.txtTopRankTitle);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Each tab gets its own inflated copy of the same layout, because a view can have only one
        // parent and so can be the indicator of only one tab.
        View tabIcon1 = inflater.inflate(R.layout.tab_image, null);
        View tabIcon2 = inflater.inflate(R.layout.tab_image, null);
        View tabIcon3 = inflater.inflate(R.layout.tab_image, null);
        View tabIcon4 = inflater.inflate(R.layout.tab_image, null);
        View tabIcon5 = inflater.inflate(R.layout.tab_image, null);

        imgTabImage1 = (ImageView)tabIcon1.findViewById(R.id.imgTabIcon);
        // Tabs start with the home selector set; tabDefaultStyleMove swaps all five to the sub
        // set.
        imgTabImage1.setBackgroundResource(R.drawable.selector_tab_home_1);
        imgTabImage2 = (ImageView)tabIcon2.findViewById(R.id.imgTabIcon);
        imgTabImage2.setBackgroundResource(R.drawable.selector_tab_home_2);
        imgTabImage3 = (ImageView)tabIcon3.findViewById(R.id.imgTabIcon);
        imgTabImage3.setBackgroundResource(R.drawable.selector_tab_home_3);
        imgTabImage4 = (ImageView)tabIcon4.findViewById(R.id.imgTabIcon);
        imgTabImage4.setBackgroundResource(R.drawable.selector_tab_home_4);
        imgTabImage5 = (ImageView)tabIcon5.findViewById(R.id.imgTabIcon);
        imgTabImage5.setBackgroundResource(R.drawable.selector_tab_home_5);

        // Tag strings must parse as integers, because mTabChangedListener switches on
        // Integer.parseInt of the tag and handles only 1 to 5.
        tabHost.setup(this, getSupportFragmentManager(), R.id.layoutFrameMainView);
        // The home tab's fragment is FragmentEmpty because home content lives in layoutHome, which
        // the listener shows in place of the tab frame.
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tab_tag1)).setIndicator(tabIcon1), FragmentEmpty.class, null);
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tab_tag2)).setIndicator(tabIcon2), FragmentVote.class, null);
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tab_tag3)).setIndicator(tabIcon3), FragmentCharge.class, null);
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tab_tag4)).setIndicator(tabIcon4), FragmentNews.class, null);
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tab_tag5)).setIndicator(tabIcon5), FragmentSetting.class, null);
        tabHost.setOnTabChangedListener(mTabChangedListener);

        tabHost.getTabWidget().setStripEnabled(false);
        // 2.3 이하 버전과 세 글자보다 짧은 버전 이름("15" 등)에서는 divider 설정을 건너뜀
        if (!Build.VERSION.RELEASE.equals("2.3.6") && Build.VERSION.RELEASE.length() >= 3 && Double.parseDouble(Build.VERSION.RELEASE.substring(0,3)) > 2.3 ) {
            // Example: release "5.1.1" gives substring "5.1", and 5.1 > 2.3, so dividers are
            // hidden. "2.3.3" gives 2.3, which is not greater than 2.3, so nothing changes.
            tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }

        // Get the shared global Tracker singleton.
        Tracker tracker = ((GlobalApplication) getApplication()).getDefaultTracker();
        // Set screen name.
        if (tracker != null) {
            // This screen name value will remain set on the tracker and sent with
            // hits until it
            // is set to a new value or to null.
            tracker.setScreenName("MainActivity");
            // This sends the screen view event with prior setScreenName().
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Created empty here so readers of ArrayTopRank find a list rather than null.
        ArrayTopRank = new ArrayList<ArrayTopRankInfo>();

        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

        listener = new Listener(MainActivity.this);

        // The intro runs on top of this activity, and everything that needs its data waits for
        // onActivityResult. There, only the result code is tested, not this request code.
        startActivityForResult(new Intent(this, ActivityIntro.class), 1001);

        if (savedInstanceState != null) {
            // Workaround for bug 19917
            oldBackground = null;
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(0.0F);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Analytics start is skipped when the uppercased default locale contains ZH_CN: "zh_CN" is
        // skipped, while "zh_TW" is reported. onStop applies the same test, so start and stop
        // reports stay paired.
        if (!Locale.getDefault().toString().toUpperCase().contains("ZH_CN")) {
            Log.d("nh", "tracker start");
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The winner fragment runs only while the activity is in the foreground and on the home
        // tab. Tab changes also start it on the home tab and stop it elsewhere.
        if(mfragWinner != null && tabHost.getCurrentTab() == 0) {
            mfragWinner.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unlike onResume, no tab check is made here, so leaving the foreground stops the winner
        // fragment from any tab.
        if(mfragWinner != null) {
            mfragWinner.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (!Locale.getDefault().toString().toUpperCase().contains("ZH_CN")) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Double press to exit. A press more than 2000 ms after the stored time records the new
        // time and shows the toast; a press within that window falls through to the default back
        // handling. Example: a press at 10000 is stored, and a press at 11500 is within 12000 and
        // exits, while one at 12500 shows the toast again and restarts the window.
        if(System.currentTimeMillis() > backKeyPressedTime + 2000){
            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }

        if(System.currentTimeMillis() <= backKeyPressedTime + 2000){
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("resultCode", Integer.toString(resultCode));
        // Result 1002 carries the strings as extras, and each setter below parses its own string;
        // any other code closes the main screen.
        if(resultCode == 1002) {
            String HOMEINFO = data.getStringExtra("WinnerInfo");
            String HEADLINE = data.getStringExtra("HeadLine");
            String SNSLINK = data.getStringExtra("SNSLink");

            // setSeasonInfo re-runs the tab listener for the current tab. Because mfragWinner is
            // still null at this point, that run does not start it; setWinnerInfo creates and
            // starts it next.
            setSeasonInfo(data.getStringExtra("SeasonInfo"));
            setNotiAlert(data.getStringExtra("NotiInfo"));
            setWinnerInfo(HOMEINFO);

            // Type 0 and button type 0 give the home action bar, whose left button opens the guide
            // page.
            setActivityTitle(getString(R.string.activity_title_home), 0, 0);
            // 메인
            getSupportFragmentManager().beginTransaction().replace(R.id.layoutFrameView, new FragmentHome(HEADLINE)).commitAllowingStateLoss();
            // commitAllowingStateLoss is used because this runs from onActivityResult, where a
            // plain commit throws IllegalStateException if state has already been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.layoutFrameBottomView, new FragmentHomeBottom(HOMEINFO, SNSLINK)).commitAllowingStateLoss();

            tabHost.setCurrentTab(0);
        } else {
            finish();
        }
    }

    /**
     * Shown on the first press of a back-press pair; see onBackPressed for the 2000 ms window.
     */
    public void showGuide() {
        Toast.makeText(this, getString(R.string.txt_back_press_message), Toast.LENGTH_SHORT).show();
    }

    /**
     * 서버에서 받은 알림 정보로 알럿 생성하기
     */
    private void setNotiAlert(String notiInfo) {
        // All four keys are required; a missing key throws JSONException, which is printed, and no
        // dialog appears. Both flags compare to "Y" ignoring case, so "y" shows the notice and any
        // other value shows nothing.
        try {
            JSONObject json = new JSONObject(notiInfo);

            String isNoti = json.getString("IsNoti");
            String msg = json.getString("Msg");
            String isNotiUrl = json.getString("IsNoti_URL");
            String notiUrl = json.getString("Noti_URL");

            if(isNoti.toUpperCase().equals("Y")) {

                // With IsNoti_URL set, the dialog gets both OK and cancel labels, and its first
                // handler is built from notiUrl. Otherwise it gets a single OK button wired to
                // listener's OK handler.
                if(isNotiUrl.toUpperCase().equals("Y")) {
                    AlertDialog = new CustomAlertDialog(MainActivity.this,
                            getString(R.string.txt_custom_alert_title),
                            Utils.fromHtml(msg).toString(),
                            getString(R.string.btn_custom_alert_ok),
                            getString(R.string.btn_custom_alert_cancel));

                    AlertDialog.setClickEventListener(AlertListener.mLinkClickListener(this, AlertDialog, notiUrl), listener.mOKClickListener);
                    listener.setCustomAlert(AlertDialog);

                    if (!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }
                } else {
                    AlertDialog = new CustomAlertDialog(MainActivity.this,
                            getString(R.string.txt_custom_alert_title),
                            Utils.fromHtml(msg).toString(),
                            getString(R.string.btn_custom_alert_ok),
                            listener.mOKClickListener);
                    listener.setCustomAlert(AlertDialog);

                    if (!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 서버에서 받은 우승자 정보로 WinnerFragment 표시
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setWinnerInfo(String winnerInfo) {
        try {
            // add places this fragment under the tag "winner" next to anything already in
            // R.id.layoutTopRank. commitAllowingStateLoss is used for the same reason as in
            // onActivityResult.
            mfragWinner = WinnerFragment.newInstance(winnerInfo);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.layoutTopRank, mfragWinner, "winner");
            transaction.commitAllowingStateLoss();

            if(mfragWinner != null) {
                // Any exception from creating, adding or starting the fragment is printed and
                // swallowed, so onActivityResult still goes on to load the home fragments.
                mfragWinner.start();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Workaround for bug 19917
        String KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        String VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

        // The entry is written before super, so it becomes part of the saved state.
        outState.putString(KEY, VALUE);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        // Stopped before the superclass tears the activity down.
        if(mfragWinner != null) {
            mfragWinner.stop();
        }

        if(mAdInter != null) {
            // Drops the interstitial reference so the destroyed activity no longer holds it.
            mAdInter = null;
        }

        super.onDestroy();
    }

    /***********************************************************************************************************/

    private void setVisibleView(View show, View hide) {
        // This acts only when show is currently GONE. If show is already visible, hide is left as
        // it is, which is why callers also hide layoutHome themselves.
        if(show.getVisibility() == View.GONE) {
            hide.setVisibility(View.GONE);
            show.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 액션바 커스텀하기
     */
    public void setActivityTitle(String title, final int type, final int titleBtnType) {
        // Full width with centred gravity, so the custom title view spans the action bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT , ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER) ;
        View view = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        TextView txtActionbarTitle = (TextView) view.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnActionbarHome = (LinearLayout) view.findViewById(R.id.btnActionbarHome);
        LinearLayout btnActionbarOption = (LinearLayout) view.findViewById(R.id.btnActionbarOption);
        View btnActionbarHomeView = view.findViewById(R.id.btnActionbarHome01);
        View btnActionbarOptionView = view.findViewById(R.id.btnActionbarOption01);
        txtActionbarTitle.setText(title);

        btnActionbarHome.setVisibility(View.VISIBLE);
        btnActionbarOption.setVisibility(View.VISIBLE);
        // setDisplayOptions with one flag replaces all display options, so only the custom view is
        // shown, and the title enabled in onCreate is turned off.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Every handled type uses this same bg_top_sub background, decoded again on each call. A
        // type outside 0 to 4 leaves icons as inflated and sets neither background nor text color.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_top_sub));
        int textColor;
        // getColor with a Theme argument exists only from API 23; older releases use the
        // one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColor = getResources().getColor(R.color.title_text, getTheme());
        } else {
            textColor = getResources().getColor(R.color.title_text);
        }

        // type picks the icons and the option button. 0 and 1 hide the option icon, 2 shows the
        // result icon only when BOOL_IsShowVoteTRButton is set, 3 hides the whole option area, and
        // 4 keeps both buttons. Callers pass 0 for home, 2 vote, 4 charge, 3 news, and 1 for
        // setting and tabDefaultStyleMove.
        if(type == 0) {
            btnActionbarHomeView.setBackgroundResource(R.mipmap.top_home_icon_guide);
            btnActionbarOptionView.setBackgroundResource(R.mipmap.top_home_icon_setting);
            btnActionbarOptionView.setVisibility(View.GONE);
            txtActionbarTitle.setTextColor(textColor);
            getSupportActionBar().setBackgroundDrawable(bitmapDrawable);

        } else if(type == 1) {
            btnActionbarHomeView.setBackgroundResource(R.mipmap.top_icon_guide);
            btnActionbarOptionView.setBackgroundResource(R.mipmap.top_icon_setting);
            btnActionbarOptionView.setVisibility(View.GONE);
            txtActionbarTitle.setTextColor(textColor);
            getSupportActionBar().setBackgroundDrawable(bitmapDrawable);

        } else if(type == 2) {
            btnActionbarHomeView.setBackgroundResource(R.mipmap.top_icon_guide);

            if(!BOOL_IsShowVoteTRButton)
                btnActionbarOptionView.setVisibility(View.GONE);
            else
                btnActionbarOptionView.setBackgroundResource(R.mipmap.top_icon_result_total);

            txtActionbarTitle.setTextColor(textColor);
            getSupportActionBar().setBackgroundDrawable(bitmapDrawable);
        } else if(type == 3) {
            btnActionbarHomeView.setBackgroundResource(R.mipmap.top_icon_guide);
            btnActionbarOptionView.setBackgroundResource(R.mipmap.top_icon_winner);
            btnActionbarOption.setVisibility(View.GONE);
            txtActionbarTitle.setTextColor(textColor);
            getSupportActionBar().setBackgroundDrawable(bitmapDrawable);
        } else if(type == 4) {
            btnActionbarHomeView.setBackgroundResource(R.mipmap.top_icon_guide_charge);
            btnActionbarOptionView.setBackgroundResource(R.mipmap.top_icon_customer_center);
            txtActionbarTitle.setTextColor(textColor);
            getSupportActionBar().setBackgroundDrawable(bitmapDrawable);
        }

        // titleBtnType picks what the left button opens: 0, 1 and 3 open the guide page, and 2
        // opens the charge guide. Callers pass 0 for home, 1 vote, 2 charge, 3 news and
        // tabDefaultStyleMove, and 4 setting.
        btnActionbarHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (titleBtnType) {
                    case 0:
                        Intent i = new Intent(getBaseContext(), ActivityWeb.class);
                        i.putExtra("URL", getString(R.string.Webview_Guide));
                        i.putExtra("Title",getString(R.string.activity_title_guide));
                        startActivity(i);
                        break;
                    case 1:
                        Intent j = new Intent(getBaseContext(), ActivityWeb.class);
                        j.putExtra("URL", getString(R.string.Webview_Guide));
                        j.putExtra("Title",getString(R.string.activity_title_guide));
                        startActivity(j);
                        break;
                    case 2:
                        Intent i1 = new Intent(getBaseContext(), ActivityWeb.class);
                        i1.putExtra("URL", getString(R.string.Webview_charge));
                        i1.putExtra("Title",getString(R.string.activity_title_guide_charge));
                        startActivity(i1);
                        break;
                    case 3:
                        Intent i2 = new Intent(getBaseContext(), ActivityWeb.class);
                        i2.putExtra("URL", getString(R.string.Webview_Guide));
                        i2.putExtra("Title",getString(R.string.activity_title_guide));
                        startActivity(i2);
                        break;
                    case 4:
                        Toast.makeText(MainActivity.this, "setting", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        // titleBtnType 4, passed only by the setting tab, hides the whole left button area.
        if(titleBtnType == 3) {
            btnActionbarHome.setVisibility(View.VISIBLE);
        } else if(titleBtnType == 4) {
            btnActionbarHome.setVisibility(View.GONE);
        }

        btnActionbarOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option target follows type: 2 opens the season button URL and title from
                // setSeasonInfo, 3 the winner page, 4 the customer center, and 0 or 1 the settings
                // activity.
                if(type == 2) {
                    Intent intent = new Intent(getBaseContext(), ActivityWebBrowser.class);
                    intent.putExtra("URL", STR_VoteTRButtonUrl);
                    intent.putExtra("Title", STR_VoteTRButtonTitle);
                    startActivity(intent);

                } else if(type == 3) {
                    Intent i = new Intent(getBaseContext(), ActivityWebBrowser.class);
                    i.putExtra("URL", getString(R.string.Webview_Winner));
                    i.putExtra("Title",getString(R.string.activity_title_winner));
                    startActivity(i);

                } else if(type == 4) {
                    Intent j = new Intent(getBaseContext(), ActivityWeb.class);
                    j.putExtra("URL", getString(R.string.Webview_Customer_Center));
                    j.putExtra("Title",getString(R.string.activity_title_customer_center));
                    startActivity(j);

                } else {
                    startActivity(new Intent(MainActivity.this, ActivitySetting.class));
                }
            }
        });

        // This must come first, because the next statement casts the custom view's parent to
        // Toolbar, and that parent exists only once the view is attached. Zero insets let the
        // custom view reach both edges.
        getSupportActionBar().setCustomView(view, params);
        ((Toolbar)view.getParent()).setContentInsetsAbsolute(0,0);
    }

    /**
     * Switches to the sub-page look. The tab icons change to the sub selectors, the tab frame
     * replaces the home layout under the news title, the tab listener is reattached in case
     * slideToBottom removed it, and the winner fragment stops.
     */
    public void tabDefaultStyleMove() {
        layoutPagerView.setVisibility(View.GONE);
        imgTabImage1.setBackgroundResource(R.drawable.selector_tab_sub_1);
        imgTabImage2.setBackgroundResource(R.drawable.selector_tab_sub_2);
        imgTabImage3.setBackgroundResource(R.drawable.selector_tab_sub_3);
        imgTabImage4.setBackgroundResource(R.drawable.selector_tab_sub_4);
        imgTabImage5.setBackgroundResource(R.drawable.selector_tab_sub_5);

        setVisibleView(layoutFrameMainView, layoutHome);
        layoutHome.setVisibility(View.GONE);
        setActivityTitle(getString(R.string.activity_title_news), 1, 3);
        tabHost.setVisibility(View.VISIBLE);
        tabHost.setOnTabChangedListener(mTabChangedListener);

        if(mfragWinner != null) {
            mfragWinner.stop();
        }
    }

    /**
     * Plays a 100 ms slide down by the view's height but sets GONE at once. It detaches the tab
     * listener until slideToTop or tabDefaultStyleMove attaches it again.
     */
    public void slideToBottom(View v) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, v.getHeight());
        animation.setDuration(100);
        animation.setFillBefore(true);
        v.startAnimation(animation);
        v.setVisibility(View.GONE);
        tabHost.setOnTabChangedListener(null);
    }

    /**
     * Mirror of slideToBottom: a 100 ms slide up from the view's height, visible at once, with the
     * tab listener reattached.
     */
    public void slideToTop(View v) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, v.getHeight(), 0);
        animation.setDuration(100);
        animation.setFillAfter(true);
        v.startAnimation(animation);
        v.setVisibility(View.VISIBLE);
        tabHost.setOnTabChangedListener(mTabChangedListener);
    }

    /**
     * Null input leaves every season field unchanged. Keys are read in order, so a missing later
     * key throws after earlier fields were assigned: with IsShowButton absent, the URL, title and
     * season change but both flags keep their old values, and the listener is not re-run.
     */
    public void setSeasonInfo(String result) {
        if(result != null) {
            try {
                JSONObject json = new JSONObject(result);
                STR_VoteTRButtonUrl = json.getString("ButtonURL");
                STR_VoteTRButtonTitle = json.getString("ButtonTitle");
                STR_VoteTRButtonSeasonType = json.getString("CurrentSeason");
                BOOL_IsShowVoteTRButton = json.getString("IsShowButton") != null && "Y".equals(json.getString("IsShowButton").toUpperCase());
                BOOL_IsShowChargeButton = json.getString("IsShowChargeButton") != null && "Y".equals(json.getString("IsShowChargeButton").toUpperCase());
                // Re-runs the listener for the current tab so its action bar is rebuilt with the
                // new flags; for tag 1 this also starts the winner fragment if it already exists.
                mTabChangedListener.onTabChanged(tabHost.getCurrentTabTag());

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null until setSeasonInfo has parsed a season string.
     */
    public String getCurrentSeason() {
        return STR_VoteTRButtonSeasonType;
    }

    /**
     * False until setSeasonInfo has parsed a "Y" value.
     */
    public boolean isShowChargeButton() {
        return BOOL_IsShowChargeButton;
    }

    public void scrollDefault() {

    }

    /**
     * Called on each tab change and directly by setSeasonInfo. A tag that is not a number throws
     * NumberFormatException, and a number outside 1 to 5 only hides the pager layout. Case 1 shows
     * the home layout; the other cases show the tab frame with their own action bar.
     */
    TabHost.OnTabChangeListener mTabChangedListener = new TabHost.OnTabChangeListener() {
        public void onTabChanged(String tabId) {
            layoutPagerView.setVisibility(View.GONE);
            Log.d("MainActivity", "tab id : " + tabId);

            switch(Integer.parseInt(tabId)) {
                case 1:
                    setVisibleView(layoutHome, layoutFrameMainView);
                    setActivityTitle(getString(R.string.activity_title_home), 0, 0);

                    if(mfragWinner != null) {
                        mfragWinner.start();
                    }
                    break;

                case 2:
                    // These static setters hand the season type and this activity's scroll
                    // listener to FragmentVote before its tab is shown; the type is null if season
                    // info has not arrived.
                    FragmentVote.setVoteType(STR_VoteTRButtonSeasonType);
                    FragmentVote.setScrollingListener(MainActivity.this.ScrollingListener);
                    setVisibleView(layoutFrameMainView, layoutHome);
                    layoutHome.setVisibility(View.GONE);
                    setActivityTitle(getString(R.string.activity_title_vote), 2, 1);
                    tabHost.setVisibility(View.VISIBLE);

                    if(mfragWinner != null) {
                        mfragWinner.stop();
                    }
                    break;

                case 3:
                    setVisibleView(layoutFrameMainView, layoutHome);
                    layoutHome.setVisibility(View.GONE);
                    // Type 4 keeps both action bar buttons, and button type 2 makes the left one
                    // open the charge guide.
                    setActivityTitle(getString(R.string.activity_title_charge), 4, 2);
                    tabHost.setVisibility(View.VISIBLE);

                    if(mfragWinner != null) {
                        mfragWinner.stop();
                    }
                    break;


                case 4:
                    setVisibleView(layoutFrameMainView, layoutHome);
                    layoutHome.setVisibility(View.GONE);
                    setActivityTitle(getString(R.string.activity_title_news), 3, 3);
                    tabHost.setVisibility(View.VISIBLE);

                    if(mfragWinner != null) {
                        mfragWinner.stop();
                    }
                    break;

                case 5:
                    setVisibleView(layoutFrameMainView, layoutHome);
                    layoutHome.setVisibility(View.GONE);
                    // Button type 4 hides the left button area, leaving only the option button,
                    // which opens ActivitySetting.
                    setActivityTitle(getString(R.string.activity_title_setting), 1, 4);
                    tabHost.setVisibility(View.VISIBLE);

                    if(mfragWinner != null) {
                        mfragWinner.stop();
                    }
                    break;
            }
        }
    };

    ViewTreeObserver.OnScrollChangedListener mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        public void onScrollChanged() {
        }
    };

    /**
     * Passed to FragmentVote on the vote tab. dy above 10 hides a visible tab bar, and dy below
     * -10 shows a hidden one; for example, 15 hides it, -15 shows it, and 8 is ignored. The
     * visibility checks mean each change plays one animation rather than one per scroll event.
     */
    public onScrollingListener ScrollingListener = new onScrollingListener() {
        @Override
        public void setOnScrollingListener(int dx, int dy) {

            if(dy > 10) {
                if(tabHost.getVisibility() == View.VISIBLE) {
                    slideToBottom(tabHost);
                }
            } else if( dy < -10){
                if(tabHost.getVisibility() == View.GONE) {
                    slideToTop(tabHost);
                }
            }
        }
    };
}
