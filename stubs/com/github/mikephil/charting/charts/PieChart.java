// Stand-in for MPAndroidChart's PieChart: a plain View that draws the given PieData as coloured slices with their values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Draws everything in onDraw: the legend row, then the slices, the white hole, the values and the
 * description. There is no animation and no touch handling, and unlike MPAndroidChart, no
 * translucent ring is drawn around the hole.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private PieData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.BLACK;
    private String description = "";
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;
    private boolean drawHole = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /** Values are drawn as their share of the total, in percent. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** This stand-in neither rotates nor highlights on touch, and draws no centre text. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null || data.getDataSet().getEntryCount() == 0) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * dp);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        PieDataSet set = data.getDataSet();
        float bottom = legend.isEnabled() ? drawLegend(canvas, set, dp) : getHeight();
        float sum = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += set.getEntryForIndex(i).getValue();
        }
        float radius = Math.min(getWidth(), bottom) / 2f, cx = getWidth() / 2f, cy = bottom / 2f;
        if (radius <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float gap = (float) Math.toDegrees(set.getSliceSpace() * dp / radius);
        // Slices start at the top and go clockwise.
        float angle = 270f;
        float[] sweeps = new float[set.getEntryCount()];
        for (int i = 0; i < sweeps.length; i++) {
            sweeps[i] = sum > 0 ? set.getEntryForIndex(i).getValue() / sum * 360f : 0f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2, Math.max(0f, sweeps[i] - gap), true, paint);
            angle += sweeps[i];
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius / 2, paint);
        }
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(data.getValueTextSize() * dp);
        angle = 270f;
        for (int i = 0; i < sweeps.length; i++) {
            PieEntry entry = set.getEntryForIndex(i);
            double middle = Math.toRadians(angle + sweeps[i] / 2);
            float x = cx + (float) Math.cos(middle) * radius * 0.65f;
            float y = cy + (float) Math.sin(middle) * radius * 0.65f;
            float value = usePercentValues && sum > 0 ? entry.getValue() / sum * 100f : entry.getValue();
            canvas.drawText(data.formatValue(value), x, y, paint);
            if (drawEntryLabels && !TextUtils.isEmpty(entry.getLabel())) {
                // Entry labels use the value text colour and size here. MPAndroidChart draws them
                // with a separate paint whose default colour is white.
                canvas.drawText(entry.getLabel(), x, y + paint.getTextSize(), paint);
            }
            angle += sweeps[i];
        }
        if (!TextUtils.isEmpty(description)) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(8 * dp);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 5 * dp, getHeight() - 5 * dp, paint);
        }
    }

    /** Draws one colour square and label per slice, then the data set's label, along the bottom; returns the height left for the pie. */
    private float drawLegend(Canvas canvas, PieDataSet set, float dp) {
        float form = 8 * dp, x = 5 * dp;
        float top = getHeight() - legend.getYOffset() * dp - form;
        paint.setTextSize(form);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < set.getEntryCount(); i++) {
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, top, x + form, top + form, paint);
            x += form + 3 * dp;
            String label = set.getEntryForIndex(i).getLabel();
            paint.setColor(Color.BLACK);
            if (!TextUtils.isEmpty(label)) {
                canvas.drawText(label, x, top + form, paint);
                x += paint.measureText(label) + 3 * dp;
            }
            x += legend.getXEntrySpace() * dp;
        }
        if (!TextUtils.isEmpty(set.getLabel())) {
            canvas.drawText(set.getLabel(), x, top + form, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        return top - legend.getYEntrySpace() * dp;
    }
}
