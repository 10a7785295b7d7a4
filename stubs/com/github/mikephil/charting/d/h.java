/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.d;

/**
 * One point of a line: its value, the index of its x label and the object it was made from.
 */
public final class h {
    public final float value;
    public final int xIndex;
    /** The object the point was made from (may be null). */
    public final Object f;

    public h(float value, int xIndex, Object data) {
        this.value = value;
        this.xIndex = xIndex;
        this.f = data;
    }
}
