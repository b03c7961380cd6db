/*
 * Binds the one list view of an ActCleanMemoryWhiteList activity into its lv field, and clears
 * that field in unbind. The constructor must run after the layout exists, since a missing or
 * mistyped view makes the lookup throw. A second unbind call throws IllegalStateException.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnelix.cleanking.R;

public class ActCleanMemoryWhiteList_ViewBinding implements Unbinder {
    private ActCleanMemoryWhiteList target;

    @UiThread
    public ActCleanMemoryWhiteList_ViewBinding(ActCleanMemoryWhiteList target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActCleanMemoryWhiteList_ViewBinding(ActCleanMemoryWhiteList target, View source) {
        this.target = target;

        target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActCleanMemoryWhiteList target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lv = null;
    }
}
