// Stand-in for MPAndroidChart's BarEntry: one bar (x, height); it is also a plain Entry.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
