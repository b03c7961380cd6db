/*
 * Binds ActSetting's layout views to its fields and wires its click handlers, using the
 * ButterKnife Finder to look up each view in source by resource ID. Every lookup is required, so
 * inject must run after the activity's content view is set; a missing ID raises an exception
 * naming the field or method. Clicks on the whitelist rows, the widget and shortcut labels and the
 * six board rows go through DebouncingOnClickListener to the matching ActSetting method. reset
 * clears the field references, and the listeners set in inject stay on the views.
 */
package com.galnelix.cleanking.ui;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kyleduo.switchbutton.SwitchButton;
import com.galnelix.cleanking.R;

public class ActSetting$$ViewInjector {
  /**
   * target receives the views, and source is what the Finder searches. The local view is
   * reassigned before each listener is attached. Each anonymous listener captures only target, so
   * reusing view for the next lookup does not change earlier listeners.
   */
  public static void inject(ButterKnife.Finder finder, final ActSetting target, Object source) {
    target.sbRubbishNotify = (SwitchButton) finder.findRequiredView(source, R.id.sb_rubbish_notify, "field 'sbRubbishNotify'");
    target.sbMemoryNotify = (SwitchButton) finder.findRequiredView(source, R.id.sb_memory_notify, "field 'sbMemoryNotify'");
    target.sbUninstallNotify = (SwitchButton) finder.findRequiredView(source, R.id.sb_uninstall_notify, "field 'sbUninstallNotify'");
    target.sbApkDeleteNotify = (SwitchButton) finder.findRequiredView(source, R.id.sb_apk_delete_notify, "field 'sbApkDeleteNotify'");
    View view;
    // The description names both the field and the method, so a missing view reports which binding
    // failed. The same view object is both the field value and the click source.
    view = finder.findRequiredView(source, R.id.ll_process_whitelist, "field 'llProcessWhitelist' and method 'gotoProcessWhitelist'");
    target.llProcessWhitelist = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.gotoProcessWhitelist();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_cache_whitelist, "field 'llCacheWhitelist' and method 'gotoCacheWhitelist'");
    target.llCacheWhitelist = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.gotoCacheWhitelist();
        }
      });
    // DebouncingOnClickListener drops a click that arrives while a previous click is still being
    // debounced, so a fast double tap does not start the same screen twice.
    view = finder.findRequiredView(source, R.id.ll_large_file_type, "field 'llLargeFileType' and method 'gotoLargeFileType'");
    target.llLargeFileType = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.gotoLargeFileType();
        }
      });
    // The view with ID sb_share_clean is stored in sbShakeClean, and ActSetting treats that field
    // as the shake-clean switch.
    target.sbShakeClean = (SwitchButton) finder.findRequiredView(source, R.id.sb_share_clean, "field 'sbShakeClean'");
    target.sbVibrate = (SwitchButton) finder.findRequiredView(source, R.id.sb_vibrate, "field 'sbVibrate'");
    target.seekbarDelay = (AppCompatSeekBar) finder.findRequiredView(source, R.id.seekbar_delay, "field 'seekbarDelay'");
    target.seekbarShake = (AppCompatSeekBar) finder.findRequiredView(source, R.id.seekbar_shake, "field 'seekbarShake'");
    target.tvDelay = (TextView) finder.findRequiredView(source, R.id.tv_delay, "field 'tvDelay'");
    target.tvShake = (TextView) finder.findRequiredView(source, R.id.tv_shake, "field 'tvShake'");
    // The views from here on are bound only for clicks and have no field, so reset has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.tv_widget, "method 'sendWidget'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendWidget();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_shortcut, "method 'sendShortcut'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendShortcut();
        }
      });
    // Each board row calls its own ActSetting method, which toggles the matching switch; that
    // switch's checked-change listener then saves the value.
    view = finder.findRequiredView(source, R.id.sb_rubbish_notify_board, "method 'clickRubbishNotifyBoard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickRubbishNotifyBoard();
        }
      });
    view = finder.findRequiredView(source, R.id.sb_sb_memory_notify_board, "method 'clickMemoryNotifyBoard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickMemoryNotifyBoard();
        }
      });
    view = finder.findRequiredView(source, R.id.sb_uninstall_notify_board, "method 'clickUninstallNotifyBoard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickUninstallNotifyBoard();
        }
      });
    view = finder.findRequiredView(source, R.id.sb_apk_delete_notify_board, "method 'clickApkDeleteNotifyBoard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickApkDeleteNotifyBoard();
        }
      });
    view = finder.findRequiredView(source, R.id.sb_share_clean_board, "method 'clickShareCleanBoard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickShareCleanBoard();
        }
      });
    view = finder.findRequiredView(source, R.id.sb_vibrate_board, "method 'clickVibrateBoard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickVibrateBoard();
        }
      });
  }

  /**
   * Nulls each of the thirteen fields set in inject, dropping the activity's references to the
   * views. The click listeners stay attached and still hold target.
   */
  public static void reset(ActSetting target) {
    target.sbRubbishNotify = null;
    target.sbMemoryNotify = null;
    target.sbUninstallNotify = null;
    target.sbApkDeleteNotify = null;
    target.llProcessWhitelist = null;
    target.llCacheWhitelist = null;
    target.llLargeFileType = null;
    target.sbShakeClean = null;
    target.sbVibrate = null;
    target.seekbarDelay = null;
    target.seekbarShake = null;
    target.tvDelay = null;
    target.tvShake = null;
  }
}
