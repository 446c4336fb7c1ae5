package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Stand-in for MPAndroidChart (not served): the chart's size and the area inside its margins where the data is drawn. */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();
    private float chartWidth;

    /**
     * MPAndroidChart's version takes only the width and height and sets its margins separately.
     */
    public void setChartDimens(float width, float height, float left, float top, float right, float bottom) {
        chartWidth = width;
        contentRect.set(left, top, width - right, height - bottom);
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public float getChartWidth() {
        return chartWidth;
    }
}
