// Stand-in for MPAndroidChart 2.x XAxis: keeps the label settings it is given.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition { TOP, BOTTOM }

    /**
     * These settings have no getters, unlike MPAndroidChart's XAxis.
     */
    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawGridLines = true;
    private int labelsToSkip;
    private float labelRotationAngle;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }
}
