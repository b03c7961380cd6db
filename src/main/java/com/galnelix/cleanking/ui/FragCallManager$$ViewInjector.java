/*
 * Binds the call-record fragment's views onto a FragCallManager and wires its two click handlers.
 * inject assigns four plain view fields. For the button and the select-all icon it stores the view
 * and sets a DebouncingOnClickListener that forwards the click to clear or selectAll, collapsing
 * rapid repeated clicks into one. reset nulls all six fields but leaves the listeners on the
 * views.
 */
package com.galnelix.cleanking.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.widget.MyButton;

public class FragCallManager$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galnelix.cleanking.ui.FragCallManager target, Object source) {
    target.flLoading = (FrameLayout) finder.findRequiredView(source, R.id.fl_loading, "field 'flLoading'");
    target.pb = (ViewGroup) finder.findRequiredView(source, R.id.pb, "field 'pb'");
    target.tvEmpty = (TextView) finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
    target.lv = (RecyclerView) finder.findRequiredView(source, R.id.lv, "field 'lv'");
    View view;
    view = finder.findRequiredView(source, R.id.btn_uninstall, "field 'btnUninstall' and method 'clear'");
    target.btnUninstall = (MyButton) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to Button for clear, so the btn_uninstall view must be a
        // Button.
        target.clear((Button) p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv, "field 'iv' and method 'selectAll'");
    target.iv = (ImageView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAll(p0);
      }
    });
  }

  public static void reset(com.galnelix.cleanking.ui.FragCallManager target) {
    target.flLoading = null;
    target.pb = null;
    target.tvEmpty = null;
    target.lv = null;
    target.btnUninstall = null;
    target.iv = null;
  }
}
