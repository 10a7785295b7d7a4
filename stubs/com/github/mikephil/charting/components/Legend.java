/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.components;

/**
 * The legend of a chart. The stand-in chart draws no legend.
 */
public final class Legend extends ComponentBase {
}
