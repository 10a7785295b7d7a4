/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/**
 * Unit conversion for chart sizes.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Converts a size in density-independent pixels to pixels of the screen.
     */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
