package com.drabenex.android.classroomui;

import jxl.format.VerticalAlignment;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.CellView;
import jxl.Cell;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.PageOrientation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.data.dao.ClassroomReportBuilder;
import com.drabenex.android.data.dao.PhotoDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.Classroom;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.GridCell;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.ListItem.ItemState;
import com.drabenex.android.model.Record;
import com.drabenex.android.model.Thumbnail;
import com.drabenex.android.lesson.FilterState;
import com.drabenex.android.lesson.LessonItem;
import com.drabenex.android.lesson.LessonSheet;
import com.drabenex.android.tools.DateUtils;
import com.drabenex.android.tools.NumberFormatter;
import com.drabenex.android.widget.SquareTextView;
import com.teachertoolfree.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ExcelExporter
{
	/**
	 * Numeric codes for the style picked in writeCell: GROUP 14 pt, SUBGROUP 12 pt, LABEL 11 pt,
	 * all three with the same weight constant; VALUE is 11 pt with the other weight.
	 */
	static final class CellType
	{
		public static final int GROUP    = 1;
		public static final int SUBGROUP = 2;
		public static final int LABEL    = 3;
		public static final int VALUE    = 4;
	}

	/** Writes the data from the given LessonSheet into the given Excel sheet, starting from the
	 * given cell (inclusive).
	 * @return the column following the last column written to
	 */
	private static int writeRows(final Context ctx, final List<ListItem> listItems, final int row,
			final int startCell, final TtSelectionState ss, final LessonSheet ls, final WritableSheet sheet) throws WriteException  {
		int c = startCell;
		for (ListItem li: listItems) {
			// SESSION items always take one column even when expandable; only other expandable items
			// take one column per nested entry, so the count must match the headers built in
			// writeSheet.
			if (!li.hasChildren || li.state == ItemState.SESSION) {
				// normal item (not expandable or info-type)
				Assignment as = ls.firstStates.get(li.id);
				// The answer is only passed for single-column items; formatValue then shows the
				// rounded first state and formats this answer by type.
				Assignment answer = ls.answers.get(li.id);
				writeText(sheet,
						  Border.ALL, BorderLineStyle.THIN, c,
						  row, formatValue(ctx, li, as, answer),
						  CellType.VALUE);
				WritableImage image = renderImage(ctx, li, as, c, row);
				if (image != null) sheet.addImage(image);
				c++;
			}
			else {
				// expandable item:
				final List<ListItem> lst = ss.getSubLists(li.id);
				// even this second (an third, ...) level may contain an image:
				final SparseArray<Assignment> sa = ls.nestedStates.get(li.id);
				// Each nested entry takes a column whether or not sa holds a state for it; a
				// missing state reaches formatValue as null and prints "-".
				for (ListItem l2: lst) {
					writeText(sheet,
							  Border.ALL, BorderLineStyle.THIN, c,
							  row, formatValue(ctx, li, sa.get(l2.id), null),
							  CellType.VALUE);
					final WritableImage image = renderImage(ctx, li, sa.get(l2.id), c, row);
					if (image != null) sheet.addImage(image);
					c++;
				}
			}
		}
		// Example: startCell 3 with two plain items and one expandable item of four entries
		// returns 9.
		return c;
	}

	/** The number of columns that writeRows gives the items. */
	private static int columnCount(final List<ListItem> listItems, final TtSelectionState ss) {
		int c = 0;
		for (ListItem li: listItems) {
			c += (!li.hasChildren || li.state == ItemState.SESSION) ? 1 : ss.getSubLists(li.id).size();
		}
		return c;
	}

	private static WritableImage renderImage(final Context ctx, final ListItem li, final Assignment as, final int col, final int row) {
		WritableImage i = null;
		// Only colour-code evaluations produce an image; every other type returns null and the
		// caller writes text only.
		switch (li.type) {
		case TYPE_EVALUATIONBYCOLORCODE:
			final SquareTextView f = new SquareTextView(ctx);
			final ImageView vi = new ImageView(ctx);
			TableCellRenderer.renderColorCell(li, as, f, vi);
			// The renderer may leave the ImageView empty, in which case no image is attached to
			// the cell.
			if (vi.getDrawable() != null) {
				final Bitmap b = ((BitmapDrawable)vi.getDrawable()).getBitmap();
				final ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The bitmap is encoded as PNG, the only image format jxl writes and reads.
				b.compress(Bitmap.CompressFormat.PNG, 100, stream);
				final byte[] imageInByte = stream.toByteArray();
				i = new WritableImage(col, row, 1, 1, imageInByte);
			}
			break;
		default:
			break;
		}
		return i;
	}

	/**
	 * Formats the value as a Unicode string.
	 * @param li The @link{ListItem} for which the cell value is supposed to be written.
	 * @param as The @link{Assignment}
	 * @param second The second @link{Assignment} (if any)
	 * @return Formatted (=readable) text representing the value.
	 */
	private static String formatValue(final Context ctx, final ListItem li, final Assignment as, final Assignment second) {
		String cellValue = "-";
		Assignment showValue = as;
		// SESSION items show the rounded first value, e.g. 3.6 becomes "4"; the type-based formatting
		// below then applies to the second assignment, overwriting the number when that one is
		// set.
		if (li.state == ItemState.SESSION && as != null) {
			cellValue = "" + Math.round(as.value);
			showValue = second;
		}
		switch (li.type) {
			case TYPE_NUMBER:
				if (showValue != null) cellValue = NumberFormatter.format(ctx, showValue.value);
				break;
			case TYPE_COUNT:
				if (showValue != null) cellValue = "" + showValue.value;
				break;
			case TYPE_BOOLEAN:
				// Booleans show "x" for any non-zero value and keep the default "-" (or the SESSION
				// number) otherwise.
				if (showValue != null && showValue.value != 0f) cellValue = "x";
				break;
			default:
				if (showValue != null) cellValue = showValue.text;
				break;
		}
		return cellValue;
	}
	/** Exports a list of sheets into a workbook file that will be saved in the local
	 * app data cache.
	 * @return null if the operation was unsuccessful, the filename of the
	 * workbook (without path!) otherwise.
	 */
	public static String exportWorkbook(final Context ctx, final List<GridCell> sheets, boolean exportGroups, boolean includeImages) {
		File outDir = ctx.getCacheDir();
		// The timestamp keeps repeated exports from overwriting each other in the cache directory.
		final String fileName = "drabeNex-export-" + DateUtils.timestampNow() + ".xls";

		final File f = new File(outDir.getAbsolutePath());
		if (!f.isDirectory()) {
		    final boolean dirsMade = f.mkdirs();
		    if ( !dirsMade ) Log.e("ExcelLogic", "Error during directory creation.");
		}

		FileOutputStream outputStream = null;
		try {
			final File file = new File(f, fileName);
			final WorkbookSettings settings = new WorkbookSettings();
			// The locale is rebuilt from language and country only, so any variant of the app's
			// number locale is dropped.
			settings.setLocale(new Locale(NumberFormatter.getLocale(ctx).getLanguage(), NumberFormatter.getLocale(ctx).getCountry()));
			outputStream = new FileOutputStream(file);
			final WritableWorkbook workbook = Workbook.createWorkbook(outputStream, settings);
			for(GridCell gc: sheets) {
				writeEntrySheet(gc, workbook, includeImages);
			}
			// Group sheets are appended after all entry sheets, so sheet order follows the call
			// order here.
			if (exportGroups) {
				final List<ClassroomStats> css = StudentGroupDao.getTree();
				for (ClassroomStats cs: css) {
					writeSheet(ctx, cs, workbook);
				}
			}
			// These two workbook calls run only when every sheet was written; any exception skips
			// them and returns null.
			workbook.write();
			workbook.close();
		}
		catch(final Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			// The workbook leaves the stream it was given open.
			try {
				if (outputStream != null) outputStream.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}

	/** Sets the width of every column from the length of the (trimmed) cell
	 * texts in that column, limited to 50 characters.
	 */
	private static void autoSizeColumns(WritableSheet sheet) {
		for (int i = 0; i < sheet.getColumns(); i++) {
			int maxCharacters=-1;
			Cell[] cells = sheet.getColumn(i);
			// Columns without cells keep their current width.
			if (cells.length == 0) continue;
			for(Cell cell : cells) {
				// Only a longer untrimmed text is looked at, but the trimmed length is stored, so
				// a later untrimmed text of equal length can still win.
				if (cell.getContents().length() > maxCharacters) {
					String cont = cell.getContents();
					if (cont != null && !cont.isEmpty()) {
						cont = cont.trim();
						maxCharacters = cont.length();
					}
				}
			}
			if (maxCharacters != -1) {
				int widthWithoutFontCorrection = maxCharacters;
				if (widthWithoutFontCorrection > 50) widthWithoutFontCorrection = 50;
				// 512 width units per character plus 20; e.g. 12 characters give 6164, and the
				// 50-character cap gives 25620.
				int newFontWidth = widthWithoutFontCorrection * 512
					+ 20;
				CellView c = sheet.getColumnView(i);
				c.setSize(newFontWidth);
				sheet.setColumnView(i, c);
			}
		}
	}

	/**Writes the given text to the specified column and row in the sheet.
	 * @param sheet The @link{WritableSheet} to be written
	 * @param col The column where the text is to be placed into (==x-coord)
	 * @param row The row to place into (==y-coord)
	 * @param text The text to be written
	 */
	private static void writeText(final WritableSheet sheet,
	                              final Border border,
	                              final BorderLineStyle borderStyle,
	                              final int col,
	                              final int row,
	                              final String text,
	                              final int type) throws WriteException
	{
		writeCell(sheet, border, borderStyle, col, row, text, type, null);
	}
	
	/** Writes the given text to the specified cell; an optional image is placed into the same cell. */
	private static void writeCell(final WritableSheet sheet,
	                              final Border border,
	                              final BorderLineStyle borderStyle,
	                              final int col,
	                              final int row,
	                              final String text,
	                              final int type,
	                              byte[] image) throws WriteException
	{
		final WritableFont cellFontStyle = new WritableFont(WritableFont.ARIAL);
		switch (type) {
			case CellType.GROUP:
				cellFontStyle.setPointSize(14);
				cellFontStyle.setBoldStyle(WritableFont.BOLD);
				break;
			case CellType.SUBGROUP:
				cellFontStyle.setPointSize(12);
				cellFontStyle.setBoldStyle(WritableFont.BOLD);
				break;
			case CellType.LABEL:
				cellFontStyle.setPointSize(11);
				cellFontStyle.setBoldStyle(WritableFont.BOLD);
				break;
			case CellType.VALUE:
				cellFontStyle.setPointSize(11);
				cellFontStyle.setBoldStyle(WritableFont.NO_BOLD);
				break;
		}

		WritableCellFormat stf = new WritableCellFormat(cellFontStyle);
		stf.setAlignment(Alignment.LEFT);
		stf.setVerticalAlignment(VerticalAlignment.TOP);
		stf.setWrap(true);
		stf.setBorder(border, borderStyle);
		// Every cell is written as text, including numbers formatted by formatValue.
		final Label label = new Label(col, row, text, stf);
		sheet.addCell(label);

		if (image != null) {
			// The photos are stored as JPEG; jxl writes and reads PNG only.
			final ByteArrayOutputStream png = new ByteArrayOutputStream();
			BitmapFactory.decodeByteArray(image, 0, image.length).compress(Bitmap.CompressFormat.PNG, 100, png);
			// The image is anchored at the same column and row as the text cell just written.
			WritableImage embeddedImage = new WritableImage(col, row, 1, 1, png.toByteArray());
			embeddedImage.setImageAnchor(WritableImage.MOVE_AND_SIZE_WITH_CELLS);
			sheet.addImage(embeddedImage);
		}
	}

	/** Writes the entries for a given class into the provided workbook.
	 */
	private static void writeSheet(final Context ctx, final ClassroomStats cs, final WritableWorkbook workbook) throws WriteException {
		final List<Record> students = StudentDao.getByClass(cs.id);
		final TtSelectionState selection = new TtSelectionState();
		selection.loadSelections(cs.id);

		final List<ListItem> infoState = selection.getChildren(ItemState.SESSION);
		final List<ListItem> evaluationState = selection.getChildren(ItemState.EVALUATION);
		final List<ListItem> othersState = selection.getChildren(ItemState.OTHERS);

		final WritableSheet sheet = workbook.createSheet(cs.name, workbook.getNumberOfSheets());
		sheet.setPageSetup(PageOrientation.LANDSCAPE);
		sheet.getSettings().setFitToPages(true);
		sheet.getSettings().setFitHeight(1);
		sheet.getSettings().setFitWidth(1);

		// row 0
		writeText(sheet, Border.ALL, BorderLineStyle.THIN,
				  0, 0, ctx.getResources().getString(R.string.txtLastname), CellType.LABEL);
		// Name, first name and age headers span rows 0 to 2 because the item headers below use up
		// to three header rows.
		sheet.mergeCells(0,0,0,2);
		writeText(sheet, Border.ALL, BorderLineStyle.THIN,
				  1, 0, ctx.getResources().getString(R.string.txtFirstname), CellType.LABEL);
		sheet.mergeCells(1,0,1,2);
		writeText(sheet, Border.ALL, BorderLineStyle.THIN,
				  2, 0, ctx.getResources().getString(R.string.string_age), CellType.LABEL);
		sheet.mergeCells(2,0,2,2);

		// row 0, groups
		writeText(sheet, Border.ALL, BorderLineStyle.THIN,
				  3, 0, ctx.getResources().getString(R.string.string_info_seance), CellType.LABEL);
		// Each group header spans exactly the columns of its item list; e.g. 2 info items give
		// columns 3 to 4, with evaluation starting at 5. An expandable item spans one column per
		// nested entry, as in the rows below.
		sheet.mergeCells(3, 0, 2+infoState.size(), 0);
		final int evaluationColumns = columnCount(evaluationState, selection);
		final int othersColumns = columnCount(othersState, selection);

		writeText(sheet, Border.ALL, BorderLineStyle.THIN,
				  3+infoState.size(), 0, ctx.getResources().getString(R.string.string_evaluation), CellType.LABEL);
		sheet.mergeCells(3+infoState.size(), 0, 2+infoState.size()+evaluationColumns, 0);

		writeText(sheet, Border.ALL, BorderLineStyle.THIN,
				  3+infoState.size()+evaluationColumns, 0, ctx.getResources().getString(R.string.string_others), CellType.LABEL);
		sheet.mergeCells(3+infoState.size()+evaluationColumns,0,2+infoState.size()+evaluationColumns+othersColumns,0);

		// row 1 -- info
		int col = 3;
		for(final ListItem li: infoState) {
			writeText(sheet, Border.ALL, BorderLineStyle.THIN,
					  col, 1, li.name, CellType.LABEL);
			sheet.mergeCells(col,1,col,2);
			col++;
		}
		// row 1 -- evaluation
		for(final ListItem li: evaluationState) {
			writeText(sheet, Border.ALL, BorderLineStyle.THIN,
					  col, 1, li.name, CellType.LABEL);
			if (li.hasChildren) {
				final List<ListItem> lst = selection.getSubLists(li.id);
				// An expandable header spans one column per nested entry in row 1, and each entry
				// label goes in row 2. With no entries the merge end lies before its start.
				sheet.mergeCells(col,1,col+lst.size()-1, 1);
				for (ListItem l2: lst) {
					writeText(sheet, Border.ALL, BorderLineStyle.THIN,
							  col, 2, l2.name, CellType.LABEL);
					col++;
				}
			}
			else {
				sheet.mergeCells(col,1,col,2);
				col++;
			}
		}
		// row 1 -- others
		for(final ListItem li: othersState) {
			writeText(sheet, Border.ALL, BorderLineStyle.THIN,
					  col, 1, li.name, CellType.LABEL);
			if (li.hasChildren) {
				final List<ListItem> lst = selection.getSubLists(li.id);
				sheet.mergeCells(col,1,col+lst.size()-1, 1);
				for (ListItem l2: lst) {
					writeText(sheet, Border.ALL, BorderLineStyle.THIN,
							  col, 2, l2.name, CellType.LABEL);
					col++;
				}
			}
			else {
				sheet.mergeCells(col,1,col,2);
				col++;
			}
		}
		// Header lines written.
		// Now write all items in the list:
		int row = 3;
		for (Record s: students) {
			writeText(sheet, Border.ALL, BorderLineStyle.THIN,
					  0, row, s.name, CellType.VALUE);
			writeText(sheet, Border.ALL, BorderLineStyle.THIN,
					  1, row, s.firstName, CellType.VALUE);
			writeText(sheet, Border.ALL, BorderLineStyle.THIN,
					  2, row, ""+DateUtils.ageInYears(s.birthDate), CellType.VALUE);
			final LessonSheet student = ClassroomReportBuilder.build(s.id, selection);
			// The three calls chain so each group continues at the column where the previous one
			// stopped, matching the header order.
			col = writeRows(ctx, infoState, row, 3, selection, student, sheet);
			col = writeRows(ctx, evaluationState, row, col, selection, student, sheet);
			col = writeRows(ctx, othersState, row, col, selection, student, sheet);
			sheet.getRowView(row).setAutosize(true);
			row++;
		}
		// try to adapt column sizes to their content
		autoSizeColumns(sheet);
		// try to adapt row sizes to their content
		autoSizeRows(sheet);
	}

	/**
	 * Writes an entry page (a list spreadsheet page) into the given workbook.
	 * @param gc The grid cell representing the sheet
	 * @param workbook Workbook to write the sheet into.
	 * @param loadImages true if images should be included, false otherwise
	 */
	private static void writeEntrySheet(final GridCell gc, final WritableWorkbook workbook, boolean loadImages) throws WriteException {
		final Classroom c = ClassroomDao.getById(gc.row);
		final ClassroomStats cs = StudentGroupDao.getById(gc.column);
		if (c != null && cs != null) {
			final ArrayList<LessonItem> entries = StudentList.getStudents(c.id, cs.id);
			final SparseArray<LessonItem> lsa = new SparseArray<LessonItem>();
			for (LessonItem li : entries) {
				// Students are keyed by their seat id so the 'p' seats below can look them up in
				// order, starting at 1.
				lsa.append(li.info.seatId, li);
			}
			final WritableSheet sheet = workbook.createSheet(cs.name + " - " + c.name, workbook.getNumberOfSheets());
			sheet.setPageSetup(PageOrientation.LANDSCAPE);
			sheet.getSettings().setFitToPages(true);
			sheet.getSettings().setFitHeight(1);
			sheet.getSettings().setFitWidth(1);

			final String grid = TableGrid.resolveText(c);
			final List<List<Character>> strippedGrid = TableGrid.normalizeGrid(grid);
			final FilterState fs = TableGrid.analyzeTable(strippedGrid);

			writeCell(sheet, Border.ALL, BorderLineStyle.THIN, 0, 0, cs.name + " - " + c.name, CellType.GROUP, null);
			// Each grid position takes two sheet columns, so the title spans 2 × (fixed +
			// variable) columns.
			sheet.mergeCells(0,0,fs.fixedCount*2 + fs.variableCount*2-1 ,0);

			int row = 2;
			int col = 0;
			final int[] usedCells = new int[fs.fixedCount+fs.variableCount];
			for(int zz = 0; zz < fs.fixedCount+fs.variableCount; zz++) usedCells[zz] = 0;
			int seatId = 1;
			for(List<Character> line: strippedGrid) {
				boolean isEmpty = true;
				for(Character cell: line) {
					boolean shouldMerge = true;
					switch (cell) {
						case TableGrid.EMPTY:
							writeText(sheet, Border.ALL, BorderLineStyle.NONE, col, row, " ", CellType.VALUE);
							break;
						case TableGrid.VIRTUAL_EMPTY:
							writeText(sheet, Border.ALL, BorderLineStyle.NONE, col, row, " ", CellType.VALUE);
							break;
						case TableGrid.HIDDEN:
							writeText(sheet, Border.ALL, BorderLineStyle.NONE, col, row, " ", CellType.VALUE);
							break;
						case TableGrid.PERSON:
							isEmpty = false;
							// The counter advances for every 'p' seat, even when no student exists
							// for it; such seats get an empty name.
							final LessonItem li = lsa.get(seatId);
							final String text;
							Thumbnail pe = null;
							if (li != null) {
								text = li.card.firstName + " " + li.card.name;
								if (loadImages)
									pe = PhotoDao.getById(li.card.id);
							}
							else {
								text = "";
							}
							if (pe != null && pe.data != null) {
								// With a photo, the image sits in the left column and the name in
								// the right one, so the pair is not merged.
								writeCell(sheet, Border.ALL, BorderLineStyle.THIN, col, row, " " /* special handling for image */, CellType.VALUE, pe.data);
								writeCell(sheet, Border.ALL, BorderLineStyle.THIN, col+1, row, text, CellType.VALUE, null);
								shouldMerge = false; // image and name are kept in separate cells
							}
							else {
								writeCell(sheet, Border.ALL, BorderLineStyle.THIN, col, row, text, CellType.VALUE, null);
							}
							seatId++;
							// col/2 maps the sheet column back to its grid position for the width
							// pass below.
							usedCells[col/2]++;
							break;
						case TableGrid.VIRTUAL:
							writeText(sheet, Border.ALL, BorderLineStyle.NONE, col, row, " ", CellType.VALUE);
							isEmpty = false;
							usedCells[col/2]++;
							break;
					}
					if (shouldMerge) {
						sheet.mergeCells(col, row, col+1, row);
					}
					col+=2;
				}
				if (isEmpty) {
					// Rows without any seat are kept low (260) while seat rows get 1040.
					sheet.setRowView(row, 260);
				}
				else {
					sheet.setRowView(row, 1040);
				}
				row++;
				col=0;
			}
			for(int zz = 0; zz < fs.fixedCount+fs.variableCount; zz++) {
				if (usedCells[zz] > 0) {
					// Grid positions that held a seat get widths 10 and 20; unused ones shrink to
					// 1 so empty grid columns almost vanish.
					sheet.setColumnView(zz*2, 10);
					sheet.setColumnView(zz*2+1, 20);
				}
				else {
					sheet.setColumnView(zz*2, 1);
					sheet.setColumnView(zz*2+1, 1);
				}
			}
		}
	}

	/** Sets the height of every row from the length of the longest (trimmed)
	 * cell text in that row, in steps of 50 characters.
	 */
	private static void autoSizeRows(WritableSheet sheet) throws RowsExceededException {
		for (int i = 0; i < sheet.getRows(); i++) {
			int maxCharacters=-1;
			Cell[] cells = sheet.getRow(i);
			if (cells.length == 0) continue;
			for(Cell cell : cells) {
				if (cell.getContents().length() > maxCharacters) {
					String cont = cell.getContents();
					if (cont != null && !cont.isEmpty()) {
						cont = cont.trim();
						maxCharacters = cont.length();
					}
				}
			}
			if (maxCharacters != -1) {
				// Texts of more than 100 characters are treated as 100, so the height stops at two
				// 50-character steps.
				if (maxCharacters > 100) maxCharacters = 100;
				// Example: 70 characters give 100 + 2 × 512 = 1124.
				int newHeight = 100 +
					(int)Math.ceil(((float)maxCharacters) / 50f)* 512;
				CellView c = sheet.getRowView(i);
				c.setSize(newHeight);
				sheet.setRowView(i, c);
			}
		}
	}
}
