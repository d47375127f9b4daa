// Stand-in for MPAndroidChart's BarData: the bar data sets of a chart and the bars' width in x units.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public void addDataSet(BarDataSet dataSet) {
        add(dataSet);
    }

    public void setBarWidth(float width) {
        this.barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
