/*
 * Shows every classroom in a checkable list and routes the add, modify and delete menu items
 * either to ClassroomFragmentEdit or to a confirmed bulk delete. hasSelection captures the checked
 * list positions into selectedPositions, and the id and classroom helpers then map those positions
 * to rows of the adapter's cursor, so hasSelection must run first. When an edit screen returns
 * RESULT_OK or a delete completes, the adapter is given a freshly queried cursor so the list shows
 * the stored rows.
 */
package com.drabenex.android.screens.db;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.data.dao.StudentGroupClassroomDao;
import com.drabenex.android.model.Classroom;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

public class ClassroomFragmentList extends BaseToolbarActivity {
    private ListView listView;
    /**
     * Checked list positions from the last hasSelection call; the keys are positions in the
     * adapter's cursor, not classroom ids.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    /**
     * Action 1 opens an empty editor, 2 opens the editor with the checked classroom ids, and 3
     * deletes the checked classrooms after confirmation. Request codes 1 and 2 match the cases in
     * onActivityResult.
     */
    private void handleMenuAction(int action) {
        switch (action) {
            case 1:
                Intent intent = new Intent(this, ClassroomFragmentEdit.class);
                startActivityForResult(intent, 1);
                break;
            case 2:
                if (hasSelection()) {
                    Intent intent2 = new Intent(this, ClassroomFragmentEdit.class);
                    intent2.putExtra("com.drabenex.android.screens.db.ClassroomFragmentEdit.classroomlist", getSelectedIds());
                    startActivityForResult(intent2, 2);
                }
                break;
            case 3:
                if (hasSelection()) {
                    // The selection is turned into Classroom objects before the dialog is shown,
                    // so OK deletes exactly the rows named in the message.
                    final List<Classroom> selected = getSelectedClassrooms();
                    StringBuilder message = new StringBuilder();
                    message.append(getResources().getString(R.string.txtWarningDeleteStudentGroup)).append("\n");
                    for (Classroom s : selected) {
                        message.append(s.name).append("\n");
                    }
                    AlertDialog.Builder builder = buildConfirmDialog(message.toString());
                    builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Student group links are removed before each classroom row.
                            // Afterwards the list gets a requeried cursor and the stored selection
                            // is cleared, because the old positions no longer match the new rows.
                            for (Classroom selectedItem : selected) {
                                StudentGroupClassroomDao.deleteByClassroom(selectedItem.id);
                                ClassroomDao.deleteById(selectedItem.id);
                            }
                            ((SimpleCursorAdapter) listView.getAdapter()).changeCursor(ClassroomDao.getAllRaw());
                            selectedPositions = new SparseBooleanArray();
                        }
                    });
                    AlertDialog deletedialog = builder.create();
                    deletedialog.show();
                }
                break;
        }
    }

    /**
     * Refreshes selectedPositions from the list. When nothing is checked it shows an error dialog
     * and returns false, so the caller does nothing.
     */
    private boolean hasSelection() {
        selectedPositions = getCheckedPositions(listView);
        if (selectedPositions.size() == 0) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.messageErrorTitle))
                    .setMessage(getResources().getString(R.string.messageErrorSelection))
                    .setIcon(R.drawable.ic_warning_24dp)
                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Converts each stored position to the _id of that cursor row. Example: checked positions 0
     * and 2 give the ids of the first and third classrooms in cursor order. The shared cursor is
     * left on the last selected row.
     */
    private int[] getSelectedIds() {
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) listView.getAdapter();
        Cursor cursor = adapter.getCursor();
        int[] ids = new int[selectedPositions.size()];
        for (int i = 0; i < selectedPositions.size(); i++) {
            cursor.moveToPosition(selectedPositions.keyAt(i));
            ids[i] = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        return ids;
    }

    /**
     * Walks the positions the same way as getSelectedIds but builds a full Classroom from each
     * row, so the names are available for the confirmation message.
     */
    private List<Classroom> getSelectedClassrooms() {
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) listView.getAdapter();
        Cursor cursor = adapter.getCursor();
        List<Classroom> selected = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            cursor.moveToPosition(selectedPositions.keyAt(i));
            Classroom classroom = ClassroomDao.fromCursor(cursor);
            selected.add(classroom);
        }
        return selected;
    }

    /**
     * Results from both add and modify refresh the list only on RESULT_OK; a cancelled editor
     * leaves the list as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK)
                    ((SimpleCursorAdapter) listView.getAdapter()).changeCursor(ClassroomDao.getAllRaw());
                break;
            case 2:
                if (resultCode == RESULT_OK)
                    ((SimpleCursorAdapter) listView.getAdapter()).changeCursor(ClassroomDao.getAllRaw());
                break;
        }
    }

    /**
     * The adapter maps the name column of every classroom into the tv_name view of a checkable row
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_db_simple_list);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        listView = findViewById(R.id.listview);
        ImageButton cancelButton = findViewById(R.id.imgbtnCancel);
        TextView titleView = findViewById(R.id.tvTitle);
        SimpleCursorAdapter mCursorAdapter = new SimpleCursorAdapter(this, R.layout.db_checkable_list_item, ClassroomDao.getAllRaw(), new String[]{"name"}, new int[]{R.id.tv_name});
        listView.setAdapter(mCursorAdapter);
        titleView.setText(R.string.sdbClassroomDescription);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * The administrate menu's import item is hidden and disabled on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_administrate, menu);
        menu.findItem(R.id.submenu_db_import).setVisible(false).setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handled items return true without reaching the base class; every other item is passed on to
     * it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        if (item.getItemId() == R.id.submenu_db_add) {
            handleMenuAction(1);
        } else if (item.getItemId() == R.id.submenu_db_del) {
            handleMenuAction(3);
        } else if (item.getItemId() == R.id.submenu_db_modify) {
            handleMenuAction(2);
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }

}
