/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.c;

/**
 * The x axis of a chart. The stand-in chart draws no axis; it only keeps the setting.
 */
public final class f {
    /** Where the axis goes. */
    public a_2 C;

    /**
     * Positions of the x axis.
     */
    public enum a_2 {
        b
    }
}
