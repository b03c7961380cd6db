/*
 * Binds the title text and list of an ActFileManager activity, and sends debounced clicks on
 * btn_clean to clean with the view cast to Button. unbind clears both fields, then removes the
 * listener it kept, and it throws on a second call.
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

public class ActFileManager_ViewBinding implements Unbinder {
    private ActFileManager target;

    private View view7f090036;

    @UiThread
    public ActFileManager_ViewBinding(ActFileManager target) {
        // The one-argument form searches the activity's decor view, so setContentView must come
        // first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActFileManager_ViewBinding(final ActFileManager target, View source) {
        this.target = target;

        View view;
        target.tvNavTitle = Utils.findRequiredViewAsType(source, R.id.tv_nav_title, "field 'tvNavTitle'", TextView.class);
        target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
        view = Utils.findRequiredView(source, R.id.btn_clean, "method 'clean'");
        view7f090036 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // If the btn_clean view is not a Button, castParam throws IllegalStateException
                // that names the clean method and its first parameter.
                target.clean(Utils.castParam(clickedView, "doClick", 0, "clean", 0, Button.class));
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ActFileManager target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvNavTitle = null;
        target.lv = null;

        view7f090036.setOnClickListener(null);
        view7f090036 = null;
    }
}
