// Stand-in for MPAndroidChart 2.x BarDataSet: a labelled list of bars with their colours and spacing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private final String label;
    private int[] colors = new int[0];
    private float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<BarEntry>() : yVals;
        this.label = label;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int[] colors) {
        this.colors = colors == null ? new int[0] : colors.clone();
    }

    public int[] getColors() {
        return colors.clone();
    }

    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    public float getBarSpacePercent() {
        return barSpacePercent;
    }
}
