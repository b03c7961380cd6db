/*
 * Butter Knife-style binder that finds the SMS detail screen's views by resource id and stores
 * them in the target activity's fields. It also sets debounced click handlers that send taps on
 * the uninstall button and the image view to the activity's clear and selectAll methods. All
 * binding happens in the constructor. unbind may be called once afterwards; it clears the fields
 * and the listeners.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.widget.MyButton;

public class ActSmsDetail_ViewBinding implements Unbinder {
  private ActSmsDetail target;

  private View btnUninstallView;

  private View ivView;

  public ActSmsDetail_ViewBinding(ActSmsDetail target) {
    // The window's decor view is the lookup root, so the activity's content view must already be
    // set when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public ActSmsDetail_ViewBinding(final ActSmsDetail target, View source) {
    this.target = target;

    View view;
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", RelativeLayout.class);
    target.textCounter = Utils.findRequiredViewAsType(source, R.id.textCounter, "field 'textCounter'", TextView.class);
    target.tvSuffix = Utils.findRequiredViewAsType(source, R.id.tv_suffix, "field 'tvSuffix'", TextView.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", RecyclerView.class);
    target.btnUninstall = Utils.findRequiredViewAsType(source, R.id.btn_uninstall, "field 'btnUninstall'", MyButton.class);
    target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", ImageView.class);
    // The uninstall button is looked up a second time without a type, and the held reference lets
    // unbind remove the listener later.
    view = Utils.findRequiredView(source, R.id.btn_uninstall, "method 'clear'");
    btnUninstallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv, "method 'selectAll'");
    ivView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAll(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ActSmsDetail target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.textCounter = null;
    target.tvSuffix = null;
    target.lv = null;
    target.btnUninstall = null;
    target.iv = null;

    btnUninstallView.setOnClickListener(null);
    btnUninstallView = null;
    ivView.setOnClickListener(null);
    ivView = null;
  }
}
