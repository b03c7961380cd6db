/*
 * Binds ActIgnoreLargeFile's RecyclerView, found under the required id R.id.lv, into its lv field
 * on inject, and sets that field back to null on reset.
 */
package com.galnelix.cleanking.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.galnelix.cleanking.R;

public class ActIgnoreLargeFile$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galnelix.cleanking.ui.ActIgnoreLargeFile target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = (RecyclerView) view;
  }

  public static void reset(com.galnelix.cleanking.ui.ActIgnoreLargeFile target) {
    target.lv = null;
  }
}
