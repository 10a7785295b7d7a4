package com.drabenex.android.widget.table;

import android.content.Context;
import android.widget.ScrollView;

/*
 * A scroll view of the table that passes its vertical scroll position
 * on to the other part of the table.
 */
public final class SyncScrollView extends ScrollView {

    private StudentGridView table;

    public SyncScrollView(Context context, StudentGridView table) {
        super(context);

        this.table = table;
    }

    /**
     * Scrolling is mirrored only vertically; x is always 0. A scrollTo to the current position
     * fires no callback, so the two views do not loop.
     */
    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // A null tag becomes "null" and is treated as the left view.
        if (("" + this.getTag()).equalsIgnoreCase("RIGHT_BODY_SCROLLVIEW_TAG")) {
            table.leftView.leftScroll.scrollTo(0, top);
        } else { // the left view was scrolled, this scrolls the body
            table.bodyView.bodyScroll.scrollTo(0, top);
        }
    }
}
