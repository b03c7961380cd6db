/*
 * Binds ActSmsDetail's header, counter, suffix text, list, delete button and select-all icon, each
 * looked up by ID through the ButterKnife Finder and required to exist. Clicks on the delete
 * button and the icon go through DebouncingOnClickListener to clear and selectAll, which each
 * receive the clicked view. reset nulls all six fields.
 */
package com.galnelix.cleanking.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.widget.MyButton;

public class ActSmsDetail$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActSmsDetail target, Object source) {
    target.header = (RelativeLayout) finder.findRequiredView(source, R.id.header, "field 'header'");
    target.textCounter = (TextView) finder.findRequiredView(source, R.id.textCounter, "field 'textCounter'");
    target.tvSuffix = (TextView) finder.findRequiredView(source, R.id.tv_suffix, "field 'tvSuffix'");
    target.lv = (RecyclerView) finder.findRequiredView(source, R.id.lv, "field 'lv'");
    View view;
    // These handlers receive the clicked view: clear disables it while deleting, and selectAll
    // uses its selected state as the select-all toggle.
    view = finder.findRequiredView(source, R.id.btn_uninstall, "field 'btnUninstall' and method 'clear'");
    target.btnUninstall = (MyButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clear(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv, "field 'iv' and method 'selectAll'");
    target.iv = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.selectAll(p0);
        }
      });
  }

  /**
   * Only the field references are cleared; the two click listeners stay on their views.
   */
  public static void reset(ActSmsDetail target) {
    target.header = null;
    target.textCounter = null;
    target.tvSuffix = null;
    target.lv = null;
    target.btnUninstall = null;
    target.iv = null;
  }
}
