/*
 * Binds the auto-start fragment's list, bottom bar, disable button and top text from an inflated
 * view through ButterKnife, and routes clicks on the disable button to the fragment's
 * onClickDisable. The constructor fills the fragment's fields and keeps its own reference to the
 * clicked view. Call unbind once afterwards: it nulls those fields and detaches the listener.
 */
package com.galnelix.cleanking.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galnelix.cleanking.R;

public class AutoStartFragment_ViewBinding implements Unbinder {
  private AutoStartFragment target;

  private View disableButtonView;

  public AutoStartFragment_ViewBinding(final AutoStartFragment target, View source) {
    this.target = target;

    View view;
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.bottom_lin = Utils.findRequiredViewAsType(source, R.id.bottom_lin, "field 'bottom_lin'", LinearLayout.class);
    target.disableButton = Utils.findRequiredViewAsType(source, R.id.disable_button, "field 'disableButton'", Button.class);
    target.topText = Utils.findRequiredViewAsType(source, R.id.topText, "field 'topText'", TextView.class);
    // The disable button is looked up a second time for the click handler and held in a field of
    // this binder, so unbind can still reach it after target.disableButton has been cleared.
    view = Utils.findRequiredView(source, R.id.disable_button, "method 'onClickDisable'");
    disableButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDisable();
      }
    });
  }

  @Override
  public void unbind() {
    AutoStartFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.bottom_lin = null;
    target.disableButton = null;
    target.topText = null;

    disableButtonView.setOnClickListener(null);
    disableButtonView = null;
  }
}
