// Stand-in for MPAndroidChart's LineDataSet: points joined by a line, with circles at the points.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    private Mode mode = Mode.LINEAR;
    private float lineWidth = 1f;
    private int circleColor = Color.DKGRAY;
    private float circleRadius = 4f;
    private float circleHoleRadius = 2f;
    private int circleHoleColor = Color.WHITE;
    private boolean drawFilled;
    private int fillColor = Color.DKGRAY;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /** Line width in dp. */
    public void setLineWidth(float width) {
        // Stored as given, unlike MPAndroidChart, which limits the width to at most 10 and
        // converts it from dp to pixels.
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    /** Circle radius in dp. */
    public void setCircleRadius(float radius) {
        // Stored as given; MPAndroidChart converts it to pixels and ignores radii below 1.
        this.circleRadius = radius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    /** Radius in dp of the hole inside each circle. */
    public void setCircleHoleRadius(float radius) {
        this.circleHoleRadius = radius;
    }

    public float getCircleHoleRadius() {
        return circleHoleRadius;
    }

    public void setCircleColorHole(int color) {
        this.circleHoleColor = color;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }
}
