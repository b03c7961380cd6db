/*
 * Binds the two views ActSoftTransfer declares with @InjectView by id, failing if either is
 * missing from the source; reset sets both fields back to null so the activity keeps no view
 * references.
 */
package com.galnelix.cleanking.ui.softmanage;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.galnelix.cleanking.R;

public class ActSoftTransfer$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ActSoftTransfer target, Object source) {
        target.lv = (RecyclerView) finder.findRequiredView(source, R.id.lv, "field 'lv'");
        target.loadingView = (ViewGroup) finder.findRequiredView(source, R.id.fl_loading, "field 'loadingView'");
    }

    public static void reset(ActSoftTransfer target) {
        target.lv = null;
        target.loadingView = null;
    }
}
