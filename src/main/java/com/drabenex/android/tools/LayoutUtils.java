package com.drabenex.android.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drabenex.android.classroomui.TableGrid;
import com.drabenex.android.lesson.DisplaySettings;
import com.drabenex.android.lesson.FilterState;

import java.util.List;

/**
 * Geometry of the classroom map: fits a normalized seat grid into the space the screen leaves and
 * sizes the seat and separator views.
 *
 * In a normalized grid (see TableGrid.normalizeGrid) a seat row holds seats 'p', virtual seats 'v'
 * and aisle cells 'e'; a hidden row holds 'h', and 'f' where it crosses an aisle column. Seats and
 * virtual seats are cellWidth x cellHeight with cellPadding around them, aisle columns and hidden
 * rows are separatorSize thick, and every row but the first is rowMargin below the previous one.
 */
public final class LayoutUtils
{
	private LayoutUtils() {
	}

	/**
	 * Sets the view's size and the space around it (padX left and right, padY above and below).
	 * Margins already set on the view's layout params are replaced only by these.
	 */
	public static void sizeView(View view, int width, int height, int padX, int padY) {
		ViewGroup.MarginLayoutParams params = marginParams(view);
		params.width = width;
		params.height = height;
		params.setMargins(padX, padY, padX, padY);
		view.setLayoutParams(params);
	}

	/**
	 * Sets the view's margins; a side given as -1 keeps the margin it has (0 on new params).
	 */
	public static void setMargins(View view, int left, int top, int right, int bottom) {
		ViewGroup.MarginLayoutParams params = marginParams(view);
		params.setMargins(left == -1 ? params.leftMargin : left,
				top == -1 ? params.topMargin : top,
				right == -1 ? params.rightMargin : right,
				bottom == -1 ? params.bottomMargin : bottom);
		view.setLayoutParams(params);
	}

	/**
	 * The view's own margin params, or new wrap-content LinearLayout params (the seat and
	 * separator views are inflated without a parent and then go into LinearLayout rows).
	 */
	private static ViewGroup.MarginLayoutParams marginParams(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			return (ViewGroup.MarginLayoutParams) params;
		}
		if (params != null) {
			return new LinearLayout.LayoutParams(params);
		}
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Computes the map layout of a normalized grid for the given space in pixels. The table
	 * spacing and aisle width of the settings are pixels as well. The result also carries the
	 * grid and its analysis (TableGrid.analyzeTable).
	 */
	public static FilterState computeLayout(DisplaySettings settings, List<List<Character>> grid,
			int availableWidth, int availableHeight) {
		FilterState layout = TableGrid.analyzeTable(grid);

		// Columns are told apart on the first row: an aisle column is 'e' or 'f' all the way down.
		int seatColumns = 0;
		int aisleColumns = 0;
		if (grid.size() > 0) {
			for (Character cell : grid.get(0)) {
				if (cell == TableGrid.EMPTY || cell == TableGrid.VIRTUAL_EMPTY) {
					aisleColumns++;
				} else {
					seatColumns++;
				}
			}
		}
		// Rows are told apart on their first cell: a hidden row is 'h' or 'f' all the way along.
		int seatRows = 0;
		int hiddenRows = 0;
		for (List<Character> row : grid) {
			if (row.isEmpty() || row.get(0) == TableGrid.HIDDEN || row.get(0) == TableGrid.VIRTUAL_EMPTY) {
				hiddenRows++;
			} else {
				seatRows++;
			}
		}

		int separatorSize = Math.max(0, settings.tableRoadWidth);
		// Half the horizontal table spacing on each side of a seat gives the full spacing between
		// two neighbours; the row margin makes up the rest of the vertical spacing.
		int cellPadding = Math.max(0, settings.tableHorizontalSpace) / 2;
		int rowMargin = Math.max(0, settings.tableVerticalSpace - 2 * cellPadding);

		int rowCount = seatRows + hiddenRows;
		int widthForSeats = availableWidth - aisleColumns * separatorSize;
		int heightForSeats = availableHeight - hiddenRows * separatorSize
				- (rowCount > 0 ? rowCount - 1 : 0) * rowMargin;

		layout.cellWidth = Math.max(0, widthForSeats / Math.max(1, seatColumns) - 2 * cellPadding);
		layout.cellHeight = Math.max(0, heightForSeats / Math.max(1, seatRows) - 2 * cellPadding);
		layout.cellPadding = cellPadding;
		// A virtual seat takes the same room as a seat, so the columns stay aligned.
		layout.separatorPadding = cellPadding;
		layout.separatorSize = separatorSize;
		layout.rowMargin = rowMargin;
		// The margins of a seat view made outside the map's own sizing (a replaced seat, the
		// students without a place) match the space the map gives its seats.
		layout.left = cellPadding;
		layout.top = cellPadding;
		layout.margin = cellPadding;
		return layout;
	}
}
