/*
 * Layout manager that swaps in a slower LinearSmoothScroller for smooth scrolls; plain scrolls are
 * untouched.
 */
package com.galnelix.cleanking.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * LinearLayoutManager whose smoothScrollToPosition runs at a quarter of the default speed.
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    /**
     * The default scroller takes 25 ms per inch.
     */
    private static final float MILLISECONDS_PER_INCH = 100f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The scroller takes this as milliseconds per pixel: on a 400 dpi screen, 100 /
                // 400 gives 0.25 ms per pixel, so 1000 pixels take 250 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        // The target is set before the start so the scroller knows where to stop.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
