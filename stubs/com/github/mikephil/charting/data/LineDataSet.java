package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** Stand-in for MPAndroidChart (not served): one line's points, colours and drawing mode (the label names it in a legend, not drawn here). */
public class LineDataSet {
    /**
     * MPAndroidChart also has LINEAR (its default), STEPPED and HORIZONTAL_BEZIER, while here a
     * null mode draws straight lines.
     */
    public enum Mode { CUBIC_BEZIER }

    private final List<Entry> entries;
    private Mode mode;
    private int lineColor = Color.BLUE;
    private int circleColor = Color.BLUE;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /** CUBIC_BEZIER draws a smooth curve through the points; without a mode they are joined straight. */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /** Sets the line's colour. */
    public void setColor(int color) {
        lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    /** Sets the colour of the points' circles. */
    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }
}
