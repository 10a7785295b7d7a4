package com.drabenex.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabenex.android.classroomui.TableGrid;
import com.drabenex.android.lesson.DisplaySettings;
import com.drabenex.android.lesson.FilterState;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LayoutUtilsTest {

	@Test
	public void seatingMapFitsTheScreenAndFillsIt() {
		// Two rows of seats (one virtual) around an aisle column, with an empty row between them.
		List<List<Character>> grid = TableGrid.normalizeGrid("p,v,v,p\nv,v,v,v\np,p,v,p");
		DisplaySettings settings = new DisplaySettings();
		settings.tableHorizontalSpace = 10;
		settings.tableVerticalSpace = 16;
		settings.tableRoadWidth = 20;

		FilterState map = LayoutUtils.computeLayout(settings, grid, 600, 400);

		// Measured as ClassroomMapFragment sizes its views: seats and virtual seats with their
		// padding, aisle cells and hidden rows separatorSize thick, rowMargin between rows.
		int width = 0;
		for (char cell : grid.get(0)) {
			width += cell == TableGrid.EMPTY ? map.separatorSize
					: map.cellWidth + 2 * (cell == TableGrid.VIRTUAL ? map.separatorPadding : map.cellPadding);
		}
		int height = (grid.size() - 1) * map.rowMargin;
		for (List<Character> row : grid) {
			height += row.get(0) == TableGrid.HIDDEN ? map.separatorSize : map.cellHeight + 2 * map.cellPadding;
		}
		assertTrue("width " + width, width <= 600 && width > 600 - 3);
		assertTrue("height " + height, height <= 400 && height > 400 - 2);
	}

	@Test
	public void aBlankLineOrAShortRowKeepsItsCells() {
		// The last column, with no seat, empties in the one row that reaches it.
		List<List<Character>> grid = TableGrid.normalizeGrid("p,v,v\n\np,p");
		assertEquals(Arrays.asList(Arrays.asList('p', 'v', 'e'), Arrays.asList(), Arrays.asList('p', 'p')), grid);
	}
}
