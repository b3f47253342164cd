/*
 * Home tab fragment that fills a notice bar from a JSON string given to its constructor and routes
 * taps on six views. The four info buttons and the home image each open ActivityWebBrowser with a
 * URL and a title from string resources. A notice-bar tap matches the notice URL against four URL
 * fragments from resources, resets MainActivity's scroll and tab style, and stores a position and
 * URL in GlobalApplication. It then switches MainActivity's tab host to tab 3. The host must be a
 * MainActivity and the application a GlobalApplication, since both are cast without checks.
 */
package kr.brasatix.asia.aaa2017.Home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.brasatix.asia.aaa2017.ActivityWebBrowser;
import kr.brasatix.asia.aaa2017.Application.GlobalApplication;
import kr.brasatix.asia.aaa2017.MainActivity;
import kr.brasatix.asia.aaa2017.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment {
    private LinearLayout                    layoutNoticeBar                 = null; // 공지사항 바 레이아웃
    private TextView                        txtNoticeBar                    = null; // 공지사항

    private ImageView                       imgHome                         = null; // 홈 이미지 (클릭 시 홈 웹페이지로 이동)

    // 공지 정보
    private String                          STR_NoticeBar                   = null; // 상단 공지사항 문구
    /**
     * Stays null when no JSON was given or parsing failed before this key; a notice-bar tap then
     * takes the fallback branch.
     */
    private String                          STR_NoticeURL                   = null; // 상단 해당 공지사항 URL

    public FragmentHome() {
    }

    /**
     * Expects JSON text with HeadLineMsg and HeadLineURL keys. Like the data of the other
     * fragment, it lives only in a field and is lost if the system recreates the fragment.
     */
    @SuppressLint("ValidFragment")
    public FragmentHome(String STR_NoticeBar) {
        this.STR_NoticeBar = STR_NoticeBar;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 레이아웃 연결
        layoutNoticeBar     = (LinearLayout) getView().findViewById(R.id.layoutNoticeBar);
        // mClickListener is a field initializer, so it already exists by the time this runs.
        layoutNoticeBar.setOnClickListener(mClickListener);

        txtNoticeBar        = (TextView) getView().findViewById(R.id.txtNoticeBar);

        imgHome             = (ImageView) getView().findViewById(R.id.imgHome);
        imgHome.setOnClickListener(mClickListener);

        getView().findViewById(R.id.btnOverView).setOnClickListener(mClickListener);
        getView().findViewById(R.id.btnNominee).setOnClickListener(mClickListener);
        getView().findViewById(R.id.btnScreening).setOnClickListener(mClickListener);
        getView().findViewById(R.id.btnSurvey).setOnClickListener(mClickListener);

        // 공지사항 설정
        if (STR_NoticeBar != null) {
            // HeadLineMsg is read before HeadLineURL, so if it is missing the URL is never set and
            // the bar keeps its layout text.
            JSONObject jsonObject = null;
            try {
                jsonObject          = new JSONObject(STR_NoticeBar);
                String str_msg      = jsonObject.getString("HeadLineMsg");
                STR_NoticeURL       = jsonObject.getString("HeadLineURL");

                txtNoticeBar.setText(str_msg == null ? "" : str_msg);
            }
            catch (JSONException e) {
                // A parse error leaves the bar text as laid out and keeps whatever URL was already
                // read.
                e.printStackTrace();
            }
        }
    }

    /**
     * One listener serves all six views and dispatches on the clicked view's ID.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each button case sends the page address as the "URL" extra and the screen
                // heading as the "Title" extra.
                case R.id.btnOverView: {
                    Intent intent = new Intent(getActivity(), ActivityWebBrowser.class);
                    intent.putExtra("URL", getString(R.string.Webview_AwardsOverview));
                    intent.putExtra("Title", getString(R.string.awards_info_overview));
                    startActivity(intent);
                    break;
                }

                case R.id.btnNominee: {
                    Intent intent = new Intent(getActivity(), ActivityWebBrowser.class);
                    intent.putExtra("URL", getString(R.string.Webview_AwardsNominee));
                    intent.putExtra("Title", getString(R.string.awards_info_nominee));
                    startActivity(intent);
                    break;
                }

                case R.id.btnScreening: {
                    Intent intent = new Intent(getActivity(), ActivityWebBrowser.class);
                    intent.putExtra("URL", getString(R.string.Webview_AwardsScreening));
                    intent.putExtra("Title", getString(R.string.awards_info_screening));
                    startActivity(intent);
                    break;
                }

                case R.id.btnSurvey: {
                    Intent intent = new Intent(getActivity(), ActivityWebBrowser.class);
                    intent.putExtra("URL", getString(R.string.Webview_AwardsSurvey));
                    intent.putExtra("Title", getString(R.string.awards_info_survey));
                    startActivity(intent);
                    break;
                }

                case R.id.imgHome: {
                    Intent intent = new Intent(getActivity(), ActivityWebBrowser.class);
                    intent.putExtra("URL", getString(R.string.Webview_Home));
                    intent.putExtra("Title", getString(R.string.activity_title_home));
                    startActivity(intent);
                    break;
                }

                // Branch order decides ties: a URL containing both the TV and the news fragment
                // goes to position 2. Positions are TV 2, news 1, notice 0, event 3, and the
                // fallback 0 with a null URL. Every branch ends on tab 3.
                case R.id.layoutNoticeBar: {
                    // matches(".*X.*") works as a contains test, with the resource string used as
                    // a regex. Example: a news fragment "news" matches a URL containing
                    // "/news/12". A '.' in the fragment matches any character.
                    if(STR_NoticeURL != null && STR_NoticeURL.matches(".*"+getString(R.string.Webview_Tvcast)+".*")){             // TV
                        ((MainActivity)getActivity()).scrollDefault();
                        ((MainActivity)getActivity()).tabDefaultStyleMove();

                        ((GlobalApplication)getActivity().getApplication()).setNewPosition(2);
                        ((GlobalApplication)getActivity().getApplication()).setNewUrl(STR_NoticeURL);

                        ((MainActivity)getActivity()).tabHost.setCurrentTab(3);
                    }
                    else if(STR_NoticeURL != null && STR_NoticeURL.matches(".*"+getString(R.string.Webview_News)+".*")){    // 뉴스
                        ((MainActivity)getActivity()).scrollDefault();
                        ((MainActivity)getActivity()).tabDefaultStyleMove();

                        ((GlobalApplication)getActivity().getApplication()).setNewPosition(1);
                        ((GlobalApplication)getActivity().getApplication()).setNewUrl(STR_NoticeURL);

                        ((MainActivity)getActivity()).tabHost.setCurrentTab(3);
                    }
                    else if(STR_NoticeURL != null && STR_NoticeURL.matches(".*"+getString(R.string.Webview_Notice)+".*")){ // 공지사항
                        ((MainActivity)getActivity()).scrollDefault();
                        ((MainActivity)getActivity()).tabDefaultStyleMove();

                        ((GlobalApplication)getActivity().getApplication()).setNewPosition(0);
                        ((GlobalApplication)getActivity().getApplication()).setNewUrl(STR_NoticeURL);

                        ((MainActivity)getActivity()).tabHost.setCurrentTab(3);

                    }
                    else if(STR_NoticeURL != null && STR_NoticeURL.matches(".*"+getString(R.string.Webview_Event)+".*")){                 // 이벤트
                        ((MainActivity)getActivity()).scrollDefault();
                        ((MainActivity)getActivity()).tabDefaultStyleMove();

                        ((GlobalApplication)getActivity().getApplication()).setNewPosition(3);
                        ((GlobalApplication)getActivity().getApplication()).setNewUrl(STR_NoticeURL);

                        ((MainActivity)getActivity()).tabHost.setCurrentTab(3);
                    }
                    else{
                        ((MainActivity)getActivity()).scrollDefault();
                        ((MainActivity)getActivity()).tabDefaultStyleMove();

                        ((GlobalApplication)getActivity().getApplication()).setNewPosition(0);
                        ((GlobalApplication)getActivity().getApplication()).setNewUrl(null);

                        ((MainActivity)getActivity()).tabHost.setCurrentTab(3);
                    }

                    Log.d("nh", "STR_NoticeURL : " + STR_NoticeURL);

                    break;
                }
            }
        }
    };
}
