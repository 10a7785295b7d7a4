/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.components;

/**
 * The x axis of a chart. The stand-in chart draws no axis; it only keeps the setting.
 */
public final class XAxis {
    /** Where the axis goes. */
    private XAxisPosition position;

    /**
     * Sets where the axis goes.
     */
    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /**
     * Positions of the x axis.
     */
    public enum XAxisPosition {
        BOTTOM
    }
}
