package kr.brasatix.asia.aaa2017;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * MainActivity's tab bar as on a phone: Robolectric's own TabHost shadow stacks the tab indicators in
 * the host, outside its TabWidget, so none can be tapped or drawn in a row; these shadows implement
 * nothing, so the framework's TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
