/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.d;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one line, with how the line, its points and their values are drawn.
 */
public final class j {
    public final List<h> entries;
    public final String label;
    /** Colour of the line (and of the values and of points without a colour of their own). */
    public int color = Color.DKGRAY;
    /** Point colours, taken in turn; empty: the line colour. */
    public List<Integer> a = new ArrayList<>();
    /** Radius of the points, in pixels. */
    public float c = com.github.mikephil.charting.j.f.a(4f);
    /** Text size of the values, in pixels. */
    public float r = com.github.mikephil.charting.j.f.a(9f);

    public j(List<h> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /**
     * Sets the colour of the line.
     */
    public void c(int color) {
        this.color = color;
    }
}
