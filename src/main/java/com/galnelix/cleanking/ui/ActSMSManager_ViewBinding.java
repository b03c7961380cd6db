/*
 * Binds an ActSMSManager activity's pager, tab layout, counter, suffix and title views into its
 * fields, with no click handling. Every lookup throws if the view is missing or of another type.
 * unbind clears the five fields and throws on a repeated call.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import android.support.design.widget.TabLayout;
import com.galnelix.cleanking.R;

public class ActSMSManager_ViewBinding implements Unbinder {
    private ActSMSManager target;

    @UiThread
    public ActSMSManager_ViewBinding(ActSMSManager target) {
        // Searches the activity's decor view, so the layout must be set before this binding is
        // created.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActSMSManager_ViewBinding(ActSMSManager target, View source) {
        this.target = target;

        // The ViewPager here comes from the support library, not androidx, so the layout's pager
        // must be that class for the cast check to pass.
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        // Throws unless tablayout is a design-library TabLayout.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLayout'", TabLayout.class);
        target.textCounter = Utils.findRequiredViewAsType(source, R.id.textCounter, "field 'textCounter'", TextView.class);
        target.tvSuffix = Utils.findRequiredViewAsType(source, R.id.tv_suffix, "field 'tvSuffix'", TextView.class);
        // The view with id tv_nav_title is stored in the field tvTitle; the field name and the id
        // differ.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_nav_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActSMSManager target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first means a second unbind fails at the check above.
        this.target = null;

        target.pager = null;
        target.tabLayout = null;
        target.textCounter = null;
        target.tvSuffix = null;
        target.tvTitle = null;
    }
}
