/*
 * A GridLayoutManager that sizes its items so that the grid fills the RecyclerView in the
 * scrolling direction: the items of each line share the RecyclerView's width (horizontal) or height
 * (vertical) evenly, so nothing needs scrolling.
 */
package com.drabenex.android.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class SpanningGridLayoutManager extends GridLayoutManager {

    public SpanningGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return spanLayoutSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return spanLayoutSize(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return spanLayoutSize(super.generateLayoutParams(lp));
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /**
     * Gives the item its share of the space along the scrolling direction: the space divided by
     * the number of lines (items divided by spans, rounded up).
     */
    private RecyclerView.LayoutParams spanLayoutSize(RecyclerView.LayoutParams layoutParams) {
        int lines = (int) Math.ceil(getItemCount() / (double) getSpanCount());
        if (lines < 1) {
            return layoutParams;
        }
        if (getOrientation() == HORIZONTAL) {
            layoutParams.width = Math.round((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) lines);
        } else {
            layoutParams.height = Math.round((getHeight() - getPaddingTop() - getPaddingBottom()) / (float) lines);
        }
        return layoutParams;
    }
}
