/*
 * A TextView that lays itself out as a square as far as its parent allows (the larger of its
 * wanted width and height on both sides), so that a round background such as the counter disc
 * stays round. With auto-resize on, the text size is lowered until the text fits the width and
 * height the view is given; setTextSize sets the size it starts from.
 */
package com.drabenex.android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public final class SquareTextView extends TextView {
    /** The smallest text size auto-resize goes down to, in sp. */
    private static final float MIN_TEXT_SIZE_SP = 6f;

    private boolean autoResize;
    /** The text size set by the layout or by setTextSize, in pixels. */
    private float baseTextSize;
    private float minTextSize;
    /** True while auto-resize changes the size, so that the base size is kept. */
    private boolean fitting;

    public SquareTextView(Context context) {
        super(context);
        init();
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        baseTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    /**
     * Turns shrinking the text to the view's size on or off; off restores the base size.
     */
    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
        if (!autoResize) {
            applyTextSize(baseTextSize);
        }
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!fitting) {
            baseTextSize = getTextSize();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (autoResize) {
            fitText(maxSize(widthMeasureSpec), maxSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        int width = resolveSize(side, widthMeasureSpec);
        int height = resolveSize(side, heightMeasureSpec);
        if (width != getMeasuredWidth() || height != getMeasuredHeight()) {
            // Measured again at the final size, so that the text is laid out (and centred) in it.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /** The size a measure spec allows, or -1 when it sets no bound. */
    private static int maxSize(int measureSpec) {
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED ? -1 : MeasureSpec.getSize(measureSpec);
    }

    /**
     * Takes the largest text size, from the base size down, at which the text fits the given
     * bounds inside the padding (-1: no bound).
     */
    private void fitText(int maxWidth, int maxHeight) {
        float size = baseTextSize;
        String text = getText().toString();
        if (text.length() > 0) {
            int availableWidth = maxWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int availableHeight = maxHeight - getCompoundPaddingTop() - getCompoundPaddingBottom();
            TextPaint paint = new TextPaint(getPaint());
            while (size > minTextSize) {
                paint.setTextSize(size);
                Paint.FontMetrics metrics = paint.getFontMetrics();
                boolean fitsWidth = maxWidth < 0 || paint.measureText(text) <= availableWidth;
                boolean fitsHeight = maxHeight < 0 || metrics.descent - metrics.ascent <= availableHeight;
                if (fitsWidth && fitsHeight) {
                    break;
                }
                size -= 1f;
            }
            size = Math.max(size, Math.min(minTextSize, baseTextSize));
        }
        applyTextSize(size);
    }

    private void applyTextSize(float sizePx) {
        if (getTextSize() != sizePx) {
            fitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
            fitting = false;
        }
    }
}
