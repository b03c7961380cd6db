/*
 * Binds MainFragment's annotated views and click handlers to an inflated root view. inject looks
 * up each id through the Finder, casts the view and stores it in the matching fragment field, and
 * wraps each click handler in a DebouncingOnClickListener. reset nulls the same fields.
 * MainFragment reaches these through ButterKnife.inject in onCreateView and ButterKnife.reset in
 * onDestroyView, so the fields are only usable between those two calls.
 */
package com.galnelix.cleanking.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.widget.textcounter.CounterView;

public class MainFragment$$ViewInjector
{
  /**
   * findRequiredView throws when the id is not under source, and the quoted text names the field
   * or method bound to that id for the error message. target is final because the anonymous
   * listeners below capture it.
   */
  public static void inject(ButterKnife.Finder finder, final MainFragment target, Object source)
  {
    target.pbStore = ((CircularProgressBar)finder.findRequiredView(source, R.id.circular_store, "field 'pbStore'"));
    target.tvPercentStore = ((CounterView)finder.findRequiredView(source, R.id.tv_store, "field 'tvPercentStore'"));
    target.tvPercentStoreLabel = ((TextView)finder.findRequiredView(source, R.id.tv_store_lb, "field 'tvPercentStoreLabel'"));
    target.tvPercentStoreTitle = ((TextView)finder.findRequiredView(source, R.id.tv_store_title, "field 'tvPercentStoreTitle'"));
    target.pbMemory = ((CircularProgressBar)finder.findRequiredView(source, R.id.circular_memory, "field 'pbMemory'"));
    target.tvPercentMemory = ((CounterView)finder.findRequiredView(source, R.id.tv_memory, "field 'tvPercentMemory'"));
    target.tvPercentMemoryLabel = ((TextView)finder.findRequiredView(source, R.id.tv_memory_lb, "field 'tvPercentMemoryLabel'"));
    target.tvTodayCleanSize = ((TextView)finder.findRequiredView(source, R.id.tv_today_clean_size, "field 'tvTodayCleanSize'"));
    target.tvTotalCleanSize = ((TextView)finder.findRequiredView(source, R.id.tv_total_clean_size, "field 'tvTotalCleanSize'"));
    // A single lookup serves both the field and its click handler. The local view is reassigned
    // for bxm_qd below rather than fetched twice.
    View view = finder.findRequiredView(source, R.id.bxm_xx, "field 'imgxx' and method 'xiaoxi'");
    target.imgxx = ((ImageView)view);
    // The debouncing listener ignores a click that arrives before the previous click has been
    // handled, so a fast double tap calls xiaoxi once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.xiaoxi();
      }
    });
    view = finder.findRequiredView(source, R.id.bxm_qd, "field 'imgqd' and method 'qiandao'");
    target.imgqd = ((ImageView)view);
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v) {
        target.qiandao();
      }
    });
    // The WebView is stored only as a field and gets no click handler here.
    target.word_web_view = ((WebView)finder.findRequiredView(source, R.id.word_web_view, "field 'word_web_view'"));
    // The views from here on are bound for clicks only and are not kept in fields. setting
    // receives the clicked view so its popup can anchor to it.
    finder.findRequiredView(source, R.id.iv_setting, "method 'setting'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setting(v);
      }
    });
    finder.findRequiredView(source, R.id.fl_store, "method 'store'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.store();
      }
    });
    finder.findRequiredView(source, R.id.fl_memory, "method 'memory'").setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v) {
        target.memory();
      }
    });
    finder.findRequiredView(source, R.id.card1, "method 'speedUp'").setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v) {
        target.speedUp();
      }
    });
    finder.findRequiredView(source, R.id.card2, "method 'rubbishClean'").setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v) {
        target.rubbishClean();
      }
    });
    finder.findRequiredView(source, R.id.card3, "method 'AutoStartManage'").setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v) {
        target.AutoStartManage();
      }
    });
    finder.findRequiredView(source, R.id.card4, "method 'PrivacyManage'").setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v) {
        target.PrivacyManage();
      }
    });
  }

  /**
   * Only the field references are cleared, so the fragment no longer holds destroyed views. The
   * listeners that inject set stay on the views themselves.
   */
  public static void reset(MainFragment target)
  {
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
  }
}
