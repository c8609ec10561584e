// Stand-in for MPAndroidChart 2.x ColorTemplate: a palette of soft bar colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {

    public static final int[] LIBERTY_COLORS = {
            Color.rgb(205, 230, 225), Color.rgb(150, 200, 195), Color.rgb(120, 180, 190),
            Color.rgb(90, 150, 170), Color.rgb(60, 120, 140)
    };

    private ColorTemplate() {
    }
}
