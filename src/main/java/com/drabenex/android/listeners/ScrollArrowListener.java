package com.drabenex.android.listeners;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.drabenex.android.model.ListItem;
import com.drabenex.android.screens.ClassroomHostScreen;
import com.drabenex.android.screens.adapters.ToolbarListAdapter;

/**
 * Scroll listener of the toolbar list.
 *
 * Shows or hides the top and bottom arrows of the evaluation and "others" sections depending
 * on the positions of their headers in the list.
 */
public final class ScrollArrowListener extends RecyclerView.OnScrollListener {
    final ClassroomHostScreen screen;
    private final LinearLayoutManager layoutManager;
    private final ToolbarListAdapter adapter;
    final ToolbarListAdapter.ActionCallbacks callback;
    /**
     * Top arrow of the evaluation section.
     */
    private final RelativeLayout topStartArrow;
    /**
     * Bottom arrow of the evaluation section.
     */
    private final RelativeLayout bottomStartArrow;
    /**
     * Top arrow of the "others" section.
     */
    private final RelativeLayout topEndArrow;
    /**
     * Bottom arrow of the "others" section.
     */
    private final RelativeLayout bottomEndArrow;

    /**
     * Constructor.
     *
     * It sets all the required dependencies and initializes the arrows.
     *
     * @param pScreen -- the screen notified when a button is clicked
     * @param pLayoutManager -- the layout manager of the list
     * @param pAdapter -- the adapter used by the list view that holds the evaluation items on
     *                 top and the "others" item on the bottom
     * @param pTopStartItem -- first item of the evaluation section
     * @param pTopStartArrow -- top arrow of the evaluation section
     * @param pBottomStartArrow -- bottom arrow of the evaluation section
     * @param pTopEndArrow -- top arrow of the "others" section
     * @param pBottomEndArrow -- bottom arrow of the "others" section
     * @param pCallback -- callbacks invoked when an item or an arrow is clicked
     */
    public ScrollArrowListener(final ClassroomHostScreen pScreen,
                               final LinearLayoutManager pLayoutManager,
                               final ToolbarListAdapter pAdapter,
                               final RelativeLayout pTopStartItem,
                               final RelativeLayout pTopStartArrow,
                               final RelativeLayout pBottomStartArrow,
                               final RelativeLayout pTopEndArrow,
                               final RelativeLayout pBottomEndArrow,
                               final ToolbarListAdapter.ActionCallbacks pCallback) {
        this.screen = pScreen;
        this.layoutManager = pLayoutManager;
        this.adapter = pAdapter;
        this.callback = pCallback;
        this.topStartArrow = pTopStartArrow;
        this.bottomStartArrow = pBottomStartArrow;
        this.topEndArrow = pTopEndArrow;
        this.bottomEndArrow = pBottomEndArrow;
        // All arrows start hidden until the first scroll event sets them.
        topStartArrow.setVisibility(View.INVISIBLE);
        bottomStartArrow.setVisibility(View.INVISIBLE);
        topEndArrow.setVisibility(View.INVISIBLE);
        bottomEndArrow.setVisibility(View.INVISIBLE);

        // Child index 1 of each layout must be a FloatingActionButton, or the cast throws.
        FloatingActionButton fabTopStart = (FloatingActionButton) pTopStartItem.getChildAt(1);
        FloatingActionButton fabTopStartArrow =
                (FloatingActionButton) pTopStartArrow.getChildAt(1);
        FloatingActionButton fabBottomStartArrow =
                (FloatingActionButton) pBottomStartArrow.getChildAt(1);
        FloatingActionButton fabTopEndArrow = (FloatingActionButton) pTopEndArrow.getChildAt(1);
        FloatingActionButton fabBottomEndArrow =
                (FloatingActionButton) pBottomEndArrow.getChildAt(1);

        pTopStartItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onEvaluationSelected();
            }
        });

        // Both start arrows lead to the "others" section, and both end arrows clear the selection.
        pTopStartArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onOthersSelected();
            }
        });

        pBottomStartArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onOthersSelected();
            }
        });

        pTopEndArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSelectionCleared();
            }
        });

        pBottomEndArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSelectionCleared();
            }
        });

        fabTopStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen.selectItem(0, ListItem.ItemState.EVALUATION);
            }
        });

        fabTopStartArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen.selectItem(0, ListItem.ItemState.OTHERS);
            }
        });

        fabBottomStartArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen.selectItem(0, ListItem.ItemState.OTHERS);
            }
        });

        fabTopEndArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen.selectItem(0, ListItem.ItemState.NONE);
            }
        });

        fabBottomEndArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen.selectItem(0, ListItem.ItemState.NONE);
            }
        });
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A hidden list leaves all arrows as they are.
        if (recyclerView.getVisibility() == View.VISIBLE) {
            // Adapter positions of the first and last fully visible children; -1 when none is
            // found.
            final int _firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            final int _lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            boolean _hideStartArrows = true;
            boolean _hideEndArrows = false;
            boolean _endArrowsUntouched = true;

            // Once the evaluation header scrolls above the top, the top start arrow shows; if the
            // others header has also passed, the top end arrow shows as well.
            if (_firstPosition > adapter.evaluationHeaderPosition) {
                topStartArrow.setVisibility(View.VISIBLE);
                bottomStartArrow.setVisibility(View.INVISIBLE);
                _hideStartArrows = false;
                if (_firstPosition + 1 > adapter.othersHeaderPosition) {
                    topEndArrow.setVisibility(View.VISIBLE);
                    bottomEndArrow.setVisibility(View.INVISIBLE);
                    _endArrowsUntouched = false;
                }
            }
            // The others header below the last visible row shows the bottom end arrow; if the
            // evaluation header is below it too, the bottom start arrow replaces the top one.
            if (_lastPosition < adapter.othersHeaderPosition) {
                topEndArrow.setVisibility(View.INVISIBLE);
                bottomEndArrow.setVisibility(View.VISIBLE);
                if (_lastPosition - 1 < adapter.evaluationHeaderPosition) {
                    topStartArrow.setVisibility(View.INVISIBLE);
                    bottomStartArrow.setVisibility(View.VISIBLE);
                    _hideStartArrows = false;
                }
            } else {
                // The end arrows are hidden only when the top-scroll check above did not just show
                // them.
                _hideEndArrows = _endArrowsUntouched;
            }
            if (_hideStartArrows) {
                topStartArrow.setVisibility(View.INVISIBLE);
                bottomStartArrow.setVisibility(View.INVISIBLE);
            }
            if (_hideEndArrows) {
                topEndArrow.setVisibility(View.INVISIBLE);
                bottomEndArrow.setVisibility(View.INVISIBLE);
            }
        }
    }
}
