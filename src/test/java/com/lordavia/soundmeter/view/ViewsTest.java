/*
 * Renders custom views onto a Canvas subclass that records draw calls instead of painting, then
 * checks what was recorded. The progress bar is given styled attributes through a built
 * AttributeSet. It is drawn twice to show its label switching from a count to a percent. The VIP
 * text view is measured, laid out and drawn once, then its paint is checked for a LinearGradient
 * shader.
 */
package com.lordavia.soundmeter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lordavia.mi.soundmeter.R;
import com.lordavia.soundmeter.vip.VipTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /** Keeps what the view draws. */
    static class RecordingCanvas extends Canvas {
        /**
         * Texts are kept in the order the view draws them.
         */
        final List<String> texts = new ArrayList<>();
        /**
         * Each Paint is copied because the view may change one Paint between calls, which would
         * otherwise alter entries already stored.
         */
        final List<Paint> arcs = new ArrayList<>();
        /**
         * Only the last circle drawn is kept.
         */
        float circleRadius;
        int circleColor;

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circleRadius = radius;
            circleColor = paint.getColor();
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arcs.add(new Paint(paint));
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void progressBarDrawsItsStyledRingAndCountOrPercent() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circleColor, "#ff0000ff")
                .addAttribute(R.attr.radius, "50px")
                .addAttribute(R.attr.ringBgColor, "#ff00ff00")
                .addAttribute(R.attr.ringColor, "#ffff0000")
                .addAttribute(R.attr.strokeWidth, "4px")
                .build();
        LordaviaProgressBar bar = new LordaviaProgressBar(context, attrs);
        // Layout gives the view a 200x200 size before onDraw, because the drawing depends on the
        // view's bounds.
        bar.layout(0, 0, 200, 200);

        bar.setProgress(3, 10);
        RecordingCanvas canvas = new RecordingCanvas();
        bar.onDraw(canvas);
        // setProgress(3, 10) yields the count label "3/10" as the only text drawn.
        assertEquals(List.of("3/10"), canvas.texts);
        // The "50px" radius attribute comes out as 50f, and the fill color comes from circleColor.
        assertEquals(50f, canvas.circleRadius, 0f);
        assertEquals(0xff0000ff, canvas.circleColor);
        // The first arc takes ringBgColor and the second takes ringColor with the 4px stroke
        // width.
        assertEquals(0xff00ff00, canvas.arcs.get(0).getColor());
        assertEquals(0xffff0000, canvas.arcs.get(1).getColor());
        assertEquals(4f, canvas.arcs.get(1).getStrokeWidth(), 0f);

        bar.setProgress(30);
        canvas = new RecordingCanvas();
        bar.onDraw(canvas);
        // The single-argument setProgress switches the label to a percent, so 30 gives "30%".
        assertEquals(List.of("30%"), canvas.texts);
    }

    @Test
    public void vipTextDrawsWithAGradient() {
        VipTextView text = new VipTextView(context);
        text.setText("VIP");
        // MeasureSpec value 0 means UNSPECIFIED with size 0, so the text view picks its own size.
        text.measure(0, 0);
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        text.draw(new Canvas());
        // The shader is checked after draw, the point where the view has had its chance to set it.
        assertTrue(text.getPaint().getShader() instanceof LinearGradient);
    }
}
