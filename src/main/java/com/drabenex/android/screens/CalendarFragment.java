package com.drabenex.android.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drabenex.android.classroomui.ItemDialogs;
import com.drabenex.android.classroomui.TtListHelper;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.adapters.CalendarAdapter;
import com.drabenex.android.screens.adapters.ToolListAdapter;
import com.drabenex.android.tools.DateUtils;
import com.drabenex.android.widget.SpacingDecoration;
import com.teachertoolfree.android.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment showing a list of items next to a calendar for the current class.
 */
public class CalendarFragment extends android.support.v4.app.Fragment implements ToolListAdapter.ItemActionListener, SelectionSource {

    /**
     * Parent Activity
     */
    private ClassroomHostScreen host;


    /**
     * The student shown.
     */
    private Record student;


    /**
     * The calendar view.
     */
    private RecyclerView calendarView;

    /**
     * The Adapter for the item list.
     */
    private ToolListAdapter studentAdapter;
    private CalendarAdapter calendarAdapter;
    private ListItem selectedStudent;
    private SparseArray<ListItem> checkedStudents;
    public interface StudentInformation {
        int getStudentId();
    }

    private StudentInformation studentInfo;
    private GridLayoutManager gridManager;

    /**
     * Instantiates a new Calendar Fragment.
     */
    public CalendarFragment() {
    }

