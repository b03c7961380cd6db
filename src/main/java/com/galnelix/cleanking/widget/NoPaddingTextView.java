/*
 * A TextView that, while its flag is set, draws its text shifted up by the gap between the font's
 * top and ascent metrics, trimming the space above the glyphs. The metrics are read from the paint
 * on the first draw and reused for every later draw.
 */
package com.galnelix.cleanking.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoPaddingTextView extends TextView{

    public NoPaddingTextView(Context context) {
        super(context);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    Paint.FontMetricsInt fontMetrics;
    private boolean adjustTopForAscent = true;

    @Override
    protected void onDraw(Canvas canvas) {
        if(adjustTopForAscent){
            if(fontMetrics == null){
                fontMetrics =  new Paint.FontMetricsInt();
                // Metrics are fetched once and kept, so later draws use the paint's state from the
                // first draw; with top -30 and ascent -28 the canvas moves by -2, i.e. 2 px up.
                getPaint().getFontMetricsInt(fontMetrics);
            }

            // shift the text up by the gap between the font's top and its ascent
            canvas.translate(0,fontMetrics.top - fontMetrics.ascent );
        }

        super.onDraw(canvas);
    }

}
