/*
 * Turns seat-layout text into character grids, a thumbnail bitmap, an index-to-cell map, seat
 * counts and an on-screen grid of clickable cells. In the text, rows are split by line breaks,
 * cells by commas, and each cell is one letter. parseGrid does the parsing for the other methods.
 * normalizeGrid rewrites its result to mark rows and columns that hold no person, and renderBitmap
 * draws that normalized grid. analyzeTable counts over any grid it is given, while toCellMap reads
 * the raw parsed grid. toCellMap, buildGrid and setCellImage share one numbering, with cells
 * counted from 1 in row-major order, so the SparseIntArray built by the first is the one the other
 * two read.
 */
package com.drabenex.android.classroomui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabenex.android.data.dao.ClassroomOrganizationDao;
import com.drabenex.android.model.Attachment;
import com.drabenex.android.model.Classroom;
import com.drabenex.android.lesson.FilterState;
import com.drabenex.android.listeners.SeatGridEditor;
import com.drabenex.android.screens.holders.GridScreen;
import com.drabenex.android.tools.LayoutUtils;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TableGrid {

    private static final String TAG = LayoutUtils.class.getName();

    /**
     * Splitting on this one-letter string is how countCells counts persons.
     */
    public static final String SEAT_PERSON = Character.toString( 'p' );

    /**
     * Only PERSON and VIRTUAL get seat images in setCellImage, while normalizeGrid produces
     * HIDDEN, EMPTY and VIRTUAL_EMPTY for rows and columns without a person.
     */
    public static final char
        PERSON = 'p',
        VIRTUAL = 'v',
        EMPTY = 'e',
        VIRTUAL_EMPTY = 'f',
        HIDDEN = 'h';

    public static int countCells (String text) {
        // Splitting with limit -1 keeps leading and trailing empty pieces, so the piece count
        // minus one equals the number of 'p' letters: "p,e,p" splits into "", ",e," and "", giving
        // 2.
        return ( text == null )
            ? 0
            : text.split( SEAT_PERSON, -1 ).length - 1;
    }

    public static Bitmap renderBitmap( final Context context,
                                       final String text )
    {
        List<List<Character>> grid = TableGrid.normalizeGrid( text );

        int rows = grid.size();
        int cols = ( rows != 0 )
            ? grid.get( 0 ).size()
            : 0;

        // Empty text parses to one empty row, so cols is 0 and null is returned instead of a
        // bitmap.
        if ( cols != 0 ) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The width in dp is used directly as a pixel size: widthPixels 1080 at density 3.0
            // gives dp_w 360 and a 113 by 113 bitmap, since the int division already truncates
            // before Math.round.
            int dp_w = Math.round( dm.widthPixels / dm.density );

            int bitmap_w = Math.round( ( dp_w - 20 ) / 3 );
            int bitmap_h = bitmap_w;
            // The longer side sets the cell size and leaves one cell of margin on each side: 3
            // rows by 5 columns in 113 pixels gives 113 / 7 = 16 pixels per cell.
            int gridCellSize_px = ( rows > cols )
                ? Math.round( bitmap_h / ( rows + 2 ) )
                : Math.round( bitmap_w / ( cols + 2 ) );
            Bitmap grid_bitmap = Bitmap.createBitmap( bitmap_w, bitmap_h,
                                                      Bitmap.Config.ARGB_8888 );

            Canvas canvas = new Canvas( grid_bitmap );
            Paint paint = new Paint();
            paint.setStrokeWidth ( 0f );

            // The inner square is a third of a cell (16 / 3 = 5 pixels) and starts one third in,
            // so it sits near the middle of the cell.
            int innerRectSize = Math.round( gridCellSize_px / 3 );

            int r = 0;
            int c;

            for ( List<Character> row : grid ) {
                c = 0;

                for ( Character cell : row ) {
                    // Only PERSON cells are drawn; every other letter leaves its square
                    // transparent, since a new ARGB_8888 bitmap starts fully transparent.
                    switch (cell) {
                        case PERSON :
                            paint.setColor ( ContextCompat.getColor( context, R.color.accent ) );

                            // Each cell is shifted by one cell for the margin, and the -1 leaves a
                            // one-pixel gap before the next cell.
                            canvas.drawRect( ( (c + 1) * gridCellSize_px ),
                                             ( (r + 1) * gridCellSize_px ),
                                             ( (c + 2) * gridCellSize_px ) - 1,
                                             ( (r + 2) * gridCellSize_px ) - 1,
                                             paint );

                            paint.setColor ( ContextCompat.getColor( context, R.color.primary_dark ) );

                            canvas.drawRect( ( (c + 1) * gridCellSize_px ) + innerRectSize,
                                             ( (r + 1) * gridCellSize_px ) + innerRectSize,
                                             ( (c + 1) * gridCellSize_px ) + innerRectSize * 2,
                                             ( (r + 1) * gridCellSize_px ) + innerRectSize * 2,
                                             paint );

                            break;

                    }

                    c++;
                }

                r++;
            }

            canvas.save();
            return grid_bitmap;

        } else
            return null;

    }

    /**
     * Converts a 2D seat grid String (rows separated by line breaks, cells by commas) into a
     * <code>List</code> of {@link List}s of {@link Character}s, keeping the first character of each cell.
     */
    public static List<List<Character>> parseGrid(String text ) {
        List<List<Character>> grid = new ArrayList<List<Character>>();

        // String.split drops trailing empty strings, so a final line break adds no row, but a
        // blank line in the middle still yields an empty row; null text throws
        // NullPointerException.
        String[] rows = text.split( Character.toString ( '\n' ) );

        for ( String s : rows ) {
            String[] cells = s.split( "," );

            List<Character> r = new ArrayList<Character>( cells.length );

            // Empty cells, as in "p,,e", are dropped rather than kept as placeholders, so that row
            // gets shorter and the later cells shift left.
            for ( String c : cells )
                if ( c.toCharArray().length > 0 )
                    r.add( c.toCharArray()[ 0 ] );

            grid.add( r );
        }

        return grid;
    }

    /**
     * <p>Parses a 2D seat grid and normalizes it: every row without a person is turned into hidden cells,
     * and in every column without a person hidden cells become virtual empty cells while all other
     * cells become empty cells.</p>
     */
    public static List<List<Character>> normalizeGrid( String text ) {
        List<List<Character>> grid = parseGrid( text );

        // The row pass runs first so the column pass below finds HIDDEN in rows without a person
        // and turns those cells into VIRTUAL_EMPTY.
        for ( List<Character> row : grid ) {
            boolean hasPerson = false;

            for ( Character cell : row )
                if ( cell == PERSON )
                    hasPerson = true;

            if ( !hasPerson ) {
                final int rowItems = row.size();

                row.clear();

                for ( int i = 0; i < rowItems; i++ )
                    row.add( Character.toChars( HIDDEN )[ 0 ] );

            }

        }

        // The column count comes from the first row; a shorter later row has no cell to look at or
        // replace in the columns past its end.
        final int colCount = ( grid.size() > 0 )
            ? grid.get( 0 ).size()
            : 0;

        // Example: the text e,p over e,e becomes [[e,p],[h,h]] after the row pass. Column 0 has no
        // person, so its e becomes EMPTY and its h becomes VIRTUAL_EMPTY, giving [[e,p],[f,h]].
        // Column 1 keeps its cells.
        for ( int c = 0; c < colCount; c++ ) {
            boolean hasPerson = false;

            for ( List<Character> row : grid )
                if ( c < row.size() && row.get( c ) == PERSON ) {
                    hasPerson = true;
                    break;
                }

            // In a column without a person every other cell is rewritten too, so a VIRTUAL cell
            // there becomes EMPTY.
            if ( !hasPerson )
                for (List<Character> row : grid) {
                    Character cell;

                    if ( c >= row.size() )
                        continue;
                    if ( row.get( c ) == HIDDEN )
                        cell = Character.toChars( VIRTUAL_EMPTY )[ 0 ];
                    else
                        cell = Character.toChars( EMPTY )[ 0 ];

                    // Removing and reinserting at c keeps the cell's position, the same as
                    // replacing it in place.
                    row.remove( c );
                    row.add( c, cell );
                }

        }

        return grid;
    }

    public static SparseIntArray toCellMap( final String text,
                                            final int rows,
                                            final int columns )
    {
        // Keys are r * columns + c + 1, which matches the tags set in buildGrid. Cells missing
        // from the text, including whole rows past its end, default to PERSON, and anything beyond
        // rows or columns is ignored. Text "e" with 2 rows and 2 columns maps 1 to 'e' and 2 to 4
        // to 'p', each stored as its char code.
        final List<List<Character>> grid = parseGrid( text );

        final SparseIntArray cells = new SparseIntArray();
        int cellIndex = 1;

        for ( int r = 0; r < rows; r++ ) {
            final List<Character> row = ( grid.size() > r )
                ? grid.get( r )
                : null;

            for ( int c = 0; c < columns; c++ ) {
                if ( row != null && row.size() > c )
                    cells.put( cellIndex, row.get( c ) );
                else
                    cells.put( cellIndex, PERSON );

                cellIndex++;
            }

        }

        return cells;
    }

    /**
     * PERSON and VIRTUAL count as occupied seats, EMPTY and VIRTUAL_EMPTY as empty seats, and
     * every PERSON in any row adds to personCount. For [[e,p],[f,h]], row one gives 1 empty, 1
     * occupied and 1 person; row two starts with f, so hiddenRows is 1, and visibleRows is 2 - 1 =
     * 1.
     */
    public static FilterState analyzeTable( final List<List<Character>> grid )
    {
        int emptySeatCount = 0;
        int occupiedSeatCount = 0;
        int personCount = 0;

        // seats and empty cells are only counted up to the first row that holds a seat
        boolean row1 = true;

        int hiddenRows = 0;

        FilterState f = new FilterState();
        f.grid = grid;

        if ( grid.size() > 0 ) {
            for ( List<Character> row : grid ) {
                // hidden rows are recognized by their first cell
                boolean firstCell = true;

                for ( Character cell : row ) {
                    // The switch unboxes the Character; a letter outside the five constants is
                    // only logged and counts toward nothing.
                    switch ( cell ) {
                        case PERSON:
                            if ( row1 )
                                occupiedSeatCount++;

                            personCount++;

                            break;

                        case VIRTUAL:
                            if ( row1 )
                                occupiedSeatCount++;

                            break;

                        case EMPTY:
                            if ( row1 )
                                emptySeatCount++;

                            break;

                        case VIRTUAL_EMPTY:
                            if ( row1 )
                                emptySeatCount++;

                            if ( firstCell )
                                hiddenRows++;

                            break;

                        case HIDDEN:
                            if ( firstCell )
                                hiddenRows++;

                            break;

                        default:
                            Log.e( TAG, "specified character doesn't correspond to one attempted from getTableWidth function" );
                            break;

                    }

                    firstCell = false;
                }

                // The flag is checked only after a whole row, so the first row holding a seat is
                // counted in full, and rows before it still add their empty cells.
                row1 = (occupiedSeatCount > 0) ? false : row1;
            }

        }

        f.fixedCount = occupiedSeatCount;
        f.variableCount = emptySeatCount;
        f.personCount = personCount;
        f.hiddenCount = hiddenRows;
        // An empty grid leaves every count and visibleRows at zero.
        f.visibleRows = grid.size() - hiddenRows;

        return f;
    }

    public static String resolveText( Classroom c ) {
        String text = null;

        // An organizationId of 0 means the grid text is stored on the classroom itself; otherwise
        // the attachment name holds it.
        if ( c.organizationId == 0 )
            text = c.customOrganization;
        else {
            Attachment attachment = ClassroomOrganizationDao.getById( c.organizationId );

            if ( attachment != null )
                text = attachment.name;

        }

        // Null is never returned: a missing attachment or absent text gives an empty string, for
        // which renderBitmap returns null and countCells returns 0.
        return ( text == null )
            ? ""
            : text;
    }

    public static void buildGrid( final Context context,
                                  final LinearLayout layout,
                                  final int rows,
                                  final int cols,
                                  final int cellHeight,
                                  final int cellWidth,
                                  final SparseIntArray cells,
                                  final GridScreen screen )
    {
        // Old rows are removed first so a repeated call replaces the grid instead of appending to
        // it; layout supplies only the row width.
        screen.rowsLayout.removeAllViews();
        int cellIndex = 1;

        for ( int rowIndex = 0; rowIndex < rows; rowIndex++ ) {
            LinearLayout row = new LinearLayout( context );

            LayoutUtils.sizeView( row, layout.getWidth(), cellHeight, 0, 0 );

            for ( int colIndex = 0; colIndex < cols; colIndex++ ) {
                LinearLayout r = new LinearLayout( context );

                LayoutUtils.sizeView( r, cellWidth, cellHeight, 0, 0 );
                r.setBackgroundResource( R.drawable.shape_ttlistelt );

                ImageView v = new ImageView( context );
                v.setTag( "img" );

                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                       ViewGroup.LayoutParams.MATCH_PARENT );
                imageParams.gravity = android.view.Gravity.CENTER;
                v.setLayoutParams( imageParams );
                // A cell index missing from the map reads as 0 and leaves the new ImageView
                // without an image.
                setCellImage( cells, v, cellIndex );

                r.addView( v );

                // The tag carries the 1-based cell index as a string, and every cell's listener is
                // given the same cells map.
                r.setTag( String.valueOf( cellIndex ) );
                r.setOnClickListener( new SeatGridEditor( cells ) );
                row.addView( r );

                cellIndex++;
            }

            screen.rowsLayout.addView( row );
        }

    }

    public static void setCellImage( final SparseIntArray cells,
                                     final ImageView v,
                                     final int cellIndex )
    {
        // SparseIntArray.get returns 0 for a missing key, and any value other than PERSON or
        // VIRTUAL leaves the view's current image unchanged.
        final int cellValue = cells.get( cellIndex );

        switch ( cellValue ) {
            case PERSON     : v.setImageResource( R.drawable.ic_person_active_48dp ); break;
            case VIRTUAL    : v.setImageResource( R.drawable.ic_person_48dp ); break;
        }

    }

}
