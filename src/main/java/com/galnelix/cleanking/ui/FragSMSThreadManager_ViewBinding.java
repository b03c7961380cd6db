/*
 * Binds the SMS thread list fragment's loading overlay, progress group, empty text, list,
 * uninstall button and image view onto its fields. It then sets debounced click handlers that call
 * selectAll for the image view and the no-argument clear for the uninstall button. The caller
 * supplies the root view, and unbind undoes all of it and throws on a second call.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.widget.MyButton;

public class FragSMSThreadManager_ViewBinding implements Unbinder {
  private FragSMSThreadManager target;

  private View ivView;

  private View btnUninstallView;

  public FragSMSThreadManager_ViewBinding(final FragSMSThreadManager target, View source) {
    this.target = target;

    View view;
    target.flLoading = Utils.findRequiredViewAsType(source, R.id.fl_loading, "field 'flLoading'", FrameLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ViewGroup.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", RecyclerView.class);
    target.btnUninstall = Utils.findRequiredViewAsType(source, R.id.btn_uninstall, "field 'btnUninstall'", MyButton.class);
    target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv, "method 'selectAll'");
    ivView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled its
    // posted re-enable, so a rapid double tap calls selectAll once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAll(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_uninstall, "method 'clear'");
    btnUninstallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is not passed on here, unlike in the call manager binder.
        target.clear();
      }
    });
  }

  @Override
  public void unbind() {
    FragSMSThreadManager target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flLoading = null;
    target.pb = null;
    target.tvEmpty = null;
    target.lv = null;
    target.btnUninstall = null;
    target.iv = null;

    // Removing the listeners releases the target reference captured by the anonymous classes.
    ivView.setOnClickListener(null);
    ivView = null;
    btnUninstallView.setOnClickListener(null);
    btnUninstallView = null;
  }
}
