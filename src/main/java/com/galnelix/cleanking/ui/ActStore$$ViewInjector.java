/*
 * Binds the store screen's views onto an ActStore's fields and clears them again. inject looks up
 * each view by id in source through the finder and casts it to the field's type. The text passed
 * with each lookup names the field in the error ButterKnife raises when a required view is
 * missing. reset sets the same seven fields back to null, so the activity no longer holds the
 * views.
 */
package com.galnelix.cleanking.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.PieChart;
import com.galnelix.cleanking.R;

public class ActStore$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActStore target, Object source) {
    target.mChart = (PieChart) finder.findRequiredView(source, R.id.chart1, "field 'mChart'");
    target.chartBg = finder.findRequiredView(source, R.id.chart_bg, "field 'chartBg'");
    target.tv_internal_app = (TextView) finder.findRequiredView(source, R.id.tv_internal_app, "field 'tv_internal_app'");
    target.tv_external_app = (TextView) finder.findRequiredView(source, R.id.tv_external_app, "field 'tv_external_app'");
    target.tvSDType = (TextView) finder.findRequiredView(source, R.id.tv_sd_type, "field 'tvSDType'");
    // Array slots follow the id order, so lls[0] is ll_1 and lls[3] is ll_4; ActStore relies on
    // these positions for its alternating padding.
    target.lls = ButterKnife.Finder.arrayOf(new ViewGroup[] {(ViewGroup) finder.findRequiredView(source, R.id.ll_1, "lls"), (ViewGroup) finder.findRequiredView(source, R.id.ll_2, "lls"), (ViewGroup) finder.findRequiredView(source, R.id.ll_3, "lls"), (ViewGroup) finder.findRequiredView(source, R.id.ll_4, "lls")});
    target.tvSpaces = ButterKnife.Finder.arrayOf(new TextView[] {(TextView) finder.findRequiredView(source, R.id.tv_space_1, "tvSpaces"), (TextView) finder.findRequiredView(source, R.id.tv_space_2, "tvSpaces"), (TextView) finder.findRequiredView(source, R.id.tv_space_3, "tvSpaces"), (TextView) finder.findRequiredView(source, R.id.tv_space_4, "tvSpaces")});
  }

  public static void reset(ActStore target) {
    target.mChart = null;
    target.chartBg = null;
    target.tv_internal_app = null;
    target.tv_external_app = null;
    target.tvSDType = null;
    target.lls = null;
    target.tvSpaces = null;
  }
}
