/*
 * Lets the user create one classroom, edit one, or edit several at once, then writes the result
 * through the classroom and link DAOs. onCreate loads the classrooms whose ids arrive in the
 * launching intent and picks a mode from their count: none means create, one means a prefilled
 * form, and more means a group edit that hides the name field. The chosen map is tracked in
 * mapSelection, which the organization adapter callbacks and the map editor result keep up to
 * date. The save item reads it together with the checked student groups in the grid, and both save
 * and delete finish with RESULT_OK.
 */
package com.drabenex.android.screens.db;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.data.dao.ClassroomOrganizationDao;
import com.drabenex.android.data.dao.StudentGroupClassroomDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.model.Attachment;
import com.drabenex.android.model.Classroom;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.screens.adapters.CheckableCursorAdapter;
import com.drabenex.android.screens.adapters.ClassroomOrganizationAdapter;
import com.drabenex.android.screens.holders.ClassroomEditViews;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

public class ClassroomFragmentEdit extends BaseToolbarActivity implements AdapterView.OnItemClickListener, ClassroomOrganizationAdapter.OrganizationListener {
    /**
     * Widget references, assigned once in onCreate before any other method reads them.
     */
    private ClassroomEditViews editViews;
    /**
     * Organization list adapter; its current selection is the source for mapSelection in several
     * callbacks.
     */
    private ClassroomOrganizationAdapter organizationAdapter;
    /**
     * Student group grid's cursor, closed with the screen.
     */
    private Cursor mCursor;
    /**
     * Classrooms being edited, loaded in onCreate from the intent's id array; its size decides
     * between create, single and group mode for the title, the menu and the save logic.
     */
    private List<Classroom> classrooms;
    /**
     * Current map choice used at save time. An id above zero links an existing organization, while
     * zero or below stores the map name and data on the classroom itself.
     */
    private Attachment mapSelection;

    /**
     * Prefills the form from the only classroom: its name, its organization or map in the adapter,
     * and the student groups already linked to it, whose ids set the grid's checked state.
     * mapSelection is read back from the adapter last, so it reflects the selection just applied.
     */
    @SuppressLint("NewApi")
    private void loadSingleClassroom() {
        editViews.titleView.setText(R.string.string_modify_classroom);
        editViews.nameInput.setText(classrooms.get(0).name);
        organizationAdapter.setSelectedGroup(classrooms.get(0).organizationId, classrooms.get(0).customOrganization, false);
        ArrayList<ClassroomStats> associatedGroups = StudentGroupDao.getByClassroom(classrooms.get(0).id);
        // Example: linked groups with ids 4 and 9 yield {4, 9}, and those two grid cells are shown
        // checked.
        int[] groupIds = new int[associatedGroups.size()];
        for (int i = 0; i < associatedGroups.size(); i++) {
            groupIds[i] = associatedGroups.get(i).id;
        }
        ((CheckableCursorAdapter) editViews.groupGrid.getAdapter()).setCheckedIds(groupIds);
        mapSelection = organizationAdapter.getSelectedGroup();
    }

    /**
     * Group mode hides the single name field because each classroom keeps its own name; the
     * selected names are listed instead, one per line.
     */
    private void showClassroomGroup() {
        editViews.titleView.setText(R.string.string_modify_classroom);
        editViews.nameLabel.setVisibility(View.GONE);
        editViews.nameInput.setVisibility(View.GONE);
        editViews.infoLabel.setVisibility(View.VISIBLE);
        editViews.selectedLabel.setVisibility(View.VISIBLE);
        StringBuilder stringBuilder = new StringBuilder();
        for (Classroom classroom : classrooms) {
            stringBuilder.append(classroom.name).append("\n");
        }
        editViews.selectedLabel.setText(stringBuilder.toString());
    }

