package com.galnelix.cleanking.widget.textcounter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that counts from the start value to the end value by increment, one step every
 * STEP_DELAY ms, after start().
 */
public class CounterView extends TextView {

    private static final long STEP_DELAY = 10;

    private CounterType counterType = CounterType.NUMBER;
    private float startValue;
    private float endValue;
    private float increment = 1;
    private float currentValue;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Counts down when the end is below the start; a step of 0 or less jumps to the end.
            if (increment <= 0) {
                currentValue = endValue;
            } else if (endValue >= startValue) {
                currentValue = Math.min(currentValue + increment, endValue);
            } else {
                currentValue = Math.max(currentValue - increment, endValue);
            }
            setText(counterType.format(currentValue));
            if (currentValue != endValue) {
                postDelayed(this, STEP_DELAY);
            }
        }
    };

    public CounterView(Context context) {
        super(context);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCounterType(CounterType counterType) {
        this.counterType = counterType;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setIncrement(float increment) {
        this.increment = increment;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    /**
     * Restarts the count from the start value; a count already running is dropped.
     */
    public void start() {
        removeCallbacks(step);
        currentValue = startValue;
        setText(counterType.format(currentValue));
        post(step);
    }
}