    /**
     * Initializes the screen, generating the ListViews.
     *
     * @param inflater           Layout inflater used to generate the Layout
     * @param container          The element to contain this.
     * @param savedInstanceState the saved state
     * @return View View of this Fragment.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                        final Bundle savedInstanceState) {

        //get the View
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.frag_student_ttlist_auto,
                container, false);


        // studentInfo is assigned in onAttach(Context), so attaching must happen before the view is
        // created. The student also supplies the group id used on the next line.
        student = StudentDao.getById(studentInfo.getStudentId());
        List<ListItem> studentList = TtListDao.getTopLevelSessions(student.classId);

        // Selection and checks start empty every time the view is created.
        checkedStudents = new SparseArray<>();
        selectedStudent = null;


        rootView.setVisibility(View.VISIBLE);

        //get the Lists
        RecyclerView toolListView = (RecyclerView) rootView.findViewById(R.id.rvTTlistToolbar);

        calendarView = (RecyclerView) rootView.findViewById(R.id.rvCalendar);
        // The adapters survive across view creation. studentAdapter is always replaced;
        // setupCalendar gives a new view a new calendarAdapter, built with the current student.
        if (studentAdapter != null) {
            studentAdapter.notifyDataSetChanged();
        }
        if (calendarAdapter != null) calendarAdapter.notifyDataSetChanged();

        studentAdapter = new ToolListAdapter(getContext(), this, this, ListItem.ItemState.SESSION);
        studentAdapter.setItems(studentList);

        toolListView.setLayoutManager(new LinearLayoutManager(getContext()));
        //set the ListView to the Adapater
        toolListView.setAdapter(studentAdapter);

        FloatingActionButton fabZoom = (FloatingActionButton) rootView.findViewById(R.id.fabZoom);

        fabZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                int span = 1;
                // span becomes 3 only when gridManager.getSpanCount() is 1, and 1 otherwise. The same value
                // is stored in calendarAdapter.viewType so the adapter and the layout manager
                // agree.
                if (gridManager.getSpanCount() == 1) span = 3;
                    gridManager.setSpanCount(span);
                calendarAdapter.viewType = span;
                calendarAdapter.notifyDataSetChanged();
                gridManager.removeAllViews();
            }
        });



        setupCalendar();

        return rootView;
    }

    public final void setupCalendar() {
        // Creation, layout manager and spacing happen only on the first call for each view. Later
        // calls reuse the existing adapter, so the decoration is not added twice.
        if (calendarAdapter == null || calendarView.getAdapter() == null) {
            // set Format for calendarView
            gridManager = new GridLayoutManager(getContext(), 3);
            calendarView.setLayoutManager(gridManager);
            calendarAdapter = new CalendarAdapter(getContext(), student, this, this);
            calendarView.setAdapter(calendarAdapter);

            assert getContext() != null;
            calendarView.addItemDecoration(new SpacingDecoration(getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.dimen_calendar_month_space)));

        } else {
            calendarAdapter.reloadEvaluations();
            calendarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final ListItem getCurrentItem() {
        return selectedStudent;
    }

    @Override
    public final ListItem findVariant(final String header) {
        // Only a selected leaf item has variants. With no selection, or a non-leaf selection, the
        // result is null.
        if (selectedStudent != null
                && selectedStudent.state == ListItem.ItemState.SESSION) {
            if ("".equals(header))
                return TtListHelper.findOrCreateVariant(selectedStudent, true);
            return TtListHelper.findOrCreateVariant(selectedStudent, header, true);
        }
        return null;
    }

    @Override
    public final boolean isCurrent(final ListItem element) {
        return (selectedStudent != null && selectedStudent.id == element.id);
    }

    @Override
    public final SparseArray<ListItem> getHidden() {
        return null;
    }


    @Override
    public final boolean isExpanded(final int group) {
        return false;
    }

    @Override
    public final boolean isHeader(final int group) {
        return false;
    }

    @Override
    public final ListItem getItem(final int id) {
        return null;
    }

    @Override
    public final List<ListItem> getSubLists(final int i) {
        return null;
    }

    @Override
    public final int getMode() {
        return 0;
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);


        try {
            // The context must implement both ClassroomHostScreen and StudentInformation. Each
            // missing type fails on attach with its own message.
            this.host = (ClassroomHostScreen) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ClassroomHostScreen");
        }

        try {
            this.studentInfo = (StudentInformation) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement StudentInformation");
        }
    }

    @Override
    public final void onItemLongClick(final ListItem item) {
        // Long-clicking the selected item again clears the selection. Choosing a different item
        // adds the previous one to the checked set if it is absent and refreshes its row.
        ListItem previous = selectedStudent;
        selectedStudent = item;
        if (previous != null) {
            if (previous.id != item.id) {
                if (checkedStudents.get(previous.id) == null) {
                    checkedStudents.append(previous.id, previous);
                }
                studentAdapter.updateItem(previous);
            } else {
                selectedStudent = null;
            }
        }
        calendarAdapter.notifyDataSetChanged();
    }


    @Override
    public final void onItemClick(final ListItem item) {
        // A click clears the selection when it hits the selected item. It then toggles the item's
        // checked state either way.
        if (selectedStudent != null && selectedStudent.id == item.id) {
            selectedStudent = null;
        }
        if (checkedStudents.get(item.id) != null) {
            checkedStudents.remove(item.id);
            calendarAdapter.notifyDataSetChanged();
        } else {
            checkedStudents.append(item.id, item);
            calendarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onDateClick(final String item) {
        // The entry dialog opens only while an item is selected. Otherwise the date click does
        // nothing.
        if (selectedStudent != null) {
            ItemDialogs.showEntryDialog(
                    getContext(), host, this, student.id, item);
        }
    }

    @Override
    public final void onMonthClick(final String item) {

        // This is the same span toggle as the zoom button, so each month click also switches the
        // grid layout.
        int span = 1;
        if (gridManager.getSpanCount() == 1) span = 3;
        gridManager.setSpanCount(span);
        calendarAdapter.viewType = span;
        calendarAdapter.notifyDataSetChanged();
        gridManager.removeAllViews();


        // scroll to the month of the given date, or to the top if it is not shown
        Date date = DateUtils.parseDate(item);
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        int position = 0;
        boolean found = false;
        // A month matches only when compareTo returns 0, meaning both Calendars hold the same
        // instant. position counts the months before the match; for example, the third month gives
        // 2. With no match, the list scrolls to the top.
        for (Calendar month : calendarAdapter.months) {
            if (month.compareTo(target) == 0) {
                found = true;
                break;
            }
            position++;
        }
        if (!found) {
            position = 0;
        }
        gridManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public final boolean isChecked(final int studentId) {
        return (checkedStudents.get(studentId) != null);
    }


    @Override
    public final SparseArray<ListItem> getChecked() {
        return checkedStudents;
    }


    @Override
    public final List<ListItem> getChildren(final int groupId) {
        return null;
    }

}
