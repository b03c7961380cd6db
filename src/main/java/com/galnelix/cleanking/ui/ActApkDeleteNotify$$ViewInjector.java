/*
 * Binds the views and click handlers of the APK delete confirmation screen to an
 * ActApkDeleteNotify instance. inject() looks up each id in source through the ButterKnife finder,
 * stores the title and content container in the target's fields, and routes clicks on the root,
 * cancel and OK views to rootClicked(), cancel() and ok(). reset() only clears the two view
 * fields.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;

public class ActApkDeleteNotify$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActApkDeleteNotify target, Object source) {
    // findRequiredView fails with an error naming this description when the id is missing from
    // source, so the layout must contain every id used here.
    target.tvTitle = (TextView) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.llContent = (ViewGroup) finder.findRequiredView(source, R.id.ll_content, "field 'llContent'");
    View view;
    view = finder.findRequiredView(source, R.id.root, "method 'rootClicked'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.rootClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'cancel'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.cancel();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_ok, "method 'ok'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.ok();
        }
      });
  }

  public static void reset(ActApkDeleteNotify target) {
    target.tvTitle = null;
    target.llContent = null;
  }
}
