/*
 * Looks up each view that ActRubblishClean needs by id in the given source and stores it in the
 * matching field of the target activity. It also hooks the clean and deep-clean buttons to the
 * activity's clean and deepClean methods. reset clears the stored fields again so the views can be
 * released.
 */
package com.galnelix.cleanking.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;

public class ActRubblishClean$$ViewInjector {
  /**
   * findRequiredView fails when an id is missing, and the description passed with it names the
   * field or method in the error. Clicks go through DebouncingOnClickListener, which drops a
   * second click that arrives in quick succession.
   */
  public static void inject(ButterKnife.Finder finder, final ActRubblishClean target, Object source) {
    target.lv = ((android.widget.ExpandableListView) finder.findRequiredView(source, R.id.lv, "field 'lv'"));
    target.counterView = ((android.widget.TextView) finder.findRequiredView(source, R.id.textCounter, "field 'counterView'"));
    target.tvChooseClean = ((android.widget.TextView) finder.findRequiredView(source, R.id.tv_choose_clean, "field 'tvChooseClean'"));
    target.tvProgress = ((android.widget.TextView) finder.findRequiredView(source, R.id.tv_progress, "field 'tvProgress'"));
    target.tvSuffix = ((android.widget.TextView) finder.findRequiredView(source, R.id.tv_suffix, "field 'tvSuffix'"));
    View view;
    // This button is both stored in a field and given a listener. The deep-clean button further
    // down only gets a listener.
    view = finder.findRequiredView(source, R.id.btn_clean, "field 'btnClean' and method 'clean'");
    target.btnClean = ((android.widget.FrameLayout) view);
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.clean(p0);
        }
      });
    target.txtBtnClean = ((android.widget.TextView) finder.findRequiredView(source, R.id.txt_btn_clean, "field 'txtBtnClean'"));
    target.progressBtnClean = ((android.widget.ProgressBar) finder.findRequiredView(source, R.id.progress_btn_clean, "field 'progressBtnClean'"));
    view = finder.findRequiredView(source, R.id.btn_deep_clean, "method 'deepClean'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.deepClean();
        }
      });
  }

  /**
   * Nulls every stored field. The click listeners set in inject stay attached to their views.
   */
  public static void reset(ActRubblishClean target) {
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
