/*
 * Measures and draws chart x-axis labels line by line, splitting each label text at its line
 * breaks.
 */
package chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws each x label on its own lines, split at "\n" (the date over the time). */
public class CustomXAxisRenderer extends XAxisRenderer {
    public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer transformer) {
        super(viewPortHandler, xAxis, transformer);
    }

    @Override
    protected float labelWidth(String text, Paint paint) {
        float width = 0;
        for (String line : text.split("\n")) {
            // The maximum, not the sum, gives one line's width: for lines measuring 80 and 45 px
            // the label width is 80.
            width = Math.max(width, paint.measureText(line));
        }
        return width;
    }

    @Override
    protected void drawLabel(Canvas canvas, String text, float x, float y, Paint paint) {
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // Each line moves down one font spacing: with spacing 20 and y at 100, two lines land
            // at 100 and 120, and a label without a break draws once at y.
            canvas.drawText(lines[i], x, y + i * paint.getFontSpacing(), paint);
        }
    }
}
