/*
 * Wires the main fragment's storage and memory gauges, clean-size labels, two image buttons and a
 * web view to its fields, then attaches debounced click listeners that forward nine views to the
 * fragment's handler methods. Each listener view is also kept in a private field of this binder,
 * because unbind needs those references to remove the listeners after the fragment's own fields
 * are nulled. Construction and unbind form a pair: unbind clears target first, so a second call
 * throws instead of touching the views twice.
 */
package com.galnelix.cleanking.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.widget.textcounter.CounterView;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  /**
   * bxmXxView and bxmQdView point at the same views as target.imgxx and target.imgqd. These copies
   * stay reachable after unbind nulls the fragment's fields, long enough to detach their
   * listeners.
   */
  private View bxmXxView;

  private View bxmQdView;

  private View settingView;

  private View storeView;

  private View memoryView;

  private View speedUpView;

  private View rubbishCleanView;

  private View autoStartManageView;

  private View privacyManageView;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field in its message, if the id is missing from
    // source, so a layout lacking any one of these views fails construction.
    target.pbStore = Utils.findRequiredViewAsType(source, R.id.circular_store, "field 'pbStore'", CircularProgressBar.class);
    target.tvPercentStore = Utils.findRequiredViewAsType(source, R.id.tv_store, "field 'tvPercentStore'", CounterView.class);
    target.tvPercentStoreLabel = Utils.findRequiredViewAsType(source, R.id.tv_store_lb, "field 'tvPercentStoreLabel'", TextView.class);
    target.tvPercentStoreTitle = Utils.findRequiredViewAsType(source, R.id.tv_store_title, "field 'tvPercentStoreTitle'", TextView.class);
    target.pbMemory = Utils.findRequiredViewAsType(source, R.id.circular_memory, "field 'pbMemory'", CircularProgressBar.class);
    target.tvPercentMemory = Utils.findRequiredViewAsType(source, R.id.tv_memory, "field 'tvPercentMemory'", CounterView.class);
    target.tvPercentMemoryLabel = Utils.findRequiredViewAsType(source, R.id.tv_memory_lb, "field 'tvPercentMemoryLabel'", TextView.class);
    target.tvTodayCleanSize = Utils.findRequiredViewAsType(source, R.id.tv_today_clean_size, "field 'tvTodayCleanSize'", TextView.class);
    target.tvTotalCleanSize = Utils.findRequiredViewAsType(source, R.id.tv_total_clean_size, "field 'tvTotalCleanSize'", TextView.class);
    target.imgxx = Utils.findRequiredViewAsType(source, R.id.bxm_xx, "field 'imgxx'", ImageView.class);
    target.imgqd = Utils.findRequiredViewAsType(source, R.id.bxm_qd, "field 'imgqd'", ImageView.class);
    target.word_web_view = Utils.findRequiredViewAsType(source, R.id.word_web_view, "field 'word_web_view'", WebView.class);
    // bxm_xx serves both as the imgxx field and as a click target. ButterKnife's
    // DebouncingOnClickListener filters rapid repeat clicks before calling xiaoxi.
    view = Utils.findRequiredView(source, R.id.bxm_xx, "method 'xiaoxi'");
    bxmXxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.xiaoxi();
      }
    });
    view = Utils.findRequiredView(source, R.id.bxm_qd, "method 'qiandao'");
    bxmQdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qiandao();
      }
    });
    // Unlike the other handlers, setting receives the clicked view itself (p0).
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'setting'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setting(p0);
      }
    });
    // The store and memory click targets use the fl_store and fl_memory ids, distinct from the
    // gauge ids bound above.
    view = Utils.findRequiredView(source, R.id.fl_store, "method 'store'");
    storeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.store();
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_memory, "method 'memory'");
    memoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.memory();
      }
    });
    // The four cards map in order to speedUp, rubbishClean, AutoStartManage and PrivacyManage.
    view = Utils.findRequiredView(source, R.id.card1, "method 'speedUp'");
    speedUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.speedUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.card2, "method 'rubbishClean'");
    rubbishCleanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rubbishClean();
      }
    });
    view = Utils.findRequiredView(source, R.id.card3, "method 'AutoStartManage'");
    autoStartManageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.AutoStartManage();
      }
    });
    view = Utils.findRequiredView(source, R.id.card4, "method 'PrivacyManage'");
    privacyManageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.PrivacyManage();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target into a local and nulling the field before any clearing makes a repeat call
    // fail at once with IllegalStateException.
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pbStore = null;
    target.tvPercentStore = null;
    target.tvPercentStoreLabel = null;
    target.tvPercentStoreTitle = null;
    target.pbMemory = null;
    target.tvPercentMemory = null;
    target.tvPercentMemoryLabel = null;
    target.tvTodayCleanSize = null;
    target.tvTotalCleanSize = null;
    target.imgxx = null;
    target.imgqd = null;
    target.word_web_view = null;

    // Removing each listener drops the anonymous listener's captured reference to the fragment, so
    // views that outlive the fragment no longer keep it reachable.
    bxmXxView.setOnClickListener(null);
    bxmXxView = null;
    bxmQdView.setOnClickListener(null);
    bxmQdView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    storeView.setOnClickListener(null);
    storeView = null;
    memoryView.setOnClickListener(null);
    memoryView = null;
    speedUpView.setOnClickListener(null);
    speedUpView = null;
    rubbishCleanView.setOnClickListener(null);
    rubbishCleanView = null;
    autoStartManageView.setOnClickListener(null);
    autoStartManageView = null;
    privacyManageView.setOnClickListener(null);
    privacyManageView = null;
  }
}