    /**
     * Opens the map editor on the current selection's name, which the editor parses as grid text.
     * Request code 1 is the one onActivityResult handles.
     */
    @Override
    public final void onCustomGroupSelected() {
        Intent classroomIntent = new Intent(ClassroomFragmentEdit.this, ClassroomMapFragmentEdit.class);
        classroomIntent.putExtra("com.drabenex.android.screens.db.ClassroomMapFragmentEdit.classroommap", mapSelection.name);
        startActivityForResult(classroomIntent, 1);
    }

    /**
     * Replaces mapSelection with the organization row for the chosen id, so a later save links
     * that organization.
     */
    @Override
    public final void onGroupSelected(int groupId) {
        mapSelection = ClassroomOrganizationDao.getById(groupId);
    }

    /**
     * Takes the edited map text that the map editor returns under the ClassroomFragmentEdit key.
     * The adapter's custom entry (id 0) takes the text and becomes the selection, so the save path
     * stores the map on the classroom rather than linking an organization. A cancelled result
     * leaves the selection unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                assert intent.getExtras() != null;
                String sMap = intent.getExtras().getString("com.drabenex.android.screens.db.ClassroomFragmentEdit.classroommap");
                organizationAdapter.setSelectedGroup(0, sMap, true);
                mapSelection = organizationAdapter.getSelectedGroup();
            }
        }
    }

    /**
     * Binds the widgets, sets up the organization list as a four-column grid and a checkable grid
     * of every student group keyed by the _id column, then loads the classrooms to edit. Both
     * adapters must exist before the mode setup at the end, because each mode reads or writes
     * their selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_db_classroom_edit);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        View contentView = findViewById(android.R.id.content);
        ClassroomEditViews views = new ClassroomEditViews();
        views.selectedLabel = contentView.findViewById(R.id.tvSelected);
        views.nameInput = contentView.findViewById(R.id.classroomname);
        views.nameLabel = contentView.findViewById(R.id.tvClassroomname);
        views.infoLabel = contentView.findViewById(R.id.tvInfosModify);
        views.organizationList = contentView.findViewById(R.id.rvOrganization);
        views.groupGrid = contentView.findViewById(R.id.gvStudentgroup);
        views.cancelButton = contentView.findViewById(R.id.imgbtnCancel);
        views.titleView = contentView.findViewById(R.id.tvTitle);
        editViews = views;
        editViews.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        organizationAdapter = new ClassroomOrganizationAdapter(this);
        editViews.organizationList.setAdapter(organizationAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        editViews.organizationList.setLayoutManager(gridLayoutManager);
        mCursor = StudentGroupDao.getAllRaw();
        CheckableCursorAdapter mAdapterStudentGroup = new CheckableCursorAdapter(this, mCursor, new String[]{"name"},
                "_id");
        editViews.groupGrid.setAdapter(mAdapterStudentGroup);
        editViews.groupGrid.setExpanded(true);
        classrooms = new ArrayList<>();
        Intent intent = getIntent();
        // If the extras or the id array are absent, the list stays empty and create mode is
        // chosen. Example: ids {3, 7} load two classrooms and open group mode.
        if (intent.getExtras() != null) {
            int[] idstomodify = intent.getExtras().getIntArray("com.drabenex.android.screens.db.ClassroomFragmentEdit.classroomlist");
            if (idstomodify != null) {
                for (int idtomodify : idstomodify) {
                    classrooms.add(ClassroomDao.getById(idtomodify));
                }
            }
        }
        if (classrooms == null || classrooms.size() == 0) {
            editViews.titleView.setText(R.string.string_create_classroom);
            // In create mode the starting map is whatever the adapter currently reports as
            // selected.
            mapSelection = organizationAdapter.getSelectedGroup();
        } else if (classrooms.size() == 1) {
            loadSingleClassroom();
        } else {
            showClassroomGroup();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit, menu);
        // Delete is hidden in create mode because no stored classroom exists yet.
        if (classrooms == null || classrooms.size() == 0) {
            menu.findItem(R.id.submenu_db_del).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Any item click re-reads the adapter's organization selection, so mapSelection follows the
     * list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        mapSelection = organizationAdapter.getSelectedGroup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Deletion asks for confirmation with every classroom name listed. On OK, each classroom's
        // student group links and student places are removed before the classroom row itself, and
        // the screen then returns RESULT_OK.
        if (item.getItemId() == R.id.submenu_db_del) {
            StringBuilder message = new StringBuilder();
            message.append(getResources().getString(R.string.txtWarningDeleteStudentGroup)).append("\n");
            for (Classroom classroom : classrooms) {
                message.append(classroom.name).append("\n");
            }
            AlertDialog.Builder builder = buildConfirmDialog(message.toString());
            builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    for (Classroom classroom : classrooms) {
                        StudentGroupClassroomDao.deleteByClassroom(classroom.id);
                        StudentPlaceDao.deleteByClassroomId(classroom.id);
                        ClassroomDao.deleteById(classroom.id);
                    }
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
            AlertDialog deletedialog = builder.create();
            deletedialog.show();
        } else if (item.getItemId() == R.id.submenu_db_save) {
            // Save builds modifiedClassroom from the name field and mapSelection, then branches on
            // how many classrooms are being edited.
            Classroom modifiedClassroom = new Classroom();
            modifiedClassroom.name = editViews.nameInput.getText().toString();
            if (mapSelection.id <= 0) {
                modifiedClassroom.customOrganization = mapSelection.name;
                modifiedClassroom.mapData = mapSelection.data;
                modifiedClassroom.organizationId = 0;
            } else {
                modifiedClassroom.organizationId = mapSelection.id;
            }
            // In group edit, each loaded classroom keeps its own name but receives the same map
            // choice and the same checked student groups. Existing links are deleted first, so the
            // insert loop replaces them rather than adding to them.
            if (classrooms.size() > 1) {//for classroom group
                CheckableCursorAdapter adapter = (CheckableCursorAdapter) editViews.groupGrid.getAdapter();
                for (Classroom classroom : classrooms) {
                    if (mapSelection.id <= 0) {
                        classroom.customOrganization = mapSelection.name;
                        classroom.mapData = mapSelection.data;
                        classroom.organizationId = 0;
                    } else {
                        classroom.organizationId = mapSelection.id;
                    }
                    ClassroomDao.update(classroom);
                    StudentGroupClassroomDao.deleteByClassroom(classroom.id);
                    for (int studentgroup : adapter.getCheckedIds()) {
                        StudentGroupClassroomDao.insert(classroom.id, studentgroup);
                    }
                }
            } else {
                // A single edit updates the row under the loaded id and clears its group links.
                // Create mode inserts a new row and uses the returned id, narrowed to int, for the
                // links below.
                if (classrooms.size() == 1) {
                    modifiedClassroom.id = classrooms.get(0).id;
                    ClassroomDao.update(modifiedClassroom);
                    StudentGroupClassroomDao.deleteByClassroom(modifiedClassroom.id);
                } else {
                    modifiedClassroom.id = (int) ClassroomDao.insert(modifiedClassroom);
                }
                // Each checked group id gets one link row for the saved classroom.
                for (int studentgroup : ((CheckableCursorAdapter) editViews.groupGrid.getAdapter()).getCheckedIds()) {
                    StudentGroupClassroomDao.insert(modifiedClassroom.id, studentgroup);
                }
            }
            Intent intent = new Intent();
            // The saved classroom id goes back to the caller; in group mode this is the id field
            // of modifiedClassroom, which is never saved.
            intent.putExtra("com.drabenex.android.screens.db.ClassroomFragmentEdit.classroom", modifiedClassroom.id);
            setResult(RESULT_OK, intent);
            finish();
        }
        // Every item, handled or not, also reaches the base handling, even after finish has been
        // called.
        return super.onOptionsItemSelected(item);
    }
}
