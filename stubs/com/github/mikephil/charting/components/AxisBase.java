// Stand-in for MPAndroidChart's AxisBase: the settings the stand-in chart reads to draw an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private boolean customMinimum;
    private boolean customMaximum;
    private float axisMinimum;
    private float axisMaximum;
    /**
     * The stub chart always steps x labels by this value. In MPAndroidChart granularity only
     * applies once enabled, which setGranularity does.
     */
    private float granularity = 1f;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setAxisMinimum(float min) {
        this.customMinimum = true;
        this.axisMinimum = min;
    }

    public boolean hasAxisMinimum() {
        return customMinimum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMaximum(float max) {
        this.customMaximum = true;
        this.axisMaximum = max;
    }

    public boolean hasAxisMaximum() {
        return customMaximum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The formatter set, or a plain number formatter when none was set. */
    public IAxisValueFormatter getValueFormatter() {
        // MPAndroidChart's default formatter rounds to a number of decimals taken from the axis
        // range. The stub prints whole values as integers and others through Float.toString.
        if (valueFormatter == null) {
            valueFormatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    if (value == Math.round(value)) {
                        return Integer.toString(Math.round(value));
                    }
                    return Float.toString(value);
                }
            };
        }
        return valueFormatter;
    }
}
