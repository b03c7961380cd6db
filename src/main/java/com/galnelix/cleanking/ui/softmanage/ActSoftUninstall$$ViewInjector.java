/*
 * Looks up the tab strip and the pager ActSoftUninstall declares with @InjectView by id, requiring
 * each to exist in the source; reset sets both fields back to null.
 */
package com.galnelix.cleanking.ui.softmanage;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;

import com.galnelix.cleanking.R;

public class ActSoftUninstall$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ActSoftUninstall target, Object source) {
        target.tabLayout = (TabLayout) finder.findRequiredView(source, R.id.tablayout, "field 'tabLayout'");
        target.pager = (ViewPager) finder.findRequiredView(source, R.id.pager, "field 'pager'");
    }

    public static void reset(ActSoftUninstall target) {
        target.tabLayout = null;
        target.pager = null;
    }
}
