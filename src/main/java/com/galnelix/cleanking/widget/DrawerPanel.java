/*
 * FrameLayout whose open or closed state is its visibility alone.
 */
package com.galnelix.cleanking.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Panel that is open while visible; hide() closes it.
 */
public class DrawerPanel extends FrameLayout {

    public DrawerPanel(Context context) {
        super(context);
    }

    public DrawerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * INVISIBLE counts as hidden too, not only GONE.
     */
    public boolean isHidden() {
        return getVisibility() != VISIBLE;
    }

    public void hide() {
        // GONE also frees the space the panel took in layout.
        setVisibility(GONE);
    }
}
