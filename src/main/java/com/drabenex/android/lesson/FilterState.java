package com.drabenex.android.lesson;

import java.util.List;

/**
 * The analysis of a classroom seat grid (TableGrid.analyzeTable: 'p' person seat, 'v' virtual
 * seat, 'e'/'f' empty, 'h' hidden) together with the pixel layout of the classroom map computed
 * from it (LayoutUtils.computeLayout).
 */
public final class FilterState {
    /** The grid, one list of cells per row. */
    public List<List<Character>> grid;
    /** Seats ('p' and 'v') in the first row that holds a seat. */
    public int fixedCount;
    /** Empty cells in that row; fixedCount + variableCount is the column count. */
    public int variableCount;
    /** The 'p' cells, i.e. the seats numbered 1..personCount. */
    public int personCount;
    public int hiddenCount;
    public int visibleRows;

    public int cellWidth;
    public int cellHeight;
    public int cellPadding;
    public int separatorPadding;
    public int separatorSize;
    public int rowMargin;
    public int left;
    public int top;
    public int margin;
}
