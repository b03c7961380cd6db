/*
 * Binds the fragment's three view fields through the ButterKnife finder and wires the uninstall
 * button's click to onUninstallAllClicked; reset sets those fields back to null.
 */
package com.galnelix.cleanking.ui.softmanage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;

public class FragSoftManagerUninstallYuZhuang$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FragSoftManagerUninstallYuZhuang target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes the description string when the id is
    // absent from the source, so a layout without this id breaks injection.
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.btn_uninstall, "field 'btnUninstall' and method 'onUninstallAllClicked'");
    target.btnUninstall = (TextView) view;
    // DebouncingOnClickListener ignores clicks that follow too quickly after one it handled, so a
    // fast double tap calls onUninstallAllClicked once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onUninstallAllClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.fl_loading, "field 'loadingView'");
    target.loadingView = (ViewGroup) view;
  }

  public static void reset(FragSoftManagerUninstallYuZhuang target) {
    target.lv = null;
    target.btnUninstall = null;
    target.loadingView = null;
  }
}
