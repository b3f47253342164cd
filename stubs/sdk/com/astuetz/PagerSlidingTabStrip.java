// Stand-in for com.astuetz.PagerSlidingTabStrip (the tab strip library; its published 1.0.1 lacks
// the setUnselectedTextColor(int) that the screens call): a small working tab strip. It is a
// HorizontalScrollView holding one TextView tab per page title of the ViewPager's adapter; tapping
// a tab selects that page; the selected tab's text takes the text colour and the others the
// unselected colour; under the tabs it draws an underline, an indicator under the selected tab and
// dividers between tabs. Inflated from XML.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private int selectedPosition = 0;

    private boolean shouldExpand = false;
    private int textSize;
    private int textColor = Color.BLACK;
    private int unselectedTextColor = Color.GRAY;
    private int indicatorColor = Color.BLACK;
    private int indicatorHeight;
    private int underlineColor = Color.LTGRAY;
    private int underlineHeight;
    private int dividerColor = Color.LTGRAY;
    private int dividerWidth;
    private int dividerPadding;
    private int tabPadding;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);

        textSize = dp(13);
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        dividerWidth = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(24);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // Builds one tab per page of the pager's adapter (set before this call) and follows the
    // pager's page changes.
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // This stub scrolls only once a page is selected, centring that tab; the
                    // library's strip scrolls while the page is being dragged, following the
                    // scroll offset.
                    scrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });

        tabsContainer.removeAllViews();
        // A pager without an adapter fails here with a NullPointerException in this stub; the
        // library's setViewPager checks first and throws IllegalStateException instead.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            CharSequence title = pager.getAdapter().getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams params;
            if (shouldExpand) {
                params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                tab.setPadding(tabPadding, 0, tabPadding, 0);
            }
            tabsContainer.addView(tab, params);
        }
        selectedPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selectedPosition ? textColor : unselectedTextColor);
        }
        invalidate();
    }

    // Tabs share the strip's width equally; takes effect when setViewPager builds the tabs.
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    // In pixels.
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    // The selected tab's text colour.
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    // In pixels.
    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();

        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        View selectedTab = tabsContainer.getChildAt(Math.min(selectedPosition, count - 1));
        paint.setColor(indicatorColor);
        // Here the indicator jumps to the selected tab when the selection changes; the library
        // slides it between tabs in step with the pager's scroll offset.
        canvas.drawRect(selectedTab.getLeft(), height - indicatorHeight, selectedTab.getRight(), height, paint);

        paint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth, height - dividerPadding, paint);
        }
    }
}
