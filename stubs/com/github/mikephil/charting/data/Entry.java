/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.data;

/**
 * One point of a line: its value, the index of its x label and the object it was made from.
 */
public final class Entry {
    public final float value;
    public final int xIndex;
    /** The object the point was made from (may be null). */
    private final Object data;

    public Entry(float value, int xIndex, Object data) {
        this.value = value;
        this.xIndex = xIndex;
        this.data = data;
    }

    /**
     * The object the point was made from (may be null).
     */
    public Object getData() {
        return data;
    }
}
