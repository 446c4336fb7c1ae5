package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Stand-in for MPAndroidChart (not served): an axis, with how many labels it shows and their formatter. */
public abstract class AxisBase extends ComponentBase {
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;

    /** The labels are spread evenly over the axis; force is not needed by this stand-in. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * Stays null until set in this stub, whereas MPAndroidChart hands back a default formatter.
     */
    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
