/*
 * Immutable row and column pair; both values are fixed once the constructor sets them.
 */
package com.drabenex.android.model;

public final class GridOffset {
    public final int row;
    public final int column;

    public GridOffset(final int pRow, final int pColumn) {
        this.row = pRow;
        this.column = pColumn;
    }
}
