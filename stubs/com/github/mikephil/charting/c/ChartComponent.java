/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.c;

/**
 * A part of a chart (an axis, the legend) that can be switched off.
 */
public abstract class ChartComponent {
    public boolean enabled = true;

    /**
     * Switches this part off.
     */
    public void k() {
        enabled = false;
    }
}
