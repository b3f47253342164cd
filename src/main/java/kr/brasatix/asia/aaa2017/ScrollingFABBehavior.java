/*
 * Slides a floating action button down as the app bar scrolls. The distance is proportional to how
 * far the app bar has moved relative to the toolbar height.
 */
package kr.brasatix.asia.aaa2017;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingFABBehavior extends FloatingActionButton.Behavior {
    /**
     * Read once in the constructor; it is the divisor for the slide ratio.
     */
    private int toolbarHeight;

    /**
     * CoordinatorLayout needs this (Context, AttributeSet) constructor to create the behavior from
     * a layout attribute.
     */
    public ScrollingFABBehavior(Context context, AttributeSet attrs) {
        super();
        toolbarHeight = Utils.getToolbarHeight(context);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // Counting an AppBarLayout as a dependency makes onDependentViewChanged run each time the
        // app bar moves.
        return super.layoutDependsOn(parent, child, dependency) || (dependency instanceof AppBarLayout);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        boolean returnValue = super.onDependentViewChanged(parent, child, dependency);

        if (dependency instanceof AppBarLayout) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int fabBottomMargin = lp.bottomMargin;
            int distanceToScroll = child.getHeight() + fabBottomMargin;
            // Example: toolbar 112 px, button 56 px tall with a 16 px bottom margin gives
            // distanceToScroll 72. App bar at y -56 gives ratio -0.5 and translation +36, half out
            // of view; at y -112 it moves the full 72 px, off the bottom edge.
            float ratio = dependency.getY() / (float) toolbarHeight;
            child.setTranslationY(-distanceToScroll * ratio);
        }

        return returnValue;
    }
}
