/*
 * Button that pairs each change of its enabled state with a matching opacity.
 */
package com.galnelix.cleanking.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that shows its disabled state by fading, whatever its background.
 */
public class MyButton extends Button {

    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha fades the whole view, text and background alike: full opacity when enabled, half
        // when disabled.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
