/*
 * Binds the storage screen's pie chart, background view, text labels and two four-element view
 * arrays onto the ActStore activity's fields, and sets them all to null again in unbind. The
 * constructor does all the binding. There are no listeners, so unbind only clears fields and
 * refuses a second call.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.PieChart;
import com.galnelix.cleanking.R;

public class ActStore_ViewBinding implements Unbinder {
  private ActStore target;

  public ActStore_ViewBinding(ActStore target) {
    // The decor view is the lookup root, so this overload only works after the activity's layout
    // has been inflated.
    this(target, target.getWindow().getDecorView());
  }

  public ActStore_ViewBinding(ActStore target, View source) {
    this.target = target;

    target.mChart = Utils.findRequiredViewAsType(source, R.id.chart1, "field 'mChart'", PieChart.class);
    target.chartBg = Utils.findRequiredView(source, R.id.chart_bg, "field 'chartBg'");
    target.tv_internal_app = Utils.findRequiredViewAsType(source, R.id.tv_internal_app, "field 'tv_internal_app'", TextView.class);
    target.tv_external_app = Utils.findRequiredViewAsType(source, R.id.tv_external_app, "field 'tv_external_app'", TextView.class);
    target.tvSDType = Utils.findRequiredViewAsType(source, R.id.tv_sd_type, "field 'tvSDType'", TextView.class);
    // Each findRequiredViewAsType throws if its id is missing, so all four entries are non-null
    // and the array keeps ll_1 to ll_4 in that order; arrayFilteringNull would only shorten it if
    // a lookup returned null.
    target.lls = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.ll_1, "field 'lls'", ViewGroup.class), 
        Utils.findRequiredViewAsType(source, R.id.ll_2, "field 'lls'", ViewGroup.class), 
        Utils.findRequiredViewAsType(source, R.id.ll_3, "field 'lls'", ViewGroup.class), 
        Utils.findRequiredViewAsType(source, R.id.ll_4, "field 'lls'", ViewGroup.class));
    // Indices 0 to 3 hold tv_space_1 to tv_space_4, the same order used for lls.
    target.tvSpaces = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tv_space_1, "field 'tvSpaces'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_space_2, "field 'tvSpaces'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_space_3, "field 'tvSpaces'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_space_4, "field 'tvSpaces'", TextView.class));
  }

  @Override
  public void unbind() {
    ActStore target = this.target;
    // Throws on a repeated unbind, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChart = null;
    target.chartBg = null;
    target.tv_internal_app = null;
    target.tv_external_app = null;
    target.tvSDType = null;
    target.lls = null;
    target.tvSpaces = null;
  }
}
