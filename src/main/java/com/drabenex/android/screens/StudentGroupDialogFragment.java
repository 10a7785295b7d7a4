/*
 * Shows the student groups from StudentGroupDao.getTree() in a list dialog and turns row actions
 * into selecting, editing or deleting a group. The hosting activity must implement
 * ClassroomHostScreen, which handles add and edit requests, while selection goes to
 * DrabeNexActivity. The adapter's listener is set in onStart, so row callbacks only arrive after
 * the dialog has started. The groupDeleted flag carries a deletion over to the next selection or
 * to onDismiss.
 */
package com.drabenex.android.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;
import android.widget.TextView;

import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupClassroomDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentGroupTtListDao;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.screens.adapters.ElementSelectionAdapter;
import com.teachertoolfree.android.R;

import java.util.List;

public class StudentGroupDialogFragment extends android.support.v7.app.AppCompatDialogFragment
        implements ElementSelectionAdapter.ItemActionListener {

    /**
     * The same list the adapter shows, so adapter positions index into it. reloadStudentGroups
     * replaces both together.
     */
    private List<ClassroomStats> studentGroups;
    private ElementSelectionAdapter studentGroupAdapter;
    private RecyclerView studentGroupList;
    private TextView tvNoData;

    private ClassroomHostScreen host;
    /**
     * Set after a confirmed delete. While set, the next selection applies even to the current
     * group id, and onDismiss calls selectStudentGroup(-1).
     */
    private boolean groupDeleted = false;

    /**
     * Reads the groups again, pushes them into the existing adapter, then shows or hides the empty
     * text. Called after each delete.
     */
    public void reloadStudentGroups() {
        studentGroups = StudentGroupDao.getTree();
        studentGroupAdapter.updateData(studentGroups);
        showNoDataIfEmpty();
    }

    /** An empty list shows the "no data" text; a list with groups hides it. */
    private void showNoDataIfEmpty() {
        tvNoData.setVisibility(studentGroupAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * This hook is called whenever the fragment is attached to an activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Make sure that host activity has implemented the callback interface. If not, it throws an exception
        try {
            host = (ClassroomHostScreen) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ClassroomHostScreen");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        assert getActivity() != null;
        // Use the Builder class for convenient dialog construction
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        View dialogLayout = View.inflate(getContext(), R.layout.dialog_student_group, null);
        // Inflate and set the layout for the dialog
        builder.setView(dialogLayout);
        
        studentGroupList = dialogLayout.findViewById(R.id.rvStudentGroup);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        studentGroupList.setLayoutManager(mLayoutManager);

        // specify an adapter
        studentGroups = StudentGroupDao.getTree();
        // Both studentGroups and the adapter have to exist before onStart, because onStart sets
        // the adapter's listener.
        studentGroupAdapter = new ElementSelectionAdapter(studentGroups);
        studentGroupList.setAdapter(studentGroupAdapter);
        assert getContext() != null;
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        studentGroupList.addItemDecoration(itemDecoration);
        tvNoData = dialogLayout.findViewById(R.id.tvNoData);
        showNoDataIfEmpty();

        // Add button
        FloatingActionButton fab = dialogLayout.findViewById(R.id.fabAdd);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a group is left to the host activity. Within this dialog the list only
                // changes when reloadStudentGroups runs.
                host.addStudentGroup();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        studentGroupAdapter.listener = this;

    }

    @Override
    public void onItemSelected(int position) {
        // Somebody click on item at position
        final ClassroomStats studentGroup = studentGroups.get(position);
        // The dialog closes before the activity switches group.
        dismiss();

        DrabeNexActivity activity = (DrabeNexActivity) getActivity();
        assert activity != null;
        // Without a deletion, picking the group already in the session does nothing. After a
        // deletion the pick is applied even if the id matches, and the flag is cleared.
        if (!groupDeleted) {
            if (activity.getSession().getStudentGroupId() != studentGroup.id) {
                activity.selectStudentGroup(studentGroup.id);
            }
        } else {
            groupDeleted = false;
            activity.selectStudentGroup(studentGroup.id);
        }
    }

    @Override
    public void onEdit(int position) {
        final ClassroomStats studentGroup = studentGroups.get(position);
        // The host opens the editor for this group id, then the dialog closes.
        host.editStudentGroup(studentGroup.id);
        dismiss();
    }


    @Override
    public void onDelete(int position) {
        final ClassroomStats studentGroup = studentGroups.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txtWarningDeleteStudentGroup);
        // Ajout des Listeners pour les boutons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Dependent rows go before the group row. The group's students are taken out of
                // the class, then its StudentGroupClassroomDao and StudentGroupTtListDao rows are
                // deleted, and the group itself is deleted last.
                StudentDao.removeFromClass(studentGroup.id);
                StudentGroupClassroomDao.deleteUnassigned(studentGroup.id);
                StudentGroupTtListDao.deleteByStudentGroupId(studentGroup.id);
                StudentGroupDao.deleteById(studentGroup.id);
                dialog.dismiss();
                // The list refreshes in place and the dialog stays open. groupDeleted is raised
                // for the later selection or dismissal.
                reloadStudentGroups();
                groupDeleted = true;
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so a detached fragment holds no host.
        host = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After a deletion the activity's selection is reset with -1, so it doesn't stay on a
        // group that may have been removed.
        if(groupDeleted){
            assert getActivity() != null;
            ((DrabeNexActivity) getActivity()).selectStudentGroup(-1);
        }
    }
}
