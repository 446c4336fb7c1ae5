package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Stand-in for MPAndroidChart (not served): maps values to pixels of the content area. */
public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xMax = 1;
    private float yMin;
    private float yMax = 1;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public void setRanges(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float pixelX(float x) {
        RectF content = viewPortHandler.getContentRect();
        // A plain linear map with none of the zoom or drag matrices that MPAndroidChart applies.
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    public float pixelY(float y) {
        RectF content = viewPortHandler.getContentRect();
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }
}
