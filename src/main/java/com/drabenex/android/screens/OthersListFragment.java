/*
 * Shows one student's results for the class's "others" lists: a toolbar list of evaluations, each
 * top-level one followed by its children, and a six-column grid of results for whichever
 * evaluations are checked. The host activity must implement both ClassroomHostScreen and
 * StudentInformation, which onAttach casts, because onCreateView reads the student id from it. A
 * toolbar click toggles an evaluation's checked state and redraws the grid; a long click makes it
 * current and opens the entry dialog. The fragment passes itself to the toolbar adapter and to the
 * dialog, and getChecked hands out the very SparseArray that the click handlers change.
 */
package com.drabenex.android.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drabenex.android.classroomui.ItemDialogs;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.CalendarFragment.StudentInformation;
import com.drabenex.android.screens.adapters.TimetableListAdapter;
import com.drabenex.android.screens.adapters.ToolListAdapter;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

public final class OthersListFragment extends Fragment implements ToolListAdapter.ItemActionListener, SelectionSource {

    /**
     * Set in onAttach; supplies the student id that onCreateView loads, so it must be set before
     * the view is built.
     */
    private StudentInformation infoHost;
    private TimetableListAdapter gridAdapter;
    private Record student;
    private List<ListItem> evaluations;
    /**
     * This student's results from TtListEltDao, refetched after an entry changes and handed to the
     * grid together with the checked set.
     */
    private SparseArray<Assignment> evaluationResults;
    ToolListAdapter listAdapter;
    private ClassroomHostScreen activityHost;
    /**
     * Checked evaluations keyed by list id; every built item starts checked, and a missing key
     * means unchecked.
     */
    private SparseArray<ListItem> selectedEvaluations;
    /**
     * The current evaluation, or null when none is current; only a long click sets it.
     */
    private ListItem selectedEvaluation;

    public OthersListFragment() {
    }

    /**
     * Flattens the two levels in display order, so each top-level item is followed directly by its
     * children for this class: tops A and B, where A has children C and D, give A, C, D, B. Needs
     * student to be loaded first, since both queries use its class id.
     */
    private List<ListItem> buildEvaluationList() {
        List<ListItem> topLevelEvaluations = TtListDao.getTopLevelOthers(student
            .classId);
        List<ListItem> displayedList = new ArrayList<>();

        for (ListItem evaluation : topLevelEvaluations) {
            displayedList.add(evaluation);
            displayedList.addAll(TtListDao.getByParentAndGroup(student.classId, evaluation.id));
        }

        return displayedList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        RelativeLayout vgDisplay = (RelativeLayout) inflater.inflate(R.layout.frag_student_ttlist_others,
            container, false);

        RecyclerView rvOthers = (RecyclerView) vgDisplay.findViewById(R.id.rvOthers);
        RecyclerView rvToolbar = (RecyclerView) vgDisplay.findViewById(R.id.rvTTlistToolbar);

        // Relies on onAttach having run, since infoHost is only set there; student must be loaded
        // before buildEvaluationList and the result query below, which both read its ids.
        this.student = StudentDao.getById(this.infoHost.getStudentId());
        this.selectedEvaluations = new SparseArray<>();
        this.selectedEvaluation = null; // initial default

        this.evaluationResults = TtListEltDao.getByStudent(student.id);

        this.evaluations = buildEvaluationList();
        // Every evaluation starts checked, so the first grid shows all of them; if an id repeats,
        // only the last item with that id is kept.
        for (ListItem evaluation : evaluations) {
            this.selectedEvaluations.append(evaluation.id, evaluation);
        }

        this.listAdapter = new ToolListAdapter(getContext(), this, this,
            ListItem.ItemState.OTHERS);
        this.listAdapter.setItems(evaluations);

        rvToolbar.setLayoutManager(new LinearLayoutManager(getContext()));
        rvToolbar.setAdapter(listAdapter);

        // The grid adapter starts with an empty field-type array and gets its data only through
        // setItems.
        this.gridAdapter = new TimetableListAdapter(new ListItem.FieldType[0]);
        rvOthers.setAdapter(this.gridAdapter);
        int colCount = 6;

        rvOthers.setLayoutManager(new GridLayoutManager(getContext(), colCount));


        // Gives the grid the checked set and results before the view is returned; the first layout
        // pass reads them, so no notify is sent here.
        this.onScreenAction(ClassroomHostScreen.ScreenAction.REFRESH, -1);
        return vgDisplay;
    }

