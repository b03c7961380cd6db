/*
 * Binds the views and click handlers of the folder-deletion confirmation screen to an
 * ActApkUninstallNotify instance. inject() resolves each required id in source through the
 * ButterKnife finder and fills the title and content fields. It then sends clicks on the root,
 * cancel and OK views to rootClicked(), cancel() and ok(). reset() sets the two view fields back
 * to null.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;

public class ActApkUninstallNotify$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActApkUninstallNotify target, Object source) {
    target.tvTitle = (TextView) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.llContent = (ViewGroup) finder.findRequiredView(source, R.id.ll_content, "field 'llContent'");
    View view;
    // Each listener is a ButterKnife DebouncingOnClickListener, which drops a click that arrives
    // before the previous click has been handled.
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

  public static void reset(ActApkUninstallNotify target) {
    target.tvTitle = null;
    target.llContent = null;
  }
}
