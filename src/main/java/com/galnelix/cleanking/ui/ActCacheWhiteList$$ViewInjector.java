/*
 * Binds the white-list ListView and the navigation title to an ActCacheWhiteList instance. Each id
 * must exist in source or findRequiredView fails, and reset() nulls both fields.
 */
package com.galnelix.cleanking.ui;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galnelix.cleanking.R;

public class ActCacheWhiteList$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ActCacheWhiteList target, Object source) {
    target.lv = (ListView) finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.tvNavTitle = (TextView) finder.findRequiredView(source, R.id.tv_nav_title, "field 'tvNavTitle'");
  }

  public static void reset(ActCacheWhiteList target) {
    target.lv = null;
    target.tvNavTitle = null;
  }
}
