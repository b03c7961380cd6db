/*
 * Binds ActSoftManager's annotated views: each view is fetched as required by id, cast and stored
 * in the target's field. The back, search and clear buttons get debounced click listeners that
 * call back, search and clearSearch on the target. reset clears the fields but leaves the
 * listeners attached.
 */
package com.galnelix.cleanking.ui.softmanage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;

public class ActSoftManager$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActSoftManager target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_search, "field 'editSearch'");
    target.editSearch = (EditText) view;
    view = finder.findRequiredView(source, R.id.tv_nav_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_search_clear, "field 'btnSearchClear' and method 'clearSearch'");
    target.btnSearchClear = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clearSearch();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_search, "field 'searchBg'");
    target.searchBg = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.btn_nav_search, "field 'btnSearch' and method 'search'");
    target.btnSearch = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // search receives the clicked view so that it can hide that button itself.
          target.search(p0);
        }
      });
    // The back button is not kept in a field; only its click handler is attached.
    view = finder.findRequiredView(source, R.id.btn_nav_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
    // The three tab views are collected in the order tab 1, 2, 3, so tabs[i] lines up with TabHost
    // index i in ActSoftManager.
    target.tabs = ButterKnife.Finder.arrayOf(
        view = finder.findRequiredView(source, R.id.btn_tab_1, "tabs"), 
        view = finder.findRequiredView(source, R.id.btn_tab_2, "tabs"), 
        view = finder.findRequiredView(source, R.id.btn_tab_3, "tabs")
    );
  }

  public static void reset(ActSoftManager target) {
    target.editSearch = null;
    target.tvTitle = null;
    target.btnSearchClear = null;
    target.searchBg = null;
    target.btnSearch = null;
    target.tabs = null;
  }
}
