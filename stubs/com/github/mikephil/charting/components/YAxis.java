/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.components;

/**
 * A y axis of a chart. The stand-in chart draws no axis.
 */
public final class YAxis extends ComponentBase {
    // u(), s() and m() are settings of the left axis whose meaning the callers do not show; as
    // the stand-in draws no axis, they change nothing.

    public void u() {
    }

    public void s() {
    }

    public void m() {
    }
}
