/*
 * Shows a tabbed screen: a ViewPager of pages with a sliding tab strip above it. onCreateView
 * inflates the layout. onActivityCreated then finds the views, attaches a PagerAdapter built on
 * the child fragment manager, and binds and styles the strip. The adapter takes its titles and
 * page count from a string array and creates the free page at position 0 and the paid page at
 * position 1 through their newInstance factories.
 */
package kr.brasatix.asia.aaa2017.Charge;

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

import kr.brasatix.asia.aaa2017.R;

public class FragmentCharge extends Fragment {

    private FragmentChargeFree fragmentChargeFree = null;
    private FragmentChargePay fragmentChargePay = null;

    private PagerSlidingTabStrip tabSlidingStrip = null;
    private PagerAdapter adapter = null;
    private ViewPager pagerView = null;
    private Drawable oldBackground = null;

    public FragmentCharge() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a container; the views are looked up later in onActivityCreated through
        // getView.
        return inflater.inflate(R.layout.fragment_charge, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        tabSlidingStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.tabSlidingStrip);
        pagerView = (ViewPager) getView().findViewById(R.id.pagerView);

        // The child fragment manager nests the pages in this fragment's lifecycle.
        adapter = new PagerAdapter(getChildFragmentManager());
        pagerView.setAdapter(adapter);

        tabSlidingStrip.setShouldExpand(true);
        // The strip reads the titles and count from the pager's adapter, so the adapter must be
        // set first.
        tabSlidingStrip.setViewPager(pagerView);

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 13 sp to pixels: at a scaled density of 2.0 this gives 26.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, dm);
        // Also in sp, so the indicator grows with the font size setting; 3 sp at a scaled density
        // of 2.0 is 6 px.
        int indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, dm);

        int textColor = ContextCompat.getColor(getActivity(), R.color.sliding_strip_text);
        int unselectedTextColor = ContextCompat.getColor(getActivity(), R.color.sliding_strip_unselected_text);
        int tabBGColor = ContextCompat.getColor(getActivity(), R.color.sliding_strip_background);
        int indicatorColor = ContextCompat.getColor(getActivity(), R.color.sliding_strip_indicator);
        int underlineColor = ContextCompat.getColor(getActivity(), R.color.sliding_strip_underline);
        int dividerColor = ContextCompat.getColor(getActivity(), R.color.sliding_strip_divider);

        tabSlidingStrip.setTextSize(textSize);
        tabSlidingStrip.setIndicatorHeight(indicatorHeight);
        tabSlidingStrip.setIndicatorColor(indicatorColor);
        tabSlidingStrip.setUnderlineColor(underlineColor);
        tabSlidingStrip.setTextColor(textColor);
        tabSlidingStrip.setUnselectedTextColor(unselectedTextColor);
        tabSlidingStrip.setBackgroundColor(tabBGColor);
        tabSlidingStrip.setDividerColor(dividerColor);

        fragmentChargeFree = new FragmentChargeFree();
        fragmentChargePay = new FragmentChargePay();

        if (savedInstanceState != null) {
            oldBackground = null;
        }
    }

    public class PagerAdapter extends FragmentPagerAdapter {
        private String TITLES[] = null;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            // Loaded once; its length sets the tab count.
            TITLES = getResources().getStringArray(R.array.array_charge_tab);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * Left empty without calling super, so pages stay attached in the FragmentManager after
         * they scroll off screen.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        /**
         * Same as the overload above; no page is ever detached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Fragment getItem(int position) {

            // Only positions 0 and 1 map to a page, so the title array must hold at most two
            // entries.
            if (position == 0) {
                return FragmentChargeFree.newInstance(position);
            } else if (position == 1) {
                return FragmentChargePay.newInstance(position);
            }

            return null;
        }
    }
}
