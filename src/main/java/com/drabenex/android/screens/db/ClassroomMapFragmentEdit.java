/*
 * Edits a classroom seat map as a grid of cells and returns it as text. onCreate reads the
 * incoming map text, sets the row and column pickers from the map's analyzed size or from the
 * loaded settings, and builds mapCells from the text. The grid itself is built only in
 * onDisplayDone, after the rows layout reports its size, and the SeatGridEditor created there
 * listens to both pickers. Saving writes mapCells out row by row into the result extra that
 * ClassroomFragmentEdit reads.
 */
package com.drabenex.android.screens.db;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.drabenex.android.classroomui.ClassroomPrefs;
import com.drabenex.android.classroomui.TableGrid;
import com.drabenex.android.lesson.DisplaySettings;
import com.drabenex.android.lesson.FilterState;
import com.drabenex.android.listeners.SeatGridEditor;
import com.drabenex.android.screens.holders.GridScreen;
import com.drabenex.android.widget.MyLinearLayout;
import com.teachertoolfree.android.R;

public class ClassroomMapFragmentEdit extends BaseToolbarActivity implements MyLinearLayout.DisplayDoneCallback {
    /**
     * Cell values keyed by 1-based row-major position. It is shared with the SeatGridEditor and
     * TableGrid and read back when saving.
     */
    private SparseIntArray mapCells;
    private GridScreen mapViews;
    /**
     * Map text received from the caller, later replaced by the text built for the result.
     */
    private String mapData;

    /**
     * Called by the rows layout with its measured size. Cell height and width are that size
     * divided by the picker counts using integer division: with height 1000, width 600, 6 rows and
     * 4 columns, cells are 166 high and 150 wide.
     */
    @Override
    public final void onDisplayDone(int width, int height) {
        int nbRow = mapViews.rowPicker.getValue();
        int nbCol = mapViews.colPicker.getValue();
        int borderHeight = height / nbRow;
        int borderWidth = width / nbCol;
        SeatGridEditor seatGridEditor = new SeatGridEditor(mapCells, mapViews.rowPicker.getValue(),
                mapViews.colPicker.getValue(), this, mapViews.rowsLayout, borderHeight, borderWidth, mapViews);
        // The editor becomes the value listener of both pickers, so later count changes go through
        // it rather than through this method.
        mapViews.colPicker.setOnValueChangedListener(seatGridEditor);
        mapViews.rowPicker.setOnValueChangedListener(seatGridEditor);
        TableGrid.buildGrid(this, mapViews.rowsLayout, nbRow, nbCol, borderHeight, borderWidth, mapCells, mapViews);
        mapViews.rowsLayout.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplaySettings displaySettings = ClassroomPrefs.loadSettings(this);
        Intent intent = getIntent();
        // The launching intent must carry the map text under the ClassroomMapFragmentEdit key;
        // ClassroomFragmentEdit sends the current selection's name there.
        assert intent.getExtras() != null;
        mapData = intent.getExtras().getString("com.drabenex.android.screens.db.ClassroomMapFragmentEdit.classroommap");
        setContentView(R.layout.frag_db_classroom_organization);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        View contentView = findViewById(android.R.id.content);
        GridScreen views = new GridScreen();
        views.colPicker = contentView.findViewById(R.id.npNbCol);
        views.rowPicker = contentView.findViewById(R.id.npNbRow);
        views.rowsLayout = contentView.findViewById(R.id.llRows);
        views.cancelButton = contentView.findViewById(R.id.imgbtnCancel);
        mapViews = views;
        // Registering this callback is what later triggers onDisplayDone and the grid build.
        mapViews.rowsLayout.setCallbackDisplayDone(this);
        FilterState filterstate = TableGrid.analyzeTable(TableGrid.parseGrid(mapData));
        // Picker ranges come from the loaded display settings, and typed input is disabled so
        // values change only through the picker controls.
        mapViews.colPicker.setMinValue(displaySettings.colMin);
        mapViews.colPicker.setMaxValue(displaySettings.colMax);
        mapViews.rowPicker.setMinValue(displaySettings.rowMin);
        mapViews.rowPicker.setMaxValue(displaySettings.rowMax);
        mapViews.colPicker.disableTextInput();
        mapViews.rowPicker.disableTextInput();
        // If analysis of the map finds cells, the map keeps its own size, with columns counted as
        // seats plus empty cells of the first seat row; otherwise the default counts are used.
        if (filterstate.personCount > 0) {
            mapViews.colPicker.setValue(filterstate.fixedCount + filterstate.variableCount);
            mapViews.rowPicker.setValue(filterstate.visibleRows);
        } else {
            mapViews.colPicker.setValue(displaySettings.colCount);
            mapViews.rowPicker.setValue(displaySettings.rowCount);
        }
        // The cell map is built only after the pickers are set, so it uses the same row and column
        // counts the grid will use.
        mapCells = TableGrid.toCellMap(mapData, mapViews.rowPicker.getValue(), mapViews.colPicker.getValue());
        mapViews.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit, menu);
        menu.findItem(R.id.submenu_db_del).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submenu_db_save) {
            int row = mapViews.rowPicker.getValue();
            int col = mapViews.colPicker.getValue();
            // Serialize the cells: one char per cell, cells separated by ',' and rows by '\n'
            StringBuilder builder = new StringBuilder();
            // current walks the 1-based keys in row-major order, so cell (r, c) is key r * col + c
            // + 1. Example: 2 rows by 3 columns reads keys 1 to 6 and produces three characters, a
            // newline and three more, with commas between cells. Keys absent from the
            // SparseIntArray read as 0.
            int current = 1;
            for (int r = 0; r < row; r++) {
                if (r > 0) {
                    builder.append('\n');
                }
                for (int c = 0; c < col; c++) {
                    if (c > 0) {
                        builder.append(',');
                    }
                    builder.append((char) mapCells.get(current));
                    current++;
                }
            }
            mapData = builder.toString();
            Intent intent = new Intent();
            // Returned under the key that ClassroomFragmentEdit reads in its onActivityResult.
            intent.putExtra("com.drabenex.android.screens.db.ClassroomFragmentEdit.classroommap", mapData);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
