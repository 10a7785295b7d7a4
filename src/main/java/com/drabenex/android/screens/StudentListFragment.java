package com.drabenex.android.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenex.android.model.ListItem;
import com.drabenex.android.lesson.FilterState;
import com.drabenex.android.listeners.SeatClickListener;
import com.drabenex.android.screens.db.BaseToolbarActivity;
import com.drabenex.android.widget.table.StudentGridView;
import com.drabenex.android.widget.table.TableBodyView;
import com.teachertoolfree.android.R;

/**
 * Student List Fragment.
 * Displays a table with the students in the current classRoom.
 */
public class StudentListFragment extends android.support.v4.app.Fragment implements BaseToolbarActivity.StudentSelectionListener, StudentMenu.StudentMenuHost, ValuesChangedListener {

    /**
     * The hosting activity.
     */
    private ClassroomHostScreen activity;
    /**
     * The Layout.
     */
    private RelativeLayout studentListLayout;

    /**
     * The student table.
     */
    private StudentGridView studentView;
    /**
     * The Help text.
     */
    private TextView helpText;

    /**
     * Instantiates a new Classlist fragment.
     */
    public StudentListFragment() {
        // Required empty public constructor
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                        final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view_1 = inflater.inflate(R.layout.frag_studentlist, container, false);

        super.onCreate(savedInstanceState);

        // Listeners
        FloatingActionButton fab1 = (FloatingActionButton) view_1.findViewById(R.id.fabAdd);
        FloatingActionButton fab2 = (FloatingActionButton) view_1.findViewById(R.id.fabImport);
        helpText = (TextView) view_1.findViewById(R.id.tvHelp);
        studentListLayout = (RelativeLayout) view_1.findViewById(R.id.rl_studentList);

        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //create mode
                activity.showStudentEditor(-1, -1);
            }
        });

        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //click import
                activity.importStudents();
            }
        });
        // Runs only after helpText and studentListLayout are assigned, because onValuesChanged
        // uses both; it builds the first grid when a classroom is already set.
        onValuesChanged(ClassroomHostScreen.ScreenAction.REFRESH, -1, -1);

        return view_1;
    }

    /**
     * Rebuild student view.
     */
    private void rebuildStudentView() {
        // Removing the old grid first keeps at most one StudentGridView in the layout; without a
        // classroom none is built. On the first build studentView is null and nothing is removed.
        if (studentView != null) studentListLayout.removeView(studentView);
        if (activity.getSession().classroom != null) {

            studentView = new StudentGridView(getContext(), activity);

            // Index 0 makes the grid the first child, so later siblings such as the buttons and
            // the help text are drawn above it.
            studentListLayout.addView(studentView, 0);
        }
    }

    @Override
    public final void onValuesChanged(final int action, final int rowId, final int column) {
        switch (action) {
            case ClassroomHostScreen.ScreenAction.REFRESH:
                // REFRESH checks the state itself. The other rebuilding actions go straight to
                // rebuildStudentView, which reads getSession().classroom directly.
                if (activity.getSession() != null)
                    rebuildStudentView();
                break;

            case ClassroomHostScreen.ScreenAction.CLASS_CHANGED:
                rebuildStudentView();
                break;

            case ClassroomHostScreen.ScreenAction.SELECT_ITEM: {
                // This and the cell and visibility actions below use studentView directly, so they
                // rely on a grid built by an earlier rebuild.
                TableBodyView tableBody = studentView.bodyView;
                ListItem selected = tableBody.model.dataSource.getCurrentItem();
                // When a different row was selected before, only that earlier row's visibility is
                // updated. With no other selection, rowId -1 changes nothing.
                if (selected != null && selected.id != rowId) {
                    // show the previously selected item only if it is still checked
                    if (tableBody.model.dataSource.isChecked(selected.id)) {
                        tableBody.setRowVisibility(selected.id, View.VISIBLE);
                    } else {
                        tableBody.setRowVisibility(selected.id, View.GONE);
                    }
                } else if (rowId != -1) {
                    tableBody.setRowVisibility(rowId, View.VISIBLE);
                }
                break;
            }

            case ClassroomHostScreen.ScreenAction.SHOW_ITEM:
                studentView.updateCell(rowId, View.VISIBLE);
                break;

            case ClassroomHostScreen.ScreenAction.ITEM_EDITED:
                studentView.handleAction(action, rowId, column);
                break;

            case ClassroomHostScreen.ScreenAction.ITEM_ADDED:
                studentView.handleAction(action, rowId, column);
                break;

            case ClassroomHostScreen.ScreenAction.HIDE_ITEM:
                studentView.updateCell(rowId, View.GONE);
                break;

            case ClassroomHostScreen.ScreenAction.DISPLAY_OPTIONS_CHANGED:
                studentView.handleAction(action, rowId, -1);
                break;

            // rowId -1 means no single student, so the whole grid is rebuilt. Any other id falls
            // through and is applied the same way as ITEM_REMOVED.
            case ClassroomHostScreen.ScreenAction.ENTRY_UPDATED:
                if (rowId == -1) {
                    rebuildStudentView();
                    break;
                }
                // falls through
            case ClassroomHostScreen.ScreenAction.ITEM_REMOVED:
                studentView.handleAction(action, rowId, column);
                break;

            case ClassroomHostScreen.ScreenAction.LIST_CHANGED:
                rebuildStudentView();
                break;

            default:
                break;
        }

        // The help text is hidden after every action. It comes back only when a grid is in the
        // layout, help is not disabled and the grid has no students.
        helpText.setVisibility(View.GONE);
        if (studentView != null && studentView.getParent() != null) {
            studentView.setVisibility(View.VISIBLE);

            // if no student -> display help text
            if (!activity.getSession().hideHelp) {

                // With an empty class the help message replaces the grid, and its margins are
                // cleared.
                if (studentView.students.size() == 0) {
                    helpText.setVisibility(View.VISIBLE);
                    helpText.setText(R.string.string_nostudent);
                    studentView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helpText.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);

                    //no ttlist Items
                } else if (activity.getSelectionSource().getChecked().size() == 0) {
                    assert getContext() != null;
                    Snackbar.make(activity.getSnackbarAnchor(),
                            getContext().getString(R.string.string_help_select_ttlist), Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The host must be a ClassroomHostScreen. Any other context fails here, when the
            // fragment is attached.
            this.activity = (ClassroomHostScreen) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ClassroomHostScreen");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // This menu item is hidden before the super call, on every menu build for this screen.
        menu.findItem(R.id.menu_movestudent).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean isUnlocked() {
        // This host always reports itself as locked.
        return false;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Clears the host reference set in onAttach(Context). The click listeners and onValuesChanged all
        // read activity.
        activity = null;
    }


    @Override
    public final FilterState getSeatingConfig() {
        // This screen has no seating, so both seating getters always return null.
        return null;
    }

    @Override
    public final SeatClickListener getSeatClickListener() {
        return null;
    }
}
