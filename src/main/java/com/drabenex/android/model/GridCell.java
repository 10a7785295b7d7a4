/*
 * Immutable pair of a row and a column, both set once by the constructor.
 */
package com.drabenex.android.model;

public final class GridCell {
    public final int row;
    public final int column;

    public GridCell(final int pRow, final int pColumn) {
        this.row = pRow;
        this.column = pColumn;
    }
}
