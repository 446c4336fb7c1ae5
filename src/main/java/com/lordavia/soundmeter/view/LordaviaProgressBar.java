/*
 * Draws a circular progress indicator: a filled disc, a full background ring around it, and a
 * clockwise arc from the top sized by progress over max, with a centred label. Sizes and colours
 * come from XML attributes read once in the constructor, which then builds the paints. Both
 * setProgress overloads store the value and call postInvalidate, which may be called from any
 * thread.
 */
package com.lordavia.soundmeter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lordavia.mi.soundmeter.R;

public class LordaviaProgressBar extends View {

    private int fillColor;
    private float strokeWidth;
    private Paint progressPaint;
    private Paint textPaint;
    private int progressColor;
    private int trackColor;
    private Paint fillPaint;
    private Paint trackPaint;
    private float radius;
    private float arcRadius;
    /**
     * Denominator for both the arc sweep and the fraction label; only the two-argument setProgress
     * changes it.
     */
    private int max = 100;
    private int progress;
    private float textHeight;
    private boolean showPercent;

    public LordaviaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
        initPaints();
    }

    /**
     * 读取样式属性
     * @param context
     * @param attrs
     */
    private void readStyleAttributes(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, com.lordavia.soundmeter.R.styleable.TasksCompletedView, 0, 0);
        // Defaults are radius 80 px, stroke 10 px and white colours.
        radius = typedArray.getDimension(R.styleable.TasksCompletedView_radius, 80);
        strokeWidth = typedArray.getDimension(R.styleable.TasksCompletedView_strokeWidth, 10);

        fillColor = typedArray.getColor(R.styleable.TasksCompletedView_circleColor, Color.WHITE);
        progressColor = typedArray.getColor(R.styleable.TasksCompletedView_ringColor, Color.WHITE);
        trackColor = typedArray.getColor(R.styleable.TasksCompletedView_ringBgColor, Color.WHITE);
        typedArray.recycle();
        // Centre line of the stroke, so the ring's inner edge meets the disc's edge: with radius
        // 80 and stroke 10 this is 85, and the stroke covers 80 to 90.
        arcRadius = radius + strokeWidth / 2;
    }

    /**
     * 初始化paint
     */
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.textColorPrimary));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_large_size));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Full line height of the label font, rounded up to a whole pixel; onDraw uses a quarter
        // of it to push the baseline down near the vertical centre.
        textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        //第一步画实心园
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        //第二步画底部圆环
        RectF oval = new RectF();
        oval.left = centerX - arcRadius;
        oval.top = centerY - arcRadius;
        // Equals centerX + arcRadius, a square bounding the ring.
        oval.right = arcRadius * 2 + (centerX - arcRadius);
        oval.bottom = arcRadius * 2 + (centerY - arcRadius);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        //第三步画弧形
        if (progress > 0) {
            // Reached only when progress is above zero, so zero or negative progress shows just
            // the disc and the empty ring, with no label.
            RectF oval2 = new RectF();
            oval2.left = centerX - arcRadius;
            oval2.top = centerY - arcRadius;
            oval2.right = arcRadius * 2 + (centerX - arcRadius);
            oval2.bottom = arcRadius * 2 + (centerY - arcRadius);
            // Starts at -90 degrees, the top, and sweeps clockwise: progress 25 of max 100 gives
            // 90 degrees, a quarter ring.
            canvas.drawArc(oval2, -90, ((float) progress / max) * 360, false, progressPaint); //根据进度画圆弧
            String value = progress + "/" + max;
            if (showPercent) {
                value = progress + "%";
            }
            // Subtracting half the measured width centres the text horizontally on centerX.
            canvas.drawText(value, (centerX - textPaint.measureText(value, 0, value.length()) / 2), (centerY + textHeight / 4), textPaint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Shows progress followed by a percent sign but keeps the current max, which is 100 unless
        // the two-argument form changed it, so the arc is still scaled by that max.
        showPercent = true;
        postInvalidate();
    }

    /**
     * 显示数字格式的进度
     * @param progress
     * @param max
     */
    public void setProgress(int progress, int max) {
        this.progress = progress;
        this.max = max;
        showPercent = false;
        postInvalidate();
    }
}
