/*
 * Draws its text with a horizontal linear gradient across the view's measured width. The gradient
 * is rebuilt on every draw and set on the paint just before normal text rendering.
 */
package com.lordavia.soundmeter.vip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class VipTextView extends AppCompatTextView {
    private static final int[] colors = new int[]{0xfff28412, 0xffffc700, 0xfff38a18};

    public VipTextView(Context context) {
        super(context);
    }

    public VipTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // The gradient spans x=0 to the measured width, and null positions spread the colors
        // evenly. REPEAT tiles it beyond that range.
        Shader shader = new LinearGradient(0, 0, getMeasuredWidth(), 0, colors, null, Shader.TileMode.REPEAT);
        paint.setShader(shader);
        super.onDraw(canvas);
    }
}
