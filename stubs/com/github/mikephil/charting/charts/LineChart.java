/*
 * Stand-in for MPAndroidChart (not served by any package registry), written from the calls that
 * EvaluationFragment and ChartValueFormatter make; only the members they use.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * A plain View that keeps the chart data and draws its points joined by a line, each point
 * with its value written above it by the data's formatter. It draws no axes and no legend.
 */
public class LineChart extends View {
    private static final int GRID_BACKGROUND = Color.rgb(240, 240, 240);

    /**
     * These axis and legend objects only hold settings: onDraw never reads them, so unlike
     * MPAndroidChart, which draws its axes and legend according to them, changing them here
     * changes nothing on screen.
     */
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();

    private LineData data;
    private boolean drawGridBackground;
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private String description = "";
    private float extraLeftOffset;
    private float extraTopOffset;
    private float extraRightOffset;
    private float extraBottomOffset;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF plot = new RectF();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtraLeftOffset(float offset) {
        extraLeftOffset = offset;
    }

    public void setExtraTopOffset(float offset) {
        extraTopOffset = offset;
    }

    public void setExtraRightOffset(float offset) {
        extraRightOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Unlike MPAndroidChart, this draws no axes, axis labels, grid lines or legend, and the view
     * handles no touch input, so the chart cannot be zoomed, dragged or highlighted as in the
     * library.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        plot.set(getPaddingLeft() + extraLeftOffset, getPaddingTop() + extraTopOffset,
                getWidth() - getPaddingRight() - extraRightOffset,
                getHeight() - getPaddingBottom() - extraBottomOffset);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(GRID_BACKGROUND);
            canvas.drawRect(plot, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(borderColor);
            canvas.drawRect(plot, paint);
        }
        if (description != null && !description.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom() - paint.descent(), paint);
        }

        if (data == null || data.dataSet == null) {
            return;
        }
        LineDataSet set = data.dataSet;
        List<Entry> entries = set.entries;
        if (entries == null || entries.isEmpty()) {
            return;
        }

        // x: the label indexes spread over the width; y: the values between the lowest (or 0)
        // and the highest.
        int count = data.xValues == null ? 0 : data.xValues.size();
        float low = 0f;
        float high = 0f;
        for (Entry e : entries) {
            count = Math.max(count, e.xIndex + 1);
            low = Math.min(low, e.value);
            high = Math.max(high, e.value);
        }
        if (high <= low) {
            high = low + 1f;
        }
        float radius = set.circleRadius;
        float textSize = set.valueTextSize;
        float top = plot.top + radius + textSize + radius;
        float bottom = plot.bottom - radius;
        float stepX = count > 1 ? plot.width() / (count - 1) : 0f;

        path.reset();
        for (int k = 0; k < entries.size(); k++) {
            Entry e = entries.get(k);
            float x = count > 1 ? plot.left + e.xIndex * stepX : plot.centerX();
            float y = bottom - (e.value - low) / (high - low) * (bottom - top);
            if (k == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));
        paint.setColor(set.color);
        canvas.drawPath(path, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        for (int k = 0; k < entries.size(); k++) {
            Entry e = entries.get(k);
            float x = count > 1 ? plot.left + e.xIndex * stepX : plot.centerX();
            float y = bottom - (e.value - low) / (high - low) * (bottom - top);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.circleColors == null || set.circleColors.isEmpty() ? set.color : set.circleColors.get(k % set.circleColors.size()));
            canvas.drawCircle(x, y, radius, paint);

            String text = data.formatter != null ? data.formatter.getFormattedValue(e.value, e) : String.valueOf(e.value);
            paint.setColor(set.color);
            canvas.drawText(text, x, y - radius - radius, paint);
        }
    }
}
