/*
 * Wires an ActDeepClean activity's list, counter, progress texts and clean button into its fields,
 * and routes clicks on btn_clean to clean. The constructors fill every field before the listener
 * is set, and all lookups throw if the layout lacks a view or has the wrong type. unbind reverses
 * the work in the same order: first the target fields, then the stored listener view. It throws if
 * the bindings were already cleared.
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

public class ActDeepClean_ViewBinding implements Unbinder {
    private ActDeepClean target;

    private View view7f090036;

    @UiThread
    public ActDeepClean_ViewBinding(ActDeepClean target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActDeepClean_ViewBinding(final ActDeepClean target, View source) {
        this.target = target;

        View view;
        target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ExpandableListView.class);
        target.counterView = Utils.findRequiredViewAsType(source, R.id.textCounter, "field 'counterView'", TextView.class);
        target.tvChooseClean = Utils.findRequiredViewAsType(source, R.id.tv_choose_clean, "field 'tvChooseClean'", TextView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        target.tvSuffix = Utils.findRequiredViewAsType(source, R.id.tv_suffix, "field 'tvSuffix'", TextView.class);
        // btn_clean is bound as a FrameLayout here and found again below as the click source; both
        // refer to the same view.
        target.btnClean = Utils.findRequiredViewAsType(source, R.id.btn_clean, "field 'btnClean'", FrameLayout.class);
        target.txtBtnClean = Utils.findRequiredViewAsType(source, R.id.txt_btn_clean, "field 'txtBtnClean'", TextView.class);
        target.progressBtnClean = Utils.findRequiredViewAsType(source, R.id.progress_btn_clean, "field 'progressBtnClean'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.btn_clean, "method 'clean'");
        view7f090036 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is passed through uncast, so clean receives a plain View and no
                // castParam check applies.
                target.clean(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ActDeepClean target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is nulled before its fields, so any later second call fails at the check
        // above and never touches the cleared views.
        this.target = null;

        target.lv = null;
        target.counterView = null;
        target.tvChooseClean = null;
        target.tvProgress = null;
        target.tvSuffix = null;
        target.btnClean = null;
        target.txtBtnClean = null;
        target.progressBtnClean = null;

        // Detaching the listener releases the view's hold on the activity captured by the
        // anonymous listener.
        view7f090036.setOnClickListener(null);
        view7f090036 = null;
    }
}
