/*
 * Shows history as swipeable tabs. A ViewPager is backed by PagerAdapter, whose tab titles come
 * from a string array and whose pages are FragmentHistory instances created for their index. A
 * PagerSlidingTabStrip is bound to the pager and then styled with sizes converted from sp and
 * colours from resources. The adapter is set on the pager before setViewPager, because the strip
 * builds its tabs from the pager's adapter.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.R;

public class ActivityHistory extends BaseActivity {


    private PagerSlidingTabStrip tabSlidingStrip = null;

    private PagerAdapter adapter = null;
    private ViewPager pagerView = null;

    private Drawable oldBackground = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        this.tabSlidingStrip = (PagerSlidingTabStrip) findViewById(R.id.tabSlidingStrip);
        this.pagerView = (ViewPager) findViewById(R.id.pagerView);

        this.adapter = new PagerAdapter(getSupportFragmentManager());

        this.pagerView.setAdapter(this.adapter);

        // With expand on, the tabs share the strip's width equally instead of sizing to their
        // text.
        this.tabSlidingStrip.setShouldExpand(true);
        this.tabSlidingStrip.setViewPager(this.pagerView);

        final DisplayMetrics dm = getResources().getDisplayMetrics();

        // Uses scaledDensity and truncates the result. For example, at a scale of 2.0, 13 sp
        // becomes 26 px and the 3 sp indicator becomes 6 px.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, dm);
        int indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, dm);

        setActivityTitle(getString(R.string.activity_title_history));

        int TEXT_COLOR = ContextCompat.getColor(this, R.color.sliding_strip_text);
        int TEXT_UNSELECTE_COLOR = ContextCompat.getColor(this, R.color.sliding_strip_unselected_text);
        int BACKGROUND_COLOR = ContextCompat.getColor(this, R.color.sliding_strip_background);
        int INDICATOR_COLOR = ContextCompat.getColor(this, R.color.sliding_strip_indicator);
        int UNDERLILNE_COLOR = ContextCompat.getColor(this, R.color.sliding_strip_underline);
        int DIVIDER_COLOR = ContextCompat.getColor(this, R.color.sliding_strip_divider);

        this.tabSlidingStrip.setTextSize(textSize);
        this.tabSlidingStrip.setIndicatorHeight(indicatorHeight);
        this.tabSlidingStrip.setIndicatorColor(INDICATOR_COLOR);
        this.tabSlidingStrip.setUnderlineColor(UNDERLILNE_COLOR);
        this.tabSlidingStrip.setTextColor(TEXT_COLOR);
        this.tabSlidingStrip.setUnselectedTextColor(TEXT_UNSELECTE_COLOR);
        this.tabSlidingStrip.setBackgroundColor(BACKGROUND_COLOR);
        this.tabSlidingStrip.setDividerColor(DIVIDER_COLOR);

        if(savedInstanceState != null) {
            this.oldBackground = null;
        }
    }

    /**
     * Builds the same custom header as the password screen. setDisplayOptions(DISPLAY_SHOW_CUSTOM)
     * clears the other flags, and the next call turns the title flag back on. Zero elevation
     * removes the bar's shadow above the tab strip.
     */
    public void setActivityTitle(String title) {

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View header = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        TextView titleTextView = (TextView) header.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnHome = (LinearLayout) header.findViewById(R.id.btnActionbarHome);

        View btnBack = header.findViewById(R.id.btnActionbarHome01);

        titleTextView.setText(title);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        int SET_COLOR = 0;

        btnHome.setVisibility(View.VISIBLE);

        if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
            SET_COLOR = getResources().getColor(R.color.title_text, this.getTheme());
        } else {
            SET_COLOR = getResources().getColor(R.color.title_text);
        }

        btnBack.setBackgroundResource(R.mipmap.top_icon_back);

        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        titleTextView.setTextColor(SET_COLOR);

        Drawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(0.f);
        getSupportActionBar().setBackgroundDrawable(drawable);
        getSupportActionBar().setCustomView(header, layout);

        ((Toolbar) header.getParent()).setContentInsetsAbsolute(0, 0);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     * The page count equals the length of the titles array, so adding an entry to
     * array_history_tab adds a tab. getItem must then accept that index.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        private String[] TITLES = null;

        public PagerAdapter(FragmentManager fm) {
            super(fm);

            this.TITLES = getResources().getStringArray(R.array.array_history_tab);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.TITLES[position];
        }

        @Override
        public int getCount() {
            return this.TITLES.length;
        }


        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls this only when the fragment manager has no fragment for
            // the position yet. Each position gets its own FragmentHistory.
            return FragmentHistory.newInstance(position);
        }


        /**
         * Both destroyItem overloads are empty and do not call super. Pages that scroll out of the
         * pager's offscreen range are therefore never detached and keep their fragment views.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

}
