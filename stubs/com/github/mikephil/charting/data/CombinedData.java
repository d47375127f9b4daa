// Stand-in for MPAndroidChart's CombinedData: line and bar data shown in one chart; its x range
// comes from the entries of both.
package com.github.mikephil.charting.data;

public class CombinedData extends ChartData<DataSet<? extends Entry>> {

    private LineData lineData;
    private BarData barData;

    public void setData(LineData data) {
        this.lineData = data;
        rebuild();
    }

    public void setData(BarData data) {
        this.barData = data;
        rebuild();
    }

    public LineData getLineData() {
        return lineData;
    }

    public BarData getBarData() {
        return barData;
    }

    private void rebuild() {
        clear();
        if (lineData != null) {
            for (LineDataSet set : lineData.getDataSets()) {
                add(set);
            }
        }
        if (barData != null) {
            for (BarDataSet set : barData.getDataSets()) {
                add(set);
            }
        }
    }
}
