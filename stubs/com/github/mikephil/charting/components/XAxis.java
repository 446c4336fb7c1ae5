package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served): the x axis, its labels drawn under the chart. */
public class XAxis extends AxisBase {
    /**
     * Only BOTTOM here, whereas MPAndroidChart also has TOP, which is its default.
     */
    public enum XAxisPosition { BOTTOM }

    private boolean avoidFirstLastClipping;

    /** Bottom is the only position, and the one the labels are drawn at. */
    public void setPosition(XAxisPosition position) {
    }

    /** Keeps the first and the last label inside the chart instead of centred on their point. */
    public void setAvoidFirstLastClipping(boolean avoidFirstLastClipping) {
        this.avoidFirstLastClipping = avoidFirstLastClipping;
    }

    public boolean isAvoidFirstLastClipping() {
        return avoidFirstLastClipping;
    }
}
