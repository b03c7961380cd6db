/*
 * Binds the whitelist screen's list view into the activity's lv field on inject, looking it up
 * under the required id R.id.lv, and sets that field back to null on reset.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.galnelix.cleanking.R;

public class ActCleanMemoryWhiteList$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galnelix.cleanking.ui.ActCleanMemoryWhiteList target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = (ListView) view;
  }

  public static void reset(com.galnelix.cleanking.ui.ActCleanMemoryWhiteList target) {
    target.lv = null;
  }
}
