/*
 * Binds the call manager fragment's loading overlay, progress group, empty text, list, uninstall
 * button and image view. It also sets debounced click handlers: the image view calls selectAll and
 * the uninstall button calls clear. There is no decor-view overload, so the caller passes the
 * fragment's root view. unbind clears the fields and listeners and throws if called again.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.widget.MyButton;

public class FragCallManager_ViewBinding implements Unbinder {
  private FragCallManager target;

  private View ivView;

  private View btnUninstallView;

  /**
   * target is final because the anonymous listeners capture it and call into it when a click
   * arrives.
   */
  public FragCallManager_ViewBinding(final FragCallManager target, View source) {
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
        // clear gets the clicked view cast to Button; castParam throws if the btn_uninstall view
        // is not a Button, with the method and parameter named in the message.
        target.clear(Utils.castParam(p0, "doClick", 0, "clear", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    FragCallManager target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flLoading = null;
    target.pb = null;
    target.tvEmpty = null;
    target.lv = null;
    target.btnUninstall = null;
    target.iv = null;

    // Removing the listeners drops the references to target held by the anonymous classes.
    ivView.setOnClickListener(null);
    ivView = null;
    btnUninstallView.setOnClickListener(null);
    btnUninstallView = null;
  }
}
