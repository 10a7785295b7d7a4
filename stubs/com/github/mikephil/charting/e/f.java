/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.e;

import com.github.mikephil.charting.d.h;

/**
 * Formats the value that the chart writes beside a point.
 */
public interface f {
    /**
     * Returns the text for the value of the given entry.
     */
    String a(float value, h entry);
}
