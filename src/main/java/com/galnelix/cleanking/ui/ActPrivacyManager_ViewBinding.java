/*
 * Binds the list and the message and call text views of an ActPrivacyManager activity. It routes
 * debounced clicks on btn_clean to clear, passing the view as a Button. The listener view is kept
 * in a field so unbind can detach it after nulling the target's fields. unbind runs at most once.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galnelix.cleanking.R;

public class ActPrivacyManager_ViewBinding implements Unbinder {
    private ActPrivacyManager target;

    private View view7f090036;

    @UiThread
    public ActPrivacyManager_ViewBinding(ActPrivacyManager target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActPrivacyManager_ViewBinding(final ActPrivacyManager target, View source) {
        this.target = target;

        View view;
        target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
        target.tvCall = Utils.findRequiredViewAsType(source, R.id.tv_call, "field 'tvCall'", TextView.class);
        // The description string becomes part of the exception text if btn_clean is missing from
        // the layout.
        view = Utils.findRequiredView(source, R.id.btn_clean, "method 'clear'");
        view7f090036 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // castParam throws if btn_clean is not a Button, so the layout must use a Button
                // for this id.
                target.clear(Utils.castParam(clickedView, "doClick", 0, "clear", 0, Button.class));
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ActPrivacyManager target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a repeated unbind throw instead of operating on nulled
        // fields.
        this.target = null;

        target.lv = null;
        target.tvMessage = null;
        target.tvCall = null;

        view7f090036.setOnClickListener(null);
        view7f090036 = null;
    }
}
