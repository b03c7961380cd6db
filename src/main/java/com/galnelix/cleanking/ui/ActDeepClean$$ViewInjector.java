/*
 * Binds the deep-clean screen's views to the activity's fields and clears them again. inject looks
 * up each required view in the source through the finder, casts it to the field's widget type and
 * assigns it. The clean button also gets a debounced click listener that passes the clicked view
 * on to the activity's clean method. reset nulls the same eight fields, so it belongs after the
 * views are no longer used.
 */
package com.galnelix.cleanking.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;

public class ActDeepClean$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galnelix.cleanking.ui.ActDeepClean target, Object source) {
    View view;
    target.lv = (android.widget.ExpandableListView) finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.counterView = (android.widget.TextView) finder.findRequiredView(source, R.id.textCounter, "field 'counterView'");
    target.tvChooseClean = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_choose_clean, "field 'tvChooseClean'");
    target.tvProgress = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_progress, "field 'tvProgress'");
    target.tvSuffix = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_suffix, "field 'tvSuffix'");
    // The clean button is looked up once and serves two bindings, the btnClean field and the click
    // handler, so the description string names both.
    view = finder.findRequiredView(source, R.id.btn_clean, "field 'btnClean' and method 'clean'");
    target.btnClean = (android.widget.FrameLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.clean(p0);
        }
      });
    target.txtBtnClean = (android.widget.TextView) finder.findRequiredView(source, R.id.txt_btn_clean, "field 'txtBtnClean'");
    target.progressBtnClean = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.progress_btn_clean, "field 'progressBtnClean'");
  }

  public static void reset(com.galnelix.cleanking.ui.ActDeepClean target) {
    target.lv = null;
    target.counterView = null;
    target.tvChooseClean = null;
    target.tvProgress = null;
    target.tvSuffix = null;
    target.btnClean = null;
    target.txtBtnClean = null;
    target.progressBtnClean = null;
  }
}
