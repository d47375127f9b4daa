// Stand-in for MPAndroidChart's DataSet: a labelled list of entries with the look of their values.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private final String label;
    private int color = Color.DKGRAY;
    private boolean drawValues = true;
    private IValueFormatter valueFormatter;
    private float valueTextSize = 9f;
    private int valueTextColor = Color.BLACK;
    private int highLightColor = Color.YELLOW;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public String getLabel() {
        return label;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T e : entries) {
            min = Math.min(min, e.getX());
        }
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T e : entries) {
            max = Math.max(max, e.getX());
        }
        return max;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : entries) {
            max = Math.max(max, e.getY());
        }
        return max;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The formatter set, or one giving whole numbers when none was set. */
    public IValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            // MPAndroidChart falls back to a shared default formatter with one decimal; this stub
            // gives whole numbers and keeps the formatter it creates.
            valueFormatter = new DefaultValueFormatter(0);
        }
        return valueFormatter;
    }

    /** Text size in dp. */
    public void setValueTextSize(float size) {
        // Kept as given in dp, unlike MPAndroidChart, which converts the size to pixels when it is
        // set.
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /** Kept only: the stand-in chart does not highlight. */
    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }
}
