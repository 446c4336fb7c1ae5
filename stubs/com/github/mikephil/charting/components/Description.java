package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served): the chart's description text, drawn at a pixel position. */
public class Description extends ComponentBase {
    /**
     * Empty by default here, whereas MPAndroidChart starts with the text "Description Label".
     */
    private String text = "";
    private float x;
    private float y;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
