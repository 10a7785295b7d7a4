/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * What a line chart shows: the x labels and one line whose points sit at their indexes.
 */
public final class LineData {
    public final List<String> xValues;
    public final LineDataSet dataSet;
    /** Formats the values written beside the points; null: the plain number. */
    public ValueFormatter formatter;

    public LineData(List<String> xValues, LineDataSet dataSet) {
        this.xValues = xValues;
        this.dataSet = dataSet;
    }

    /**
     * Sets the formatter of the values written beside the points.
     */
    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }
}
