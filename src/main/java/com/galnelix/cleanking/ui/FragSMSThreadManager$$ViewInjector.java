/*
 * Binds FragSMSThreadManager's view fields to views looked up by id in source through
 * ButterKnife's Finder, and wires two of them to the fragment's click methods. inject must run
 * before the fragment uses these fields, and reset sets them back to null.
 */
package com.galnelix.cleanking.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.widget.MyButton;

public class FragSMSThreadManager$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FragSMSThreadManager target, Object source) {
    target.flLoading = (FrameLayout) finder.findRequiredView(source, R.id.fl_loading, "field 'flLoading'");
    target.pb = (ViewGroup) finder.findRequiredView(source, R.id.pb, "field 'pb'");
    target.tvEmpty = (TextView) finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
    target.lv = (RecyclerView) finder.findRequiredView(source, R.id.lv, "field 'lv'");
    View view;
    // One lookup serves both the field and its click listener.
    view = finder.findRequiredView(source, R.id.btn_uninstall, "field 'btnUninstall' and method 'clear'");
    target.btnUninstall = (MyButton) view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap does not run
    // clear twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clear();
      }
    });
    view = finder.findRequiredView(source, R.id.iv, "field 'iv' and method 'selectAll'");
    target.iv = (ImageView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // selectAll gets the clicked view, which is iv itself.
        target.selectAll(p0);
      }
    });
  }

  public static void reset(FragSMSThreadManager target) {
    target.flLoading = null;
    target.pb = null;
    target.tvEmpty = null;
    target.lv = null;
    target.btnUninstall = null;
    target.iv = null;
  }
}
