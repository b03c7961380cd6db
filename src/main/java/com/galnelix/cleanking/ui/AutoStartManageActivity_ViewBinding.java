/*
 * Binds the auto-start management screen's sliding tab strip and view pager to its activity
 * fields, and clears them on unbind, which may run only once.
 */
package com.galnelix.cleanking.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.views.SlidingTab;

public class AutoStartManageActivity_ViewBinding implements Unbinder {
  private AutoStartManageActivity target;

  public AutoStartManageActivity_ViewBinding(AutoStartManageActivity target) {
    // Lookups start from the decor view, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public AutoStartManageActivity_ViewBinding(AutoStartManageActivity target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", SlidingTab.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pagerFragmentTask, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    AutoStartManageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.pager = null;
  }
}
