/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/**
 * Formats the value that the chart writes beside a point.
 */
public interface ValueFormatter {
    /**
     * Returns the text for the value of the given entry.
     */
    String getFormattedValue(float value, Entry entry);
}
