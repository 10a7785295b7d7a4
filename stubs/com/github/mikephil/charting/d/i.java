/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.d;

import java.util.List;

/**
 * What a line chart shows: the x labels and one line whose points sit at their indexes.
 */
public final class i {
    public final List<String> xValues;
    public final j dataSet;
    /** Formats the values written beside the points; null: the plain number. */
    public com.github.mikephil.charting.e.f formatter;

    public i(List<String> xValues, j dataSet) {
        this.xValues = xValues;
        this.dataSet = dataSet;
    }

    /**
     * Sets the formatter of the values written beside the points.
     */
    public void a(com.github.mikephil.charting.e.f formatter) {
        this.formatter = formatter;
    }
}
