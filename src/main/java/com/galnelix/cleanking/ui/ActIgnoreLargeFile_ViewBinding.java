/*
 * Binds an ActIgnoreLargeFile activity's lv field to the RecyclerView with that id, and nulls it
 * in unbind. The lookup throws if the view is missing or of another type, and unbind throws if the
 * bindings were already cleared.
 */
package com.galnelix.cleanking.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnelix.cleanking.R;

public class ActIgnoreLargeFile_ViewBinding implements Unbinder {
    private ActIgnoreLargeFile target;

    @UiThread
    public ActIgnoreLargeFile_ViewBinding(ActIgnoreLargeFile target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActIgnoreLargeFile_ViewBinding(ActIgnoreLargeFile target, View source) {
        this.target = target;

        target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActIgnoreLargeFile target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lv = null;
    }
}
