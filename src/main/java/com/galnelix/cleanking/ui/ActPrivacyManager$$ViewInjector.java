/*
 * Looks up ActPrivacyManager's list and two count labels by id in the given source and stores them
 * in its fields, then makes the clean button call its clear method; reset sets those three fields
 * back to null.
 */
package com.galnelix.cleanking.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnelix.cleanking.R;

public class ActPrivacyManager$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.galnelix.cleanking.ui.ActPrivacyManager target, Object source) {
        // findRequiredView fails, naming the quoted field, when the id is absent, so each of these
        // ids must exist in the layout.
        target.lv = (ListView) finder.findRequiredView(source, R.id.lv, "field 'lv'");
        target.tvMessage = (TextView) finder.findRequiredView(source, R.id.tv_message, "field 'tvMessage'");
        target.tvCall = (TextView) finder.findRequiredView(source, R.id.tv_call, "field 'tvCall'");
        finder.findRequiredView(source, R.id.btn_clean, "method 'clear'").setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View view
                    ) {
                        // The clicked view is cast to Button, so btn_clean must be a Button.
                        target.clear(
                                (Button) view
                        );
                    }
                });
    }

    public static void reset(com.galnelix.cleanking.ui.ActPrivacyManager target) {
        target.lv = null;
        target.tvMessage = null;
        target.tvCall = null;
    }
}
