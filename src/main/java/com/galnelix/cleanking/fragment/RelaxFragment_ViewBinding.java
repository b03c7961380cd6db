/*
 * Binds the relax fragment's WebView and progress bar, using the same ids as the device-info
 * binding, and nulls both fields on a single unbind. A second unbind throws IllegalStateException
 * because target is already cleared.
 */
package com.galnelix.cleanking.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnelix.cleanking.R;

public class RelaxFragment_ViewBinding implements Unbinder {
  private RelaxFragment target;

  public RelaxFragment_ViewBinding(RelaxFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RelaxFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mProgressBar = null;
  }
}
