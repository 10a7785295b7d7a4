/*
 * Holds a fixed spacing and writes it into every side of outRect in getItemOffsets, whatever the
 * view.
 */
package com.drabenex.android.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With spacing 8 the rect becomes left 8, right 8, bottom 8 and top 8.
            outRect.left=spacing;
            outRect.right=spacing;
            outRect.bottom=spacing;
            outRect.top=spacing;
        }
    } //end SpacingDecoration
