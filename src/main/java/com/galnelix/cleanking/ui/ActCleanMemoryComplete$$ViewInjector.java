/*
 * Binds five views of ActCleanMemoryComplete by id and wires two click handlers: the bxm_jl image
 * calls jiangli, and btn_jiashu calls jiashu with the clicked view cast to Button. reset sets the
 * five fields back to null but leaves the listeners on the views.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;

public class ActCleanMemoryComplete$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final ActCleanMemoryComplete target, Object source) {
    target.tvTip = ((TextView)finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'"));
    target.vgJiashu = ((ViewGroup)finder.findRequiredView(source, R.id.ll_jiashu, "field 'vgJiashu'"));
    target.iv = ((ImageView)finder.findRequiredView(source, R.id.iv, "field 'iv'"));
    // A single lookup supplies both the field and the click target. DebouncingOnClickListener
    // drops repeated clicks that arrive in quick succession.
    View view = finder.findRequiredView(source, R.id.bxm_jl, "field 'imgjl' and method 'jiangli'");
    target.imgjl = ((ImageView)view);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.jiangli();
      }
    });
    target.word_web_view = ((WebView)finder.findRequiredView(source, R.id.word_web_view, "field 'word_web_view'"));
    // No field is kept for this button, so it reaches jiashu only as the clicked view, which is
    // why it is cast.
    finder.findRequiredView(source, R.id.btn_jiashu, "method 'jiashu'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.jiashu((Button)clicked);
      }
    });
  }
  
  public static void reset(ActCleanMemoryComplete target) {
    target.tvTip = null;
    target.vgJiashu = null;
    target.iv = null;
    target.imgjl = null;
    target.word_web_view = null;
  }
}
