// Stand-in for MPAndroidChart's ChartData: the data sets shown by one chart and the x range of
// their entries.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Read-only view, unlike MPAndroidChart, which returns its own mutable list.
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<T> dataSets = new ArrayList<T>();

    protected void add(T dataSet) {
        dataSets.add(dataSet);
    }

    protected void clear() {
        dataSets.clear();
    }

    public List<T> getDataSets() {
        return Collections.unmodifiableList(dataSets);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntries().size();
        }
        return count;
    }

    /** Smallest x of all entries; 0 when there are none. */
    public float getXMin() {
        if (getEntryCount() == 0) {
            return 0f;
        }
        float min = Float.MAX_VALUE;
        for (T set : dataSets) {
            if (!set.getEntries().isEmpty()) {
                min = Math.min(min, set.getXMin());
            }
        }
        return min;
    }

    /** Largest x of all entries; 0 when there are none. */
    public float getXMax() {
        if (getEntryCount() == 0) {
            return 0f;
        }
        float max = -Float.MAX_VALUE;
        for (T set : dataSets) {
            if (!set.getEntries().isEmpty()) {
                max = Math.max(max, set.getXMax());
            }
        }
        return max;
    }
}
