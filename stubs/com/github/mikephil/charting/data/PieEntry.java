// Stand-in for MPAndroidChart's PieEntry: one slice value with its label.
package com.github.mikephil.charting.data;

public class PieEntry {
    private final float value;
    private final String label;

    /** data is the caller's own tag for the entry; the chart does not read it. */
    public PieEntry(float value, String label, Object data) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
