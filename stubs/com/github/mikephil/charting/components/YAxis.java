package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served): a y axis (this stand-in draws no y labels). */
public class YAxis extends AxisBase {
    /**
     * MPAndroidChart also has RIGHT.
     */
    public enum AxisDependency { LEFT }
}
