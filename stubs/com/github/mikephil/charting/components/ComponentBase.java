/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.components;

/**
 * A part of a chart (an axis, the legend) that can be switched off.
 */
public abstract class ComponentBase {
    public boolean enabled = true;

    /**
     * Switches this part on or off.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
