package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart (not served): draws the x axis' labels under the content area,
 * spread evenly from the first to the last x value (at least those two).
 */
public class XAxisRenderer {
    protected final ViewPortHandler viewPortHandler;
    protected final XAxis xAxis;
    protected final Transformer transformer;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer transformer) {
        this.viewPortHandler = viewPortHandler;
        this.xAxis = xAxis;
        this.transformer = transformer;
    }

    public void renderAxisLabels(Canvas canvas) {
        IAxisValueFormatter formatter = xAxis.getValueFormatter();
        if (!xAxis.isEnabled() || formatter == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(xAxis.getTextSizePx());
        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        // The count is only raised to two here, never capped, whereas MPAndroidChart's
        // setLabelCount clamps it to between 2 and 25.
        int count = Math.max(xAxis.getLabelCount(), 2);
        float min = transformer.getXMin();
        float max = transformer.getXMax();
        float y = viewPortHandler.getContentRect().bottom + paint.getFontSpacing();
        for (int i = 0; i < count; i++) {
            float value = i == count - 1 ? max : min + i * (max - min) / (count - 1);
            String text = formatter.getFormattedValue(value, xAxis);
            float x = transformer.pixelX(value);
            if (xAxis.isAvoidFirstLastClipping() && (i == 0 || i == count - 1)) {
                float half = labelWidth(text, paint) / 2;
                x = Math.max(half, Math.min(x, viewPortHandler.getChartWidth() - half));
            }
            drawLabel(canvas, text, x, y, paint);
        }
    }

    protected float labelWidth(String text, Paint paint) {
        return paint.measureText(text);
    }

    /** Draws one label centred on x, its baseline at y. */
    protected void drawLabel(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }
}
