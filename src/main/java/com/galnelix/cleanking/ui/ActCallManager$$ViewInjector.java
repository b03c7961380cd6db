/*
 * Binds the four views of ActCallManager from its layout by id into its fields, and sets those
 * fields back to null in reset.
 */
package com.galnelix.cleanking.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galnelix.cleanking.R;

public class ActCallManager$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ActCallManager target, Object source) {
    // findRequiredView fails when the id is not found in the source, and the quoted text names the
    // field in that error.
    target.pager = ((ViewPager)finder.findRequiredView(source, R.id.pager, "field 'pager'"));
    target.tabLayout = ((TabLayout)finder.findRequiredView(source, R.id.tablayout, "field 'tabLayout'"));
    target.textCounter = ((TextView)finder.findRequiredView(source, R.id.textCounter, "field 'textCounter'"));
    target.tvTitle = ((TextView)finder.findRequiredView(source, R.id.tv_nav_title, "field 'tvTitle'"));
  }
  
  public static void reset(ActCallManager target) {
    target.pager = null;
    target.tabLayout = null;
    target.textCounter = null;
    target.tvTitle = null;
  }
}
