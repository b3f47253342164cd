/*
 * Shows one candidate's vote details and lets the signed-in user cast votes for that candidate.
 * onCreate fills the screen from intent extras and local resources. onResume then asks the server
 * for the user's profile (ConnectData, then asyncResultData), which updates the point total, the
 * remaining votes for the current award type and the phone-auth flag. Tapping the vote area posts
 * a vote only when that flag is "Y" (ConnectVoteUseData, then asyncResultDataVoteUse), and the
 * success dialog can chain another vote. Both requests share the AlertDialog field, and each has
 * its own NetworkError whose reconnect listener repeats that same request.
 */
package kr.brasatix.asia.aaa2017.VoteList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tpmn.adsdk.publisher.BannerAdView;

import java.util.Locale;

import kr.brasatix.asia.aaa2017.ActivityWebBrowser;
import kr.brasatix.asia.aaa2017.Application.GlobalApplication;
import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.CustomProgress;
import kr.brasatix.asia.aaa2017.Library.Language;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Setting.ActivityMyPage;
import kr.brasatix.asia.aaa2017.Setting.ActivityWeb;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the AppCompat support action bar, whose content setActivityTitle replaces with a
 * custom layout.
 */
public class ActivityVoteDetail extends BaseActivity {
    private ImageView imgVoteUseDetailContents = null;
    private TextView txtSeasonTitle = null;
    private TextView txtVoteUseDetailName = null;
    private TextView txtVoteUseDetailTitle = null;
    private TextView txtVoteUseDetailRangk = null;
    private TextView txtVoteUseDetailVoteCount = null;
    private TextView txtVoteUseDetailDayUseCount = null;
    private TextView txtVoteUseDetailVotePercent = null;
    private LinearLayout layoutVoteUseDetail = null;
    private BannerAdView tpmnAdview = null;
    private Listener listener = null;
    private CustomProgress progress = null;
    private CustomAlertDialog AlertDialog = null;
    /**
     * Each request type keeps its latest AsyncThread here, and the result callbacks read the
     * response text back from this field, so starting a new request replaces the thread whose data
     * will be parsed.
     */
    private AsyncThread asyncMeThread = null;
    private AsyncThread asyncVoteUseThread = null;
    /**
     * Kept separate so that a reconnect repeats the request that failed: networkMeError reruns
     * ConnectData and networkVoteUseError reruns the vote.
     */
    private NetworkError networkMeError = null;
    private NetworkError networkVoteUseError = null;
    /**
     * INT_PageType 0 selects the daily rank and percent strings in setTextRankAndPercent; any
     * other value selects the total ones.
     */
    private int INT_Rank = 0, INT_CandidateID = 0, INT_PageType = 0;
    /**
     * IsPhoneNumber_Auth stays null until a profile response sets it and gates voting;
     * STR_AwardType chooses both the subtitle and which remaining-vote field is read from each
     * server response.
     */
    private String STR_SubTitle, STR_Message = null, STR_Address = null, STR_AwardType = null, STR_Name = null,STR_Title=null, STR_VotePercent = null, STR_UserInfoSeq = null, STR_UserPoint = null, STR_DayVoteCount = null, STR_Rank = null, STR_UserRank = null, STR_TransVotePercent = null, IsPhoneNumber_Auth = null, STR_SeasonType = null;
    private boolean BOOL_Duplite_Dialog = false;
    private SharedPreferences pref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_detail);

        imgVoteUseDetailContents = (ImageView) findViewById(R.id.imgVoteUseDetailContents);
        txtSeasonTitle = (TextView) findViewById(R.id.txtSeasonTitle);
        txtVoteUseDetailName = (TextView) findViewById(R.id.txtVoteUseDetailName);
        txtVoteUseDetailTitle = (TextView) findViewById(R.id.txtVoteUseDetailTitle);
        txtVoteUseDetailRangk = (TextView) findViewById(R.id.txtVoteUseDetailRangk);
        txtVoteUseDetailVotePercent = (TextView) findViewById(R.id.txtVoteUseDetailVotePercent);
        txtVoteUseDetailVoteCount = (TextView) findViewById(R.id.txtVoteUseDetailVoteCount);
        txtVoteUseDetailDayUseCount = (TextView) findViewById(R.id.txtVoteUseDetailDayUseCount);
        View btnBanner = findViewById(R.id.btnBanner);
        layoutVoteUseDetail = (LinearLayout) findViewById(R.id.layoutVoteUseDetail);

        // Read once per creation; both values are empty strings when their keys are absent.
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);
        STR_Address = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_CONNECT_ADDRESS), "");
        STR_UserInfoSeq = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_SEQ_INFO), "");

        Tracker tracker = ((GlobalApplication) getApplication()).getDefaultTracker();
        if (tracker != null) {
            tracker.setScreenName("ActivityVoteDetail");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        listener = new Listener(ActivityVoteDetail.this);
        progress = new CustomProgress(ActivityVoteDetail.this);
        networkMeError = new NetworkError(ActivityVoteDetail.this);
        networkVoteUseError = new NetworkError(ActivityVoteDetail.this);
        // Each handler gets the reconnect action for its own request type.
        networkMeError.setNextReconnectListener(nextListener);
        networkVoteUseError.setNextReconnectListener(nextVoteUseListener);

        // Missing int extras become 0 and missing string extras become null.
        INT_CandidateID = getIntent().getIntExtra("CandidateID", 0);
        STR_AwardType = getIntent().getStringExtra("AwardType");
        STR_Name = getIntent().getStringExtra("Name");
        STR_Title = getIntent().getStringExtra("Title");
        STR_VotePercent = getIntent().getStringExtra("VotePercent");
        INT_Rank = getIntent().getIntExtra("Rank", 0);
        // Must be read before setTextRankAndPercent runs below, because that method branches on
        // it.
        INT_PageType = getIntent().getIntExtra("PageType", 0);
        STR_SeasonType = getIntent().getStringExtra("SeasonType");

        //AwardType에 따른 SubTitle 설정하기
        String[] STR_TabList = getResources().getStringArray(R.array.array_vote_tab_key);
        String[] STR_SubTitleList = getResources().getStringArray(R.array.array_vote_detail_sub_title);
        // Stays 0 when AwardType matches no key, so a null or unknown type falls back to the first
        // subtitle. A match at index 2 reads subtitle index 2, so the subtitle array needs at
        // least as many entries as the key array.
        int INT_Order = 0;
        for(int i =0;i<STR_TabList.length;i++){
            if(STR_TabList[i].equals(STR_AwardType)){
                INT_Order = i;
                break;
            }
        }
        STR_SubTitle = STR_SubTitleList[INT_Order];
        //AwardType에 따른 SubTitle 설정하기(끝)
        setTextRankAndPercent(INT_Rank, STR_VotePercent);

        // Combines the award subtitle with the season label that FragmentVote derives from the
        // SeasonType extra.
        txtSeasonTitle.setText(getString(R.string.txt_vote_detail_sub_title_award_type,STR_SubTitle, FragmentVote.getSeasonString(this,STR_SeasonType)));
        txtVoteUseDetailName.setText(STR_Name);
        txtVoteUseDetailTitle.setText(STR_Title);

        try {
            // getIdentifier returns 0 when no drawable with that name exists; CandidateID 15, for
            // example, looks up thum_15. A 0 result and any exception from the lookup both fall
            // back to the default thumbnail.
            int id = getResources().getIdentifier("@drawable/thum_" + INT_CandidateID, "drawable", getPackageName());
            if (id == 0) {
                imgVoteUseDetailContents.setBackgroundResource(R.mipmap.default_thumbnail);
            } else {
                imgVoteUseDetailContents.setBackgroundResource(id);
            }
        } catch (Exception e) {
            imgVoteUseDetailContents.setBackgroundResource(R.mipmap.default_thumbnail);
        }


        // Both views share mClickListener, which dispatches on the view id.
        layoutVoteUseDetail.setOnClickListener(mClickListener);
        btnBanner.setOnClickListener(mClickListener);

        setActivityTitle(getString(R.string.activity_title_vote));
    }

    /**
     * Replaces the action bar content with the actionbar_title layout. Its back icon finishes the
     * activity, and its guide icon opens the guide URL in ActivityWeb.
     */
    public void setActivityTitle(String ActionBarTitle){
        android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View ActionbarTitle = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        final TextView  txtActionbarTitle = (TextView)ActionbarTitle.findViewById(R.id.txtActionbarTitle);
        final LinearLayout  btnActionbarHome = (LinearLayout)ActionbarTitle.findViewById(R.id.btnActionbarHome);
        final LinearLayout  btnActionbarOption = (LinearLayout)ActionbarTitle.findViewById(R.id.btnActionbarOption);
        final View  btnActionbarHome01 = ActionbarTitle.findViewById(R.id.btnActionbarHome01);
        final View  btnActionbarOption01 = ActionbarTitle.findViewById(R.id.btnActionbarOption01);

        txtActionbarTitle.setText(ActionBarTitle);
        btnActionbarHome.setVisibility(View.VISIBLE);
        btnActionbarOption.setVisibility(View.VISIBLE);

        // Passing DISPLAY_SHOW_CUSTOM alone hides the default title and home views, so only the
        // inflated layout is shown.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        int colorWhite;
        // The theme-aware getColor overload exists only from API 23; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            colorWhite = getResources().getColor(R.color.title_text,this.getTheme());
        }else {
            colorWhite = getResources().getColor(R.color.title_text);
        }
        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);
        btnActionbarOption01.setBackgroundResource(R.mipmap.top_icon_guide);
        txtActionbarTitle.setTextColor(colorWhite);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        getSupportActionBar().setBackgroundDrawable(bitmapDrawable);

        btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnActionbarOption01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent guideIntent = new Intent(ActivityVoteDetail.this, ActivityWeb.class);
                guideIntent.putExtra("URL", getString(R.string.Webview_Guide));
                guideIntent.putExtra("Title", getString(R.string.activity_title_guide));
                startActivity(guideIntent);
            }
        });

        // The custom view gets its Toolbar parent only after setCustomView, so the cast must come
        // after this call. The cast assumes the action bar is backed by a Toolbar. Zero insets let
        // the custom layout span the full width of the bar.
        getSupportActionBar().setCustomView(ActionbarTitle, params);
        Toolbar parent =(Toolbar) ActionbarTitle.getParent();
        parent.setContentInsetsAbsolute(0,0);
    }

    /**
     * Stores the rank and percent in the fields, then formats both with the daily or total string
     * resources chosen by INT_PageType. A Korean app language or a zh_CN default locale shows the
     * plain number, and every other language appends an English ordinal suffix. Both TextViews are
     * set at the end, so a caller only passes the new values.
     */
    public void setTextRankAndPercent(int CandidateRank, String VotePercent){

        INT_Rank = CandidateRank;
        STR_VotePercent = VotePercent;

        if(INT_PageType == 0){
            // Upper-casing makes the comparison case-insensitive, so "ko", "KO" and "ko_kr" all
            // take the Korean branch.
            if(Language.getLanguage(this).toUpperCase().equals("KO") || Language.getLanguage(this).toUpperCase().equals("KO_KR")){
                STR_Rank = getString(R.string.txt_vote_today_current_rank, String.valueOf(CandidateRank));
                STR_TransVotePercent = getString(R.string.txt_vote_today_current_votepercent, VotePercent);
            }else{
                // This check uses the device default locale, not the app language, and contains
                // also matches a longer locale string such as zh_CN_#Hans.
                if(Locale.getDefault().toString().toUpperCase().contains("ZH_CN")){
                    STR_Rank = getString(R.string.txt_vote_today_current_rank, String.valueOf(CandidateRank));
                    STR_TransVotePercent = getString(R.string.txt_vote_today_current_votepercent, VotePercent);
                }else {
                    // Ranks ending in 1, 2 and 3 get "st", "nd" and "rd" (21st, 22nd, 23rd); every
                    // other value, including 0 and 11 to 13, gets "th", e.g. 12 gives "12" plus "th".
                    switch (CandidateRank % 100 / 10 == 1 ? 0 : CandidateRank % 10) {
                        case 1:
                            STR_Rank = getString(R.string.txt_vote_today_current_rank, String.valueOf(CandidateRank)) + "st";
                            break;
                        case 2:
                            STR_Rank = getString(R.string.txt_vote_today_current_rank, String.valueOf(CandidateRank)) + "nd";
                            break;
                        case 3:
                            STR_Rank = getString(R.string.txt_vote_today_current_rank, String.valueOf(CandidateRank)) + "rd";
                            break;
                        default:
                            STR_Rank = getString(R.string.txt_vote_today_current_rank, String.valueOf(CandidateRank)) + "th";
                            break;
                    }

                }
            }
            // Every language branch ends with the same daily percent resource.
            STR_TransVotePercent = getString(R.string.txt_vote_today_current_votepercent, VotePercent);
        }else{
            if(Language.getLanguage(this).toUpperCase().equals("KO") || Language.getLanguage(this).toUpperCase().equals("KO_KR")){
                STR_Rank = getString(R.string.txt_vote_total_current_rank, String.valueOf(CandidateRank));
                STR_TransVotePercent = getString(R.string.txt_vote_total_current_votepercent, VotePercent);
            }else{
                if(Locale.getDefault().toString().toUpperCase().contains("ZH_CN")){
                    STR_Rank = getString(R.string.txt_vote_total_current_rank, String.valueOf(CandidateRank));
                    STR_TransVotePercent = getString(R.string.txt_vote_total_current_votepercent, VotePercent);
                }else {
                    // Uses the same ordinal rule as the daily branch. For 112, 112 % 100 / 10 is
                    // 1, so the switch gets 0 and "th" is added. For 101 the tens digit is 0, so
                    // 101 % 10 = 1 gives "st".
                    switch (CandidateRank % 100 / 10 == 1 ? 0 : CandidateRank % 10) {
                        case 1:
                            STR_Rank = getString(R.string.txt_vote_total_current_rank, String.valueOf(CandidateRank)) + "st";
                            break;
                        case 2:
                            STR_Rank = getString(R.string.txt_vote_total_current_rank, String.valueOf(CandidateRank)) + "nd";
                            break;
                        case 3:
                            STR_Rank = getString(R.string.txt_vote_total_current_rank, String.valueOf(CandidateRank)) + "rd";
                            break;
                        default:
                            STR_Rank = getString(R.string.txt_vote_total_current_rank, String.valueOf(CandidateRank)) + "th";
                            break;
                    }
                }
            }
            STR_TransVotePercent = getString(R.string.txt_vote_total_current_votepercent, VotePercent);
        }
        // Both strings go through Utils.fromHtml before display, so any markup in the resources is
        // rendered rather than shown as text.
        txtVoteUseDetailRangk.setText(Utils.fromHtml(STR_Rank));
        txtVoteUseDetailVotePercent.setText(Utils.fromHtml(STR_TransVotePercent));
    }

    /**
     * Analytics reporting is skipped under a zh_CN default locale. onStop applies the same test,
     * so each reported start gets a matching stop unless the locale changes in between.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!Locale.getDefault().toString().toUpperCase().contains("ZH_CN")) {
            GoogleAnalytics.getInstance(ActivityVoteDetail.this).reportActivityStart(ActivityVoteDetail.this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!Locale.getDefault().toString().toUpperCase().contains("ZH_CN")) {
            GoogleAnalytics.getInstance(ActivityVoteDetail.this).reportActivityStop(ActivityVoteDetail.this);
        }
    }

    /**
     * Refetches the profile on every return to the foreground, so the points, remaining votes and
     * phone-auth flag come from the server each time rather than from the previous visit.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ConnectData();
    }

    /**
     * Handles the vote area and the banner; any other id falls through and does nothing.
     */
    View.OnClickListener mClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layoutVoteUseDetail:
                    // A null flag means no profile response has set it yet. It counts as not
                    // authenticated and shows the phone-auth prompt instead of voting.
                    if (IsPhoneNumber_Auth != null && IsPhoneNumber_Auth.equals("Y")) {
                        ConnectVoteUseData(INT_CandidateID, STR_SeasonType);
                    }else{
                        // The first listener passed is the phone-auth action and the second is the
                        // plain OK handler, both bound to this same dialog.
                        AlertDialog = new CustomAlertDialog(ActivityVoteDetail.this
                                , getString(R.string.txt_custom_alert_title)
                                , getString(R.string.txt_custom_alert_phone_auth)
                                , getString(R.string.btn_custom_alert_ok)
                                , getString(R.string.btn_custom_alert_cancel));
                        AlertDialog.setClickEventListener(AlertListener.mPhoneAuthClickListener(ActivityVoteDetail.this,AlertDialog),AlertListener.mOKClickListener(ActivityVoteDetail.this,AlertDialog));
                        if (!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    }
                    break;
                // The banner opens the home URL in ActivityWebBrowser, built from the base context
                // rather than the activity.
                case R.id.btnBanner:
                    Intent intent = new Intent(getBaseContext(), ActivityWebBrowser.class);
                    intent.putExtra("URL", getString(R.string.Webview_Home));
                    intent.putExtra("Title", getString(R.string.activity_title_home));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bound to the "continue" button of the vote success dialog. It dismisses that dialog and
     * posts another vote for the same candidate and season, so each confirmation casts exactly one
     * more vote.
     */
    View.OnClickListener ReVoteUseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.dismiss();
            ConnectVoteUseData(INT_CandidateID, STR_SeasonType);
        }
    };

    /**
     * Given to networkMeError as its reconnect action; it reruns the profile request.
     */
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectData();
        }
    };

    /**
     * Given to networkVoteUseError; it repeats the vote with the current candidate and season
     * fields.
     */
    onNextDefinitionListener nextVoteUseListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectVoteUseData(INT_CandidateID, STR_SeasonType);
        }
    };

    /**
     * Sends a GET to the Function_me endpoint with an empty JSON body. The new thread replaces
     * asyncMeThread, and asyncExecuteListener calls asyncResultData when it completes.
     */
    private void ConnectData() {
        JSONObject jsonObject = new JSONObject();
        asyncMeThread = new AsyncThread(ActivityVoteDetail.this, getString(R.string.Function_me), jsonObject, asyncExecuteListener, "GET");
        asyncMeThread.execute();
    }

    /**
     * Posts one vote for the candidate in the given season and the current award type; the result
     * is handled in asyncResultDataVoteUse.
     */
    private void ConnectVoteUseData(int CandidateID, String SeasonType) {
        JSONObject jsonObject = new JSONObject();
        String[] array_vote_tab_order = getResources().getStringArray(R.array.array_vote_tab_order);
        Log.d("nh", "CandidateID : " + CandidateID + ", SeasonType : " + SeasonType + ", AwardType : " + STR_AwardType);
        try {
            jsonObject.put("CandidateID", CandidateID);
            jsonObject.put("SeasonType", SeasonType);
            jsonObject.put("AwardType", STR_AwardType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The vote goes out as a POST, and its thread replaces asyncVoteUseThread, which
        // asyncResultDataVoteUse reads when asyncVoteUseExecuteListener fires.
        asyncVoteUseThread = new AsyncThread(ActivityVoteDetail.this, getString(R.string.Function_vote), jsonObject, asyncVoteUseExecuteListener, "POST");
        asyncVoteUseThread.execute();
    }

    /**
     * Links each thread's completion to its own parser, which keeps the profile and vote responses
     * apart.
     */
    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };

    onAsyncExecuteListener asyncVoteUseExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataVoteUse();
        }
    };

    /**
     * Parses the profile response. On 200 it shows the point total and the remaining votes for the
     * current award type, and it stores IsPhoneAuth for the vote gate. Code -1 goes to
     * networkMeError, and 401 offers a login prompt. Other codes read Data.code: -500 shows a
     * generic error, -410 logs out and closes the screen after OK, and any other value shows the
     * server's message.
     */
    private void asyncResultData() {
        if (asyncMeThread != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncMeThread.getThreadData());
            try {
                JSONObject jsonObject = new JSONObject(asyncMeThread.getThreadData());
                int ResponseCode = jsonObject.getInt("ResponseCode");
                // Data is read before ResponseCode is checked. A body without a Data object
                // therefore throws JSONException, even for an error code, and ends in the catch
                // below.
                JSONObject Data = jsonObject.getJSONObject("Data");
                if (ResponseCode == 200) {
                    // The response must carry all of these fields; a missing one is treated as an error
                    String Point = Data.getString("Point");
                    String CountryType = Data.getString("CountryType");
                    String PhoneNumberCountry = Data.getString("PhoneNumberCountry");
                    String ExternalType = Data.getString("ExternalType");
                    String Role = Data.getString("Role");
                    String UserCode = Data.getString("UserCode");
                    IsPhoneNumber_Auth = Data.getString("IsPhoneAuth");
                    String RemainVoteCount = "";
                    String MaxiumVoteCount = Data.getString("MaxiumVoteCount");
                    String PhoneNumber = Data.getString("PhoneNumber");
                    String Mail = Data.getString("Mail");

                    // Only s_s, t_m and t_w have a remaining-vote field. Any other award type
                    // leaves RemainVoteCount as an empty string, so the count text is formatted
                    // with nothing in place of the number.
                    if("s_s".equals(STR_AwardType)){
                        RemainVoteCount = Data.getString("RemainVoteCountS_S");
                    }else if("t_m".equals(STR_AwardType)){
                        RemainVoteCount = Data.getString("RemainVoteCountT_M");
                    }else if("t_w".equals(STR_AwardType)){
                        RemainVoteCount = Data.getString("RemainVoteCountT_W");
                    }

                    txtVoteUseDetailVoteCount.setText(Utils.fromHtml(getString(R.string.txt_my_point, Point)));
                    txtVoteUseDetailDayUseCount.setText(Utils.fromHtml(getString(R.string.txt_my_vote_count, RemainVoteCount)));
                } else {
                    if (ResponseCode == -1) {//network error
                        networkMeError.setNetworkErrorCode(ResponseCode);
                    } else if(ResponseCode == 401){
                        String STR_Message = Data.getString("message");
                        AlertDialog = new CustomAlertDialog(ActivityVoteDetail.this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(STR_Message).toString(), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
                        AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(ActivityVoteDetail.this,AlertDialog),AlertListener.mOKClickListener(ActivityVoteDetail.this,AlertDialog));
                        if (!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    }else{
                        int ErrorCode = Data.getInt("code");
                        String STR_Message = Data.getString("message");

                        // -500 ignores the server's message and shows a fixed generic error text
                        // instead.
                        if(ErrorCode == -500) {
                            AlertDialog = new CustomAlertDialog(ActivityVoteDetail.this
                                    , getString(R.string.txt_custom_alert_title)
                                    , getString(R.string.txt_custom_alert_contents_exception_error2)
                                    , getString(R.string.btn_custom_alert_ok)
                                    , listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }else if(ErrorCode == -410){
                            AlertDialog = new CustomAlertDialog(ActivityVoteDetail.this
                                    , getString(R.string.txt_custom_alert_title)
                                    , Utils.fromHtml(STR_Message).toString()
                                    , getString(R.string.btn_custom_alert_ok)
                                    , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.dismiss();
                                    ActivityMyPage.logout(ActivityVoteDetail.this);
                                    finish();
                                }
                            });
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }else {
                            AlertDialog = new CustomAlertDialog(ActivityVoteDetail.this
                                    , getString(R.string.txt_custom_alert_title)
                                    , Utils.fromHtml(STR_Message).toString()
                                    , getString(R.string.btn_custom_alert_ok)
                                    , listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Unparsable text and missing fields are reported exactly like a network failure,
                // so they reach networkMeError, whose reconnect action is nextListener.
                Log.d("nh", "JSONException : " + e.toString());
                networkMeError.setNetworkErrorCode(-1);
            }

        }
    }

    /**
     * Parses the vote response with the same code and error-code handling as asyncResultData, but
     * reports failures through networkVoteUseError. On 200 it updates the points and remaining
     * votes from the returned data and shows the server message in a dialog that offers another
     * vote.
     */
    private void asyncResultDataVoteUse() {
        if (asyncVoteUseThread != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncVoteUseThread.getThreadData());
            try {
                JSONObject jsonObject = new JSONObject(asyncVoteUseThread.getThreadData());
                int ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject Data = jsonObject.getJSONObject("Data");
                if (ResponseCode == 200) {
                    String STR_Message = Data.getString("message");
                    // Data.data is a JSON object encoded as a string, so it is parsed a second
                    // time to read Point and the remaining counts.
                    String STR_Data = Data.getString("data");
                    JSONObject jsonPointObject = new JSONObject(STR_Data);
                    String Point = jsonPointObject.getString("Point");
                    // Defaults to "0" here, unlike the empty string in asyncResultData, so an
                    // award type without a matching field shows 0.
                    String RemainVoteCount = "0";

                    if("s_s".equals(STR_AwardType)){
                        RemainVoteCount = jsonPointObject.getString("RemainVoteCountS_S");
                    }else if("t_m".equals(STR_AwardType)){
                        RemainVoteCount = jsonPointObject.getString("RemainVoteCountT_M");
                    }else if("t_w".equals(STR_AwardType)){
                        RemainVoteCount = jsonPointObject.getString("RemainVoteCountT_W");
                    }

                    txtVoteUseDetailVoteCount.setText(Utils.fromHtml(getString(R.string.txt_my_point, Point)));
                    txtVoteUseDetailDayUseCount.setText(Utils.fromHtml(getString(R.string.txt_my_vote_count, RemainVoteCount)));

                    // Continue runs ReVoteUseClickListener, and cancel runs the shared Listener's
                    // OK handler. setCustomAlert then registers this dialog with that Listener.
                    AlertDialog = new CustomAlertDialog(ActivityVoteDetail.this
                            , getString(R.string.txt_custom_alert_title)
                            , STR_Message
                            , getString(R.string.btn_vote_use_continue)
                            , getString(R.string.btn_custom_alert_cancel)
                            , ReVoteUseClickListener
                            , listener.mOKClickListener);
                    listener.setCustomAlert(AlertDialog);
                    if (!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }
                } else {
                    if (ResponseCode == -1) {//network error
                        // A reconnect from this handler runs nextVoteUseListener, so the same vote
                        // is posted again rather than the profile being refetched.
                        networkVoteUseError.setNetworkErrorCode(ResponseCode);
                    } else if(ResponseCode == 401){
                        String STR_Message = Data.getString("message");
                        AlertDialog = new CustomAlertDialog(ActivityVoteDetail.this, getString(R.string.txt_custom_alert_title), Utils.fromHtml(STR_Message).toString(), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
                        AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(ActivityVoteDetail.this,AlertDialog),AlertListener.mOKClickListener(ActivityVoteDetail.this,AlertDialog));
                        if (!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    }else{
                        // Data.code is read only in this branch, so a response other than -1, 200
                        // or 401 that lacks code or message ends in the catch.
                        int ErrorCode = Data.getInt("code");
                        String STR_Message = Data.getString("message");
                        if(ErrorCode == -500) {
                            AlertDialog = new CustomAlertDialog(ActivityVoteDetail.this
                                    , getString(R.string.txt_custom_alert_title)
                                    , getString(R.string.txt_custom_alert_contents_exception_error2)
                                    , getString(R.string.btn_custom_alert_ok)
                                    , listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }else if(ErrorCode == -410){
                            // As in the profile handler, -410 logs out and finishes the activity
                            // once OK is pressed.
                            AlertDialog = new CustomAlertDialog(ActivityVoteDetail.this
                                    , getString(R.string.txt_custom_alert_title)
                                    , Utils.fromHtml(STR_Message).toString()
                                    , getString(R.string.btn_custom_alert_ok)
                                    , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.dismiss();
                                    ActivityMyPage.logout(ActivityVoteDetail.this);
                                    finish();
                                }
                            });
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }else {
                            AlertDialog = new CustomAlertDialog(ActivityVoteDetail.this
                                    , getString(R.string.txt_custom_alert_title)
                                    , Utils.fromHtml(STR_Message).toString()
                                    , getString(R.string.btn_custom_alert_ok)
                                    , listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Any parse failure is reported as error -1, so a reconnect here repeats the vote
                // instead of reloading the profile.
                Log.d("nh", "JSONException : " + e.toString());
                networkVoteUseError.setNetworkErrorCode(-1);
            }

        }
    }
}
