/*
 * Looks up the container FrameLayout in source through ButterKnife's Finder and stores it in
 * MainActivity.container; reset clears that field back to null.
 */
package com.galnelix.cleanking.ui;

import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.galnelix.cleanking.R;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    target.container = (FrameLayout) finder.findRequiredView(source, R.id.container, "field 'container'");
  }

  public static void reset(MainActivity target) {
    target.container = null;
  }
}
