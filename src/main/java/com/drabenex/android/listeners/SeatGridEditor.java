package com.drabenex.android.listeners;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabenex.android.classroomui.TableGrid;
import com.drabenex.android.tools.IntegerListUtils;
import com.drabenex.android.screens.holders.GridScreen;
import com.drabenex.android.widget.NumberPicker;
import com.teachertoolfree.android.R;

/**
 * Editor of the seat grid: the number pickers add or remove rows and columns, a click on a
 * cell toggles its code.
 *
 * Implements the {@link android.view.View.OnClickListener} and
 * the {@link NumberPicker.OnValueChangeListener}.
 */
public final class SeatGridEditor implements View.OnClickListener, NumberPicker.OnValueChangeListener {
    /**
     * Cell codes of the grid, keyed by cell number (row by row, starting at 1).
     */
    private final SparseIntArray cells;
    /**
     * How many rows does this classroom map consist of?
     */
    private int rows;
    /**
     * How many columns does this classroom map consist of?
     */
    private int cols;
    /**
     * Context used to build the grid.
     */
    private Context context;
    /**
     * Container for the grid of seats.
     */
    private LinearLayout grid;
    /**
     * Height of a grid cell.
     */
    private int cellHeight;
    /**
     * Width of a grid cell.
     */
    private int cellWidth;
    /**
     * Screen where the seat grid is displayed.
     */
    private GridScreen board;

    /**
     * Constructor.
     *
     * @param pCells -- the cells to use for the grid
     */
    public SeatGridEditor(final SparseIntArray pCells) {
        this.cells = pCells;
    }

    /**
     * Constructor.
     *
     * @param pCells -- the seats to use for the grid
     * @param pRows -- the initial number of rows
     * @param pCols -- the initial number of columns
     * @param pContext -- the context
     * @param pLayout -- the layout used for the grid
     * @param pHeight -- height of each cell
     * @param pWidth -- width of each cell
     * @param pBoard -- board displaying the grid
     */
    public SeatGridEditor(final SparseIntArray pCells, final int pRows, final int pCols,
                          final Context pContext, final LinearLayout pLayout, final int pHeight,
                          final int pWidth, final GridScreen pBoard) {
        this.cells = pCells;
        this.rows = pRows;
        this.cols = pCols;
        this.context = pContext;
        this.cellHeight = pHeight;
        this.cellWidth = pWidth;
        this.grid = pLayout;
        this.board = pBoard;
    }

    @Override
    public void onValueChange(final NumberPicker pSource,
                              final int pPreviousValue, final int pCurrentValue) {

        boolean resize = false;

        // Only steps of exactly +1 or -1 change the grid; a larger jump leaves cells and sizes
        // untouched and skips the rebuild.
        if (pSource.getId() == R.id.npNbCol) {
            if (pCurrentValue - pPreviousValue == 1) {
                // Renumber the cells for one more column, then fill the new last column
                final SparseIntArray _previous = IntegerListUtils.copy(cells);
                cells.clear();
                int _key = 1;
                for (int _row = 0; _row < rows; _row++) {
                    for (int _col = 0; _col < cols; _col++) {
                        cells.put(_key + _row, _previous.get(_key));
                        _key++;
                    }
                }
                for (int _row = 0; _row < rows; _row++) {
                    // New last-column cells always get code PERSON, the state a click toggles with
                    // VIRTUAL.
                    cells.put((_row + 1) * (cols + 1), TableGrid.PERSON);
                }
                // cols is raised only after renumbering, since the loops above rely on the old
                // width.
                cols++;
                resize = true;
            } else if (pCurrentValue - pPreviousValue == -1) {
                // Renumber the cells without the last column
                final SparseIntArray _previous = IntegerListUtils.copy(cells);
                cells.clear();
                int _key = 1;
                for (int _row = 0; _row < rows; _row++) {
                    for (int _col = 0; _col < cols - 1; _col++) {
                        cells.put(_key, _previous.get(_key + _row));
                        _key++;
                    }
                }
                cols--;
                resize = true;
            }
        } else if (pSource.getId() == R.id.npNbRow) {
            if (pCurrentValue - pPreviousValue == 1) {
                // A new row appends keys rows*cols+1 to rows*cols+cols, so no renumbering is
                // needed.
                int _key = rows * cols;
                for (int _col = 0; _col < cols; _col++) {
                    _key++;
                    cells.put(_key, TableGrid.PERSON);
                }
                rows++;
                resize = true;
            } else if (pCurrentValue - pPreviousValue == -1) {
                // Removes keys (rows-1)*cols+1 up to rows*cols, the last row.
                int _key = (rows - 1) * cols;
                for (int _col = 0; _col < cols; _col++) {
                    _key++;
                    cells.delete(_key);
                }
                rows--;
                resize = true;
            }
        }

        if (resize) {
            final int gridHeight = grid.getHeight();
            final int gridWidth = grid.getWidth();
            // Cell size is the grid view size divided evenly; a count of 0 here would divide by
            // zero, and integer division drops the remainder pixels.
            cellHeight = gridHeight / rows;
            cellWidth = gridWidth / cols;
            TableGrid.buildGrid(context, grid, rows, cols, cellHeight, cellWidth, cells,
                    board);
        }
    }

    @Override
    public void onClick(final View pView) {
        // The cell tag must be the decimal cell key as a String, or the cast or parse throws.
        final int _key = Integer.parseInt((String) pView.getTag());
        final ImageView _cell = (ImageView) pView.findViewWithTag("img");

        // A click toggles the cell between the codes PERSON and VIRTUAL
        switch (cells.get(_key)) {
            case TableGrid.PERSON:
                cells.put(_key, TableGrid.VIRTUAL);
                break;
            case TableGrid.VIRTUAL:
                cells.put(_key, TableGrid.PERSON);
                break;
            default:
                break;
        }

        TableGrid.setCellImage(cells, _cell, _key);
    }
}
