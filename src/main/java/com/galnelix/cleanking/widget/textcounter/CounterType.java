package com.galnelix.cleanking.widget.textcounter;

/**
 * How CounterView writes its value.
 */
public enum CounterType {
    /**
     * Whole numbers: 42.7 shows "42".
     */
    NUMBER {
        @Override
        public String format(float value) {
            return String.valueOf((int) value);
        }
    };

    public abstract String format(float value);
}
