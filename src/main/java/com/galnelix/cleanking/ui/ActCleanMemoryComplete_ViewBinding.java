/*
 * Connects the views of an ActCleanMemoryComplete activity to that activity's fields and click
 * methods, and undoes the link in unbind. A constructor looks up each view by resource id under a
 * root view and writes it into a field of the target. It also attaches debounced click listeners
 * that call jiangli and jiashu on the target. unbind may run once, after construction; it clears
 * the fields and the listeners so the views no longer reach the activity.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galnelix.cleanking.R;

public class ActCleanMemoryComplete_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled first thing in unbind, so a null here means the bindings
     * were already cleared.
     */
    private ActCleanMemoryComplete target;

    /**
     * Holds the clicked view so unbind can remove its listener; the anonymous listener captures
     * the target and would otherwise keep the activity reachable from the view.
     */
    private View view7f090045;
    private View view7f09003a;

    @UiThread
    public ActCleanMemoryComplete_ViewBinding(ActCleanMemoryComplete target) {
        // Uses the decor view, the root of the activity's whole window. The content view must
        // already be set, or every required lookup below throws.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActCleanMemoryComplete_ViewBinding(final ActCleanMemoryComplete target, View source) {
        this.target = target;

        View view;
        // Each findRequiredViewAsType throws IllegalStateException if the id is absent or the view
        // has another type, quoting the given description.
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
        target.vgJiashu = Utils.findRequiredViewAsType(source, R.id.ll_jiashu, "field 'vgJiashu'", ViewGroup.class);
        target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", ImageView.class);
        target.imgjl = Utils.findRequiredViewAsType(source, R.id.bxm_jl, "field 'imgjl'", ImageView.class);
        target.word_web_view = Utils.findRequiredViewAsType(source, R.id.word_web_view, "field 'word_web_view'", WebView.class);
        // The bxm_jl view already stored in imgjl is fetched again here as a plain View, because
        // the listener needs no specific type.
        view = Utils.findRequiredView(source, R.id.bxm_jl, "method 'jiangli'");
        view7f090045 = view;
        // ButterKnife's debouncing listener shares one enabled flag across all its instances.
        // After a click it drops further clicks until the main thread re-enables the flag, so a
        // double tap calls jiangli once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.jiangli();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_jiashu, "method 'jiashu'");
        view7f09003a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // castParam throws IllegalStateException naming jiashu and its first parameter
                // when the btn_jiashu view is not a Button.
                target.jiashu(Utils.castParam(clickedView, "doClick", 0, "jiashu", 0, Button.class));
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ActCleanMemoryComplete target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTip = null;
        target.vgJiashu = null;
        target.iv = null;
        target.imgjl = null;
        target.word_web_view = null;

        // Removing the listeners drops the views' references to the target, which the anonymous
        // classes captured as a final local.
        view7f090045.setOnClickListener(null);
        view7f090045 = null;
        view7f09003a.setOnClickListener(null);
        view7f09003a = null;
    }
}
