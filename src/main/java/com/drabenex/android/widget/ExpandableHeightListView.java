/*
 * A ListView that takes the full height of its rows instead of scrolling, so that all of them show
 * inside a scrolling form.
 */
package com.drabenex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public final class ExpandableHeightListView extends ListView {

    public ExpandableHeightListView(Context context) {
        super(context);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec can carry, as a bound: the list measures all rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        getLayoutParams().height = getMeasuredHeight();
    }
}
