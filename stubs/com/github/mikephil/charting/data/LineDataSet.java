/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one line, with how the line, its points and their values are drawn.
 */
public final class LineDataSet {
    public final List<Entry> entries;
    public final String label;
    /** Colour of the line (and of the values and of points without a colour of their own). */
    public int color = Color.DKGRAY;
    /** Point colours, taken in turn; empty: the line colour. */
    public List<Integer> circleColors = new ArrayList<>();
    /** Radius of the points, in pixels. */
    public float circleRadius = Utils.convertDpToPixel(4f);
    /** Text size of the values, in pixels. */
    public float valueTextSize = Utils.convertDpToPixel(9f);

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /**
     * Sets the colour of the line.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Sets the point colours, taken in turn.
     */
    public void setCircleColors(List<Integer> colors) {
        this.circleColors = colors;
    }

    /**
     * Sets the radius of the points, in density-independent pixels.
     */
    public void setCircleRadius(float radius) {
        this.circleRadius = Utils.convertDpToPixel(radius);
    }

    /**
     * Sets the text size of the values, in density-independent pixels.
     */
    public void setValueTextSize(float size) {
        this.valueTextSize = Utils.convertDpToPixel(size);
    }
}
