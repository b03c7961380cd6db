/*
 * Wires an ActRubblishClean activity's list, counter, progress texts and clean button into its
 * fields. It attaches two debounced click listeners: btn_deep_clean calls deepClean with no
 * argument, and btn_clean calls clean with the clicked view. Both listener views are kept in
 * fields so unbind can detach them after clearing the target's fields. Lookups throw on a missing
 * or mistyped view, and a second unbind throws.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galnelix.cleanking.R;

public class ActRubblishClean_ViewBinding implements Unbinder {
    private ActRubblishClean target;

    /**
     * One field per click-bound view; unbind uses each one to remove its listener before clearing
     * it.
     */
    private View view7f090037;
    private View view7f090036;

    @UiThread
    public ActRubblishClean_ViewBinding(ActRubblishClean target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActRubblishClean_ViewBinding(final ActRubblishClean target, View source) {
        this.target = target;

        View view;
        target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ExpandableListView.class);
        target.counterView = Utils.findRequiredViewAsType(source, R.id.textCounter, "field 'counterView'", TextView.class);
        target.tvChooseClean = Utils.findRequiredViewAsType(source, R.id.tv_choose_clean, "field 'tvChooseClean'", TextView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        target.tvSuffix = Utils.findRequiredViewAsType(source, R.id.tv_suffix, "field 'tvSuffix'", TextView.class);
        // The same btn_clean view is stored here as a FrameLayout and is later used as the clean
        // click source.
        target.btnClean = Utils.findRequiredViewAsType(source, R.id.btn_clean, "field 'btnClean'", FrameLayout.class);
        target.txtBtnClean = Utils.findRequiredViewAsType(source, R.id.txt_btn_clean, "field 'txtBtnClean'", TextView.class);
        target.progressBtnClean = Utils.findRequiredViewAsType(source, R.id.progress_btn_clean, "field 'progressBtnClean'", ProgressBar.class);
        // deepClean takes no parameter, so the clicked view is ignored and no cast is done.
        view = Utils.findRequiredView(source, R.id.btn_deep_clean, "method 'deepClean'");
        view7f090037 = view;
        // Because the debouncing flag is shared by all instances, a click on one button also
        // blocks a click on the other until the main thread re-enables it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.deepClean();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_clean, "method 'clean'");
        view7f090036 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // clean receives the view uncast; here it is the FrameLayout bound to btn_clean
                // above.
                target.clean(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ActRubblishClean target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lv = null;
        target.counterView = null;
        target.tvChooseClean = null;
        target.tvProgress = null;
        target.tvSuffix = null;
        target.btnClean = null;
        target.txtBtnClean = null;
        target.progressBtnClean = null;

        // Listeners are removed in the order they were added; each removal ends the view's
        // reference to the captured activity.
        view7f090037.setOnClickListener(null);
        view7f090037 = null;
        view7f090036.setOnClickListener(null);
        view7f090036 = null;
    }
}
