/*
 * Wires ActFileManager's title text, file list and clean button. inject looks up each required
 * view by id and stores the two views in the activity's fields. It sends button clicks to clean,
 * with the clicked view cast to Button. reset nulls only the two fields and leaves the click
 * listener on the button.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;

public class ActFileManager$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galnelix.cleanking.ui.ActFileManager target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_nav_title, "field 'tvNavTitle'");
    target.tvNavTitle = (TextView) view;

    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = (ListView) view;

    view = finder.findRequiredView(source, R.id.btn_clean, "method 'clean'");
    // The debouncing listener filters out rapid repeated clicks before it calls doClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.clean(
            (Button) clicked
          );
        }
      });
  }

  public static void reset(com.galnelix.cleanking.ui.ActFileManager target) {
    target.tvNavTitle = null;
    target.lv = null;
  }
}
