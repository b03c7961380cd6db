/*
 * Binds the software-management fragment's list, top text, progress indicator and its caption,
 * with no click handling, and nulls all four on the one permitted unbind call.
 */
package com.galnelix.cleanking.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnelix.cleanking.R;

public class SoftwareManageFragment_ViewBinding implements Unbinder {
  private SoftwareManageFragment target;

  public SoftwareManageFragment_ViewBinding(SoftwareManageFragment target, View source) {
    this.target = target;

    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.topText = Utils.findRequiredViewAsType(source, R.id.topText, "field 'topText'", TextView.class);
    // The progress view is fetched without a type check, so whatever view carries this id is
    // accepted and stored as a plain View.
    target.mProgressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBarText = Utils.findRequiredViewAsType(source, R.id.progressBarText, "field 'mProgressBarText'", TextView.class);
  }

  @Override
  public void unbind() {
    SoftwareManageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.topText = null;
    target.mProgressBar = null;
    target.mProgressBarText = null;
  }
}
