/*
 * Builds the tabbed vote screen. onActivityCreated creates a PagerAdapter whose tab count and
 * titles come from array_vote_tab, attaches it to the ViewPager and the tab strip, then styles the
 * strip. The static setVoteType and setScrollingListener hold values shared by every instance, and
 * getItem passes the current vote type to each new page, so it must be set before pages are
 * created. getSeasonString maps a season type code to its display name through two resource arrays
 * that are read side by side.
 */
package kr.brasatix.asia.aaa2017.VoteList;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import kr.brasatix.asia.aaa2017.Interface.onScrollingListener;
import kr.brasatix.asia.aaa2017.R;

public class FragmentVote extends Fragment {

    private static final String TAG = "FragmentVote";

    /**
     * Slots are filled by getItem as the pager creates each page.
     */
    FragmentVoteList[] fragmentVoteList = null;

    private PagerSlidingTabStrip tabSlidingStrip = null;
    private PagerAdapter adapter = null;
    private ViewPager pagerView = null;
    private Drawable oldBackground = null;
    /**
     * It is static, so every instance shares one value, and it starts as "kor" until setVoteType
     * changes it.
     */
    private static String STR_VoteType = "kor";
    private static onScrollingListener scrollingListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vote, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabSlidingStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.tabSlidingStrip);
        pagerView = (ViewPager) getView().findViewById(R.id.pagerView);
        adapter = new PagerAdapter(getChildFragmentManager());
        // The array has one slot per tab title.
        fragmentVoteList = new FragmentVoteList[adapter.getCount()];
        for (int i = 0; i < fragmentVoteList.length; i++) {
            fragmentVoteList[i].setOnScrollingListener(scrollingListener);
        }
        // The adapter must be set before setViewPager, because the tab strip reads tab titles and
        // count from the pager's adapter.
        pagerView.setAdapter(adapter);
        Log.d(TAG, "current item : " + pagerView.getCurrentItem());
        // Tabs stretch to share the full strip width.
        tabSlidingStrip.setShouldExpand(true);
        tabSlidingStrip.setViewPager(pagerView);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // 13sp at a scaled density of 2.0 gives 26px. The int cast truncates fractions.
        int tabLayoutTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, dm);
        // At a scaled density of 2.0, 3sp gives a 6px indicator.
        int tabLayoutIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, dm);
        int tabLayoutTextColor = ContextCompat.getColor(getActivity(), R.color.sliding_strip_text);
        int tabLayoutUnselectedTextColor = ContextCompat.getColor(getActivity(), R.color.sliding_strip_unselected_text);
        int tabLayoutBackground = ContextCompat.getColor(getActivity(), R.color.sliding_strip_background);
        int tabLayoutIndicator = ContextCompat.getColor(getActivity(), R.color.sliding_strip_indicator);
        int tabLayoutUnderline = ContextCompat.getColor(getActivity(), R.color.sliding_strip_underline);
        int tabLayoutDivider = ContextCompat.getColor(getActivity(), R.color.sliding_strip_divider);

        // The size was already converted from sp, so the strip receives pixels.
        tabSlidingStrip.setTextSize(tabLayoutTextSize);
        tabSlidingStrip.setIndicatorHeight(tabLayoutIndicatorHeight);
        tabSlidingStrip.setIndicatorColor(tabLayoutIndicator);
        tabSlidingStrip.setUnderlineColor(tabLayoutUnderline);
        tabSlidingStrip.setTextColor(tabLayoutTextColor);
        tabSlidingStrip.setUnselectedTextColor(tabLayoutUnselectedTextColor);
        tabSlidingStrip.setBackgroundColor(tabLayoutBackground);
        tabSlidingStrip.setDividerColor(tabLayoutDivider);
        if (savedInstanceState != null) {
            oldBackground = null;
        }
    }

    public static void setScrollingListener(onScrollingListener listener) {
        scrollingListener = listener;
    }

    public static void setVoteType(String voteType) {
        STR_VoteType = voteType;
    }

    /**
     * Returns an empty string when no type matches or when reading the arrays fails. If seasonType
     * equals the second entry of array_vote_tab_season_type, the second entry of array_season is
     * returned. The first match wins.
     */
    public static String getSeasonString(Context context, String seasonType) {
        String seasonString = "";
        try {
            String[] seasonNameString = context.getResources().getStringArray(R.array.array_season);
            String[] seasonTypeString = context.getResources().getStringArray(R.array.array_vote_tab_season_type);
            for (int i = 0; i < seasonTypeString.length; i++) {
                if (seasonTypeString[i].equals(seasonType)) {
                    seasonString = seasonNameString[i];
                    break;
                }
            }
        } catch (Exception e) {
            // An exception, for example array_season being shorter than the type array, is logged
            // and the empty default is returned.
            e.printStackTrace();
        }
        return seasonString;
    }

    public class PagerAdapter extends FragmentPagerAdapter {

        private String[] TITLES = null;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            // The titles fix both the tab labels and the page count.
            TITLES = getResources().getStringArray(R.array.array_vote_tab);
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
            // FragmentPagerAdapter calls this only when it holds no fragment for the position, so
            // each slot records the page built with the vote type in force at that moment.
            fragmentVoteList[position] = FragmentVoteList.newInstance(position, STR_VoteType);
            return fragmentVoteList[position];
        }
    }

}
