/*
 * Looks up ActSMSManager's pager, tab strip, counter, suffix and title views by id in the given
 * source and stores them in its fields; reset sets the same five fields back to null.
 */
package com.galnelix.cleanking.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galnelix.cleanking.R;

public class ActSMSManager$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.galnelix.cleanking.ui.ActSMSManager target, Object source) {
        // Each id must exist in the inflated layout, or findRequiredView fails naming the quoted
        // field.
        target.pager = (ViewPager) finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.tabLayout = (TabLayout) finder.findRequiredView(source, R.id.tablayout, "field 'tabLayout'");
        target.textCounter = (TextView) finder.findRequiredView(source, R.id.textCounter, "field 'textCounter'");
        target.tvSuffix = (TextView) finder.findRequiredView(source, R.id.tv_suffix, "field 'tvSuffix'");
        target.tvTitle = (TextView) finder.findRequiredView(source, R.id.tv_nav_title, "field 'tvTitle'");
    }

    public static void reset(com.galnelix.cleanking.ui.ActSMSManager target) {
        target.pager = null;
        target.tabLayout = null;
        target.textCounter = null;
        target.tvSuffix = null;
        target.tvTitle = null;
    }
}
