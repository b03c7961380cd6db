/*
 * Binds ActApkManage's list, total label, clean button and loading overlay by id, casting each
 * view to its field's type, and gives the clean button a debounced click listener that calls
 * clean. reset sets the four fields back to null.
 */
package com.galnelix.cleanking.ui.softmanage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;

public class ActApkManage$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActApkManage target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.tv_total, "field 'tvTotal'");
    target.tvTotal = (TextView) view;
    // The description names both a field and a method because this one view is stored in tvClean
    // and also receives the click handler.
    view = finder.findRequiredView(source, R.id.tv_clean, "field 'tvClean' and method 'clean'");
    target.tvClean = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clean();
        }
      });
    view = finder.findRequiredView(source, R.id.fl_loading, "field 'loadingView'");
    target.loadingView = (ViewGroup) view;
  }

  public static void reset(ActApkManage target) {
    target.lv = null;
    target.tvTotal = null;
    target.tvClean = null;
    target.loadingView = null;
  }
}
