/*
 * Binds FragSoftManagerUninstallApp's list, uninstall button and loading container from a view
 * source, and wires the button to onUninstallAllClicked; reset clears those three fields.
 * findRequiredView takes a description string that names the field or method in its error when the
 * id is absent.
 */
package com.galnelix.cleanking.ui.softmanage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;

public class FragSoftManagerUninstallApp$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final FragSoftManagerUninstallApp target, Object source) {
        target.lv = (RecyclerView) finder.findRequiredView(source, R.id.lv, "field 'lv'");
        View view = finder.findRequiredView(source, R.id.btn_uninstall, "field 'btnUninstall' and method 'onUninstallAllClicked'");
        target.btnUninstall = (TextView) view;
        // DebouncingOnClickListener drops clicks that arrive close together, so a quick double tap
        // starts one uninstall flow.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUninstallAllClicked();
            }
        });
        target.loadingView = (ViewGroup) finder.findRequiredView(source, R.id.fl_loading, "field 'loadingView'");
    }

    /**
     * Nulls the bound views so the fragment keeps no references to a discarded view hierarchy.
     */
    public static void reset(FragSoftManagerUninstallApp target) {
        target.lv = null;
        target.btnUninstall = null;
        target.loadingView = null;
    }
}