    @Override
    public ListItem getCurrentItem() {
        return selectedEvaluation;
    }

    @Override
    public ListItem findVariant(String text) {
        return null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // We check that the hosting activity is implementing the interface we
        // defined
        try {
            this.activityHost = (ClassroomHostScreen) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                + " must implement ClassroomHostScreen");
        }

        try {
            this.infoHost = (StudentInformation) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                + " must implement StudentInformation");
        }
    }

    @Override
    public void onItemClick(ListItem item) {
        // Clicking the current evaluation also ends its current state, so isCurrent turns false
        // for it.
        if (selectedEvaluation != null && selectedEvaluation.id == item.id) {
            this.selectedEvaluation = null;
        }

        // Toggles membership by id: a checked item is removed and an unchecked one added. Either
        // way the grid gets the same set again and is fully redrawn.
        if (selectedEvaluations.get(item.id) != null) {
            selectedEvaluations.remove(item.id);
            gridAdapter.setItems(selectedEvaluations, evaluationResults);
            gridAdapter.notifyDataSetChanged();
        } else {
            selectedEvaluations.append(item.id, item);
            gridAdapter.setItems(selectedEvaluations, evaluationResults);
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemLongClick(ListItem item) {
        // A long click makes the item current and checked, then opens the entry dialog for this
        // student id.
        this.selectedEvaluation = item;
        // Only adds when the id is missing, so a long click never unchecks an item.
        if (selectedEvaluations.get(item.id) == null) {
            selectedEvaluations.append(item.id, item);
        }

        // selectedEvaluation is set before the dialog is shown, so getCurrentItem already returns
        // the long-clicked item when showEntryDialog runs.
        ItemDialogs.showEntryDialog(
            getContext(), activityHost, this, student
                .id, null);
    }

    @Override
    public int getMode() {
        return 0;
    }

    /**
     * ENTRY_UPDATED with -1 does nothing; with an id it clears the current item, refetches results and
     * redraws the grid. REFRESH only sets items without notifying and then falls through to the
     * default break.
     */
    public void onScreenAction(int action, int itemId) {
        switch (action) {
            case ClassroomHostScreen.ScreenAction.ENTRY_UPDATED:
                if (itemId != -1) {
                    this.selectedEvaluation = null;
                    this.listAdapter.updateItem(selectedEvaluations.get(itemId));
                    // Results are refetched before the grid gets them, so the updated entry is
                    // drawn.
                    this.evaluationResults = TtListEltDao.getByStudent(student
                        .id);

                    this.gridAdapter.setItems(this.selectedEvaluations, evaluationResults);
                    this.gridAdapter.notifyDataSetChanged();
                }
                break;

            case ClassroomHostScreen.ScreenAction.REFRESH:

                this.gridAdapter.setItems(selectedEvaluations, evaluationResults);

            default:
                break;
        }
    }

    @Override
    public void onMonthClick(String date) {
        // not used
    }

    @Override
    public void onDateClick(String date) {
        // not used
    }

    @Override
    public boolean isCurrent(ListItem item) {
        // Matches by id, not by reference, so any item with the same id counts as current.
        return this.selectedEvaluation != null && this.selectedEvaluation.id == item.id;
    }

    @Override
    public boolean isChecked(int i) {
        // The argument is looked up as a list id in the checked set, not as a position.
        return selectedEvaluations.get(i) != null;
    }

    @Override
    public SparseArray<ListItem> getChecked() {
        // Returns the live set rather than a copy, so the caller sees later toggles, and any
        // change the caller makes reaches the grid on its next setItems.
        return selectedEvaluations;
    }

    @Override
    public SparseArray<ListItem> getHidden() {
        return null;
    }

    @Override
    public boolean isHeader(int position) {
        return false;
    }

    @Override
    public boolean isExpanded(int position) {
        return false;
    }

    @Override
    public ListItem getItem(int position) {
        return null;
    }

    @Override
    public List<ListItem> getSubLists(int position) {
        return null;
    }

    @Override
    public List<ListItem> getChildren(int position) {
        return null;
    }
}
