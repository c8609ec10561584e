// Stand-in for MPAndroidChart 2.x BarDataSet: a labelled list of bars with their colours and spacing.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private final String label;
    /**
     * Null until set, whereas MPAndroidChart starts with a default colour.
     */
    private int[] colors;
    private float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }
}
