/*
 * Binds an ActSetting activity's switches, seek bars, value texts and whitelist rows into its
 * fields. It attaches eleven debounced click listeners that call the target's no-argument methods
 * for widget, shortcut, navigation and switch-board clicks. The switch fields and their board
 * views use separate ids, so a tap on a board reaches a click method and not the switch itself.
 * unbind nulls the thirteen fields, then removes each stored listener, and throws if called twice.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.galnelix.cleanking.R;

public class ActSetting_ViewBinding implements Unbinder {
    private ActSetting target;

    /**
     * Each of these eleven fields holds one click-bound view, so unbind can detach its listener;
     * they are set only in the constructor.
     */
    private View view7f09053e;
    private View view7f090528;
    private View view7f090381;
    private View view7f09037c;
    private View view7f090380;
    private View view7f0903c0;
    private View view7f0903c1;
    private View view7f0903c5;
    private View view7f0903bd;
    private View view7f0903c3;
    private View view7f0903c7;

    @UiThread
    public ActSetting_ViewBinding(ActSetting target) {
        // The decor view is the window's root, so every id below must be present once the content
        // view is set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActSetting_ViewBinding(final ActSetting target, View source) {
        this.target = target;

        View view;
        // If any required view is absent or has the wrong class, findRequiredViewAsType throws and
        // the rest of the binding is skipped.
        target.sbRubbishNotify = Utils.findRequiredViewAsType(source, R.id.sb_rubbish_notify, "field 'sbRubbishNotify'", SwitchButton.class);
        target.sbMemoryNotify = Utils.findRequiredViewAsType(source, R.id.sb_memory_notify, "field 'sbMemoryNotify'", SwitchButton.class);
        target.sbUninstallNotify = Utils.findRequiredViewAsType(source, R.id.sb_uninstall_notify, "field 'sbUninstallNotify'", SwitchButton.class);
        target.sbApkDeleteNotify = Utils.findRequiredViewAsType(source, R.id.sb_apk_delete_notify, "field 'sbApkDeleteNotify'", SwitchButton.class);
        // ll_process_whitelist, ll_cache_whitelist and ll_large_file_type are stored here as
        // LinearLayouts and are looked up again below as click sources.
        target.llProcessWhitelist = Utils.findRequiredViewAsType(source, R.id.ll_process_whitelist, "field 'llProcessWhitelist'", LinearLayout.class);
        target.llCacheWhitelist = Utils.findRequiredViewAsType(source, R.id.ll_cache_whitelist, "field 'llCacheWhitelist'", LinearLayout.class);
        target.llLargeFileType = Utils.findRequiredViewAsType(source, R.id.ll_large_file_type, "field 'llLargeFileType'", LinearLayout.class);
        // The view with id sb_share_clean fills the field sbShakeClean.
        target.sbShakeClean = Utils.findRequiredViewAsType(source, R.id.sb_share_clean, "field 'sbShakeClean'", SwitchButton.class);
        target.sbVibrate = Utils.findRequiredViewAsType(source, R.id.sb_vibrate, "field 'sbVibrate'", SwitchButton.class);
        target.seekbarDelay = Utils.findRequiredViewAsType(source, R.id.seekbar_delay, "field 'seekbarDelay'", AppCompatSeekBar.class);
        target.seekbarShake = Utils.findRequiredViewAsType(source, R.id.seekbar_shake, "field 'seekbarShake'", AppCompatSeekBar.class);
        target.tvDelay = Utils.findRequiredViewAsType(source, R.id.tv_delay, "field 'tvDelay'", TextView.class);
        target.tvShake = Utils.findRequiredViewAsType(source, R.id.tv_shake, "field 'tvShake'", TextView.class);
        // None of these handlers receives the clicked view, so no castParam check is made and any
        // view type works for these ids.
        view = Utils.findRequiredView(source, R.id.tv_widget, "method 'sendWidget'");
        view7f09053e = view;
        // The debouncing flag is shared by all listeners, so two rows tapped within the same
        // main-loop pass lead to only the first handler running.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.sendWidget();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_shortcut, "method 'sendShortcut'");
        view7f090528 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.sendShortcut();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_process_whitelist, "method 'gotoProcessWhitelist'");
        view7f090381 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.gotoProcessWhitelist();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_cache_whitelist, "method 'gotoCacheWhitelist'");
        view7f09037c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.gotoCacheWhitelist();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_large_file_type, "method 'gotoLargeFileType'");
        view7f090380 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.gotoLargeFileType();
            }
        });
        // The click goes to the board id, not to the sb_rubbish_notify switch bound above.
        view = Utils.findRequiredView(source, R.id.sb_rubbish_notify_board, "method 'clickRubbishNotifyBoard'");
        view7f0903c0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickRubbishNotifyBoard();
            }
        });
        // The board id here is sb_sb_memory_notify_board and must match the layout as written.
        view = Utils.findRequiredView(source, R.id.sb_sb_memory_notify_board, "method 'clickMemoryNotifyBoard'");
        view7f0903c1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickMemoryNotifyBoard();
            }
        });
        view = Utils.findRequiredView(source, R.id.sb_uninstall_notify_board, "method 'clickUninstallNotifyBoard'");
        view7f0903c5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickUninstallNotifyBoard();
            }
        });
        view = Utils.findRequiredView(source, R.id.sb_apk_delete_notify_board, "method 'clickApkDeleteNotifyBoard'");
        view7f0903bd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickApkDeleteNotifyBoard();
            }
        });
        // sb_share_clean_board calls clickShareCleanBoard; the switch it sits with is stored in
        // sbShakeClean.
        view = Utils.findRequiredView(source, R.id.sb_share_clean_board, "method 'clickShareCleanBoard'");
        view7f0903c3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickShareCleanBoard();
            }
        });
        view = Utils.findRequiredView(source, R.id.sb_vibrate_board, "method 'clickVibrateBoard'");
        view7f0903c7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickVibrateBoard();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ActSetting target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before anything else makes a second call throw instead of
        // dereferencing the nulled listener fields below.
        this.target = null;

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

        // Each listener captured the target, so removing it stops the views from keeping the
        // activity alive after unbind.
        view7f09053e.setOnClickListener(null);
        view7f09053e = null;
        view7f090528.setOnClickListener(null);
        view7f090528 = null;
        view7f090381.setOnClickListener(null);
        view7f090381 = null;
        view7f09037c.setOnClickListener(null);
        view7f09037c = null;
        view7f090380.setOnClickListener(null);
        view7f090380 = null;
        view7f0903c0.setOnClickListener(null);
        view7f0903c0 = null;
        view7f0903c1.setOnClickListener(null);
        view7f0903c1 = null;
        view7f0903c5.setOnClickListener(null);
        view7f0903c5 = null;
        view7f0903bd.setOnClickListener(null);
        view7f0903bd = null;
        view7f0903c3.setOnClickListener(null);
        view7f0903c3 = null;
        view7f0903c7.setOnClickListener(null);
        view7f0903c7 = null;
    }
}
