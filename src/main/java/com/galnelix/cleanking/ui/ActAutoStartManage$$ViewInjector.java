/*
 * Binds the auto-start list and its counter text to an ActAutoStartManage instance.
 * findRequiredView fails with the given description if an id is absent, and reset() clears both
 * fields.
 */
package com.galnelix.cleanking.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galnelix.cleanking.R;

public class ActAutoStartManage$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ActAutoStartManage target, Object source) {
    target.lv = (RecyclerView) finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.textCounter = (TextView) finder.findRequiredView(source, R.id.textCounter, "field 'textCounter'");
  }

  public static void reset(ActAutoStartManage target) {
    target.lv = null;
    target.textCounter = null;
  }
}
