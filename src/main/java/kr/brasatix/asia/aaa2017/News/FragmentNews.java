/*
 * Hosts the news section as a tab strip over a ViewPager with one FragmentChiledView page for each
 * entry in array_news_tab. A pending URL and tab position are read from GlobalApplication. The URL
 * reaches every page through FragmentChiledView's static field, set by its string constructor. The
 * position is selected shortly after setup, and both stored values are then reset so later visits
 * start on the first tab with default pages.
 */
package kr.brasatix.asia.aaa2017.News;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import kr.brasatix.asia.aaa2017.Application.GlobalApplication;
import kr.brasatix.asia.aaa2017.R;

public class FragmentNews extends Fragment {

    FragmentChiledView[] fragmentChiledViews = null;

    private PagerSlidingTabStrip tabSlidingStrip = null;
    private PagerAdapter adapter = null;
    private ViewPager pagerView = null;

    private Drawable oldBackground = null;

    private String STR_URL = null;

    public FragmentNews() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sized to the number of tab titles, the same count the adapter reports.
        fragmentChiledViews = new FragmentChiledView[getResources().getStringArray(R.array.array_news_tab).length];

        STR_URL = ((GlobalApplication)getActivity().getApplication()).getNewUrl();

        // Each constructor call stores STR_URL in FragmentChiledView's static field, which the
        // pages built by the adapter read when they load.
        for(int i = 0; i < getResources().getStringArray(R.array.array_news_tab).length; i++) {
            fragmentChiledViews[i] = new FragmentChiledView(STR_URL);
        }

        tabSlidingStrip = (PagerSlidingTabStrip)getView().findViewById(R.id.tabSlidingStrip);
        pagerView = (ViewPager)getView().findViewById(R.id.pagerView);

        // The child fragment manager keeps the pages nested inside this fragment's lifecycle.
        adapter = new PagerAdapter(getChildFragmentManager());
        pagerView.setAdapter(adapter);

        tabSlidingStrip.setShouldExpand(true);
        tabSlidingStrip.setViewPager(pagerView);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Converts 13 sp to whole pixels for the current display, e.g. a scaled density of 2.0
        // gives 26; the cast drops any fraction.
        int _fontSizeTabSlidingStrip = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, dm);
        // The indicator height is also given in sp, e.g. 3 sp at a scaled density of 2.0 is 6 px.
        int _indicatorHeightTabSlidingStrip = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, dm);
        int _textColorSlidingStrip = ContextCompat.getColor(getActivity(), R.color.sliding_strip_text);
        int _textContentsNonColorSlidingStrip = ContextCompat.getColor(getActivity(), R.color.sliding_strip_unselected_text);
        int _backGroundSlidingStrip = ContextCompat.getColor(getActivity(), R.color.sliding_strip_background);
        int _indicatorSlidingStrip = ContextCompat.getColor(getActivity(), R.color.sliding_strip_indicator);
        int _underLineColor = ContextCompat.getColor(getActivity(), R.color.sliding_strip_underline);
        int _dividerColor = ContextCompat.getColor(getActivity(), R.color.sliding_strip_divider);

        tabSlidingStrip.setTextSize(_fontSizeTabSlidingStrip);
        tabSlidingStrip.setIndicatorHeight(_indicatorHeightTabSlidingStrip);
        tabSlidingStrip.setIndicatorColor(_indicatorSlidingStrip);
        tabSlidingStrip.setUnderlineColor(_underLineColor);
        tabSlidingStrip.setTextColor(_textColorSlidingStrip);
        tabSlidingStrip.setUnselectedTextColor(_textContentsNonColorSlidingStrip);
        tabSlidingStrip.setBackgroundColor(_backGroundSlidingStrip);
        tabSlidingStrip.setDividerColor(_dividerColor);

        // Runs 100 ms later; it returns early if the fragment has left its activity, otherwise
        // selects the stored tab, then resets the position to 0 and the URL to null so they apply
        // only once.
        pagerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null) {
                    return;
                }
                pagerView.setCurrentItem(((GlobalApplication)getActivity().getApplication()).getNewPosition());
                ((GlobalApplication)getActivity().getApplication()).setNewPosition(0);
                ((GlobalApplication)getActivity().getApplication()).setNewUrl(null);
            }
        }, 100);

        if(savedInstanceState != null) {
            oldBackground = null;
        }
    }

    /**
     * Titles come from the same string array used to size the page array; getItem builds a fresh
     * page through newInstance, and FragmentPagerAdapter calls it only when no page for that
     * position exists yet.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private String[] TITLES = null;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            TITLES = getResources().getStringArray(R.array.array_news_tab);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentChiledView.newInstance(position);
        }
    }
}
