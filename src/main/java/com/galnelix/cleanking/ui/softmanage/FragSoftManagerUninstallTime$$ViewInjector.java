/*
 * Binds three view fields of FragSoftManagerUninstallTime from a source through ButterKnife's
 * Finder and routes debounced clicks on the uninstall button to onUninstallAllClicked; reset sets
 * the same three fields back to null.
 */
package com.galnelix.cleanking.ui.softmanage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;

public class FragSoftManagerUninstallTime$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final FragSoftManagerUninstallTime target, Object source) {
		target.lv = (RecyclerView) finder.findRequiredView(source, R.id.lv, "field 'lv'");
		View view;
		// The description string is what findRequiredView reports when the id is absent from the
		// layout, naming both the field and the click method.
		view = finder.findRequiredView(source, R.id.btn_uninstall, "field 'btnUninstall' and method 'onUninstallAllClicked'");
		target.btnUninstall = (TextView) view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onUninstallAllClicked();
			}
		});
		target.loadingView = (ViewGroup) finder.findRequiredView(source, R.id.fl_loading, "field 'loadingView'");
	}

	public static void reset(FragSoftManagerUninstallTime target) {
		target.lv = null;
		target.btnUninstall = null;
		target.loadingView = null;
	}
}
