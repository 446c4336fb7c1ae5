package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;

/** Stand-in for MPAndroidChart (not served): a part of the chart that can be hidden, with its text size and colour. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Sets the text size in dp. */
    public void setTextSize(float size) {
        // No clamping here, whereas MPAndroidChart keeps the size between 6 and 24 dp.
        textSize = size;
    }

    public float getTextSizePx() {
        return textSize * Resources.getSystem().getDisplayMetrics().density;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
