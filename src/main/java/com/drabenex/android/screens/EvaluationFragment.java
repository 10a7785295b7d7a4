/*
 * Shows one student's grades for the class's evaluation lists as a grid and a line chart, next to
 * a side list that picks which evaluation items are shown. onAttach takes the host and the
 * student-id provider from the context. onCreateView then loads the student, that student's stored
 * assignments keyed by item id, and the top-level evaluation lists with their sub-lists, and marks
 * every item checked. Clicks in the side list add or remove items in checkedStudents, then re-feed
 * the grid and redraw the chart. onScreenAction reloads the assignments after an entry changes.
 * checkedStudents and evaluations are shared by the grid adapter, the chart and the
 * SelectionSource methods, so onCreateView must run before any click or screen action arrives.
 */
package com.drabenex.android.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.drabenex.android.classroomui.ItemDialogs;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.adapters.TimetableListAdapter;
import com.drabenex.android.screens.adapters.ToolListAdapter;
import com.drabenex.android.widget.chart.ChartValueFormatter;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Evaluation fragment.
 */
public class EvaluationFragment extends android.support.v4.app.Fragment implements ToolListAdapter.ItemActionListener, SelectionSource {


    /**
     * Evaluations details list.
     */
    private SparseArray<Assignment> evaluations;
    /**
     * The Students.
     */
    private List<ListItem> students;
    /**
     * The Student info.
     */
    private CalendarFragment.StudentInformation studentInfo;
    /**
     * The Activity.
     */
    private ClassroomHostScreen host;
    /**
     * The Student.
     */
    private Record student;

    /**
     * The evaluation chart.
     */
    private LineChart chart;


    /**
     * The Rating adapter.
     */
    private TimetableListAdapter ratingAdapter;



    /**
     * The Student adapter.
     */
    private ToolListAdapter studentAdapter;
    /**
     * The Selected studentName .
     */
    private ListItem selectedStudent;
    /**
     * The checked items.
     */
    private SparseArray<ListItem> checkedStudents;

    /**
     * Instantiates a new Evaluation fragment.
     */
    public EvaluationFragment() {
    }

    /**
     * Draw chart.
     */
    private void drawChart() {

          /* Filter students with evaluation */
        List<ListItem> filteredItems = new ArrayList<>();
        // Only letter or number items that are checked and have no children are
        // charted.
        for (ListItem i : students) {
            // An item is charted only if it is a letter or number field, is currently checked and
            // has no children, so lists that have sub-lists are left out. For example, a checked
            // number item with hasChildren false is kept, while a checked text item is dropped.
            if ((i.type == ListItem.FieldType.TYPE_LETTER || i.type == ListItem.FieldType.TYPE_NUMBER) && checkedStudents.get(i.id) != null && !i.hasChildren) {
                filteredItems.add(i);
            }

        }

          /* Get the students Names & Titles for the X axis */
        ArrayList<String> xAxis = new ArrayList<>();
        // The labels get a "-" at both ends, so the first and last labels hold no item and the
        // k-th filtered item lands on label k. This matches the x index i below, which starts at
        // 1. With items A and B the labels are "-", A, B, "-".
        xAxis.add("-");
        for (ListItem i : filteredItems) {
            xAxis.add(i.name);
        }
        xAxis.add("-");
          /* Get the evaluations for the Y axis */
        ArrayList<Entry> yAxis = new ArrayList<>();
        // i is the x position of each filtered item. It advances for every item, even one with no
        // assignment, so a missing grade leaves a gap instead of shifting later points left. With
        // three items where the second has no grade, points are drawn at x=1 and x=3 only.
        int i = 1;
        float entry;
        Entry val;
        for (ListItem tt : filteredItems) {
            // evaluations maps an item id to this student's stored assignment. A null result means
            // no grade is recorded, and no point is added for that item.
            Assignment e = evaluations.get(tt.id);
            if (e != null) {
                switch (tt.type) {
                    case TYPE_BOOLEAN:
                        entry = e.value;
                        break;

                    case TYPE_COUNT:
                        entry = e.value;
                        break;

                    // Letter grades map to a 1 to 20 scale with a plus, plain and minus step for
                    // each letter. The A steps are two apart (20, 18, 16) and all later steps are
                    // one apart. For example, "B" becomes 14 and "F-" becomes 1. Any text not
                    // listed keeps entryInt at 0.
                    case TYPE_LETTER:
                        int entryInt = 0;
                        switch (e.text) {
                            case "A+":
                                entryInt = 20;
                                break;
                            case "A":
                                entryInt = 18;
                                break;
                            case "A-":
                                entryInt = 16;
                                break;
                            case ("B+"):
                                entryInt = 15;
                                break;
                            case ("B"):
                                entryInt = 14;
                                break;
                            case ("B-"):
                                entryInt = 13;
                                break;
                            case ("C+"):
                                entryInt = 12;
                                break;
                            case ("C"):
                                entryInt = 11;
                                break;
                            case ("C-"):
                                entryInt = 10;
                                break;
                            case ("D+"):
                                entryInt = 9;
                                break;
                            case ("D"):
                                entryInt = 8;
                                break;
                            case ("D-"):
                                entryInt = 7;
                                break;
                            case ("E+"):
                                entryInt = 6;
                                break;
                            case ("E"):
                                entryInt = 5;
                                break;
                            case ("E-"):
                                entryInt = 4;
                                break;
                            case ("F+"):
                                entryInt = 3;
                                break;
                            case ("F"):
                                entryInt = 2;
                                break;
                            case ("F-"):
                                entryInt = 1;
                                break;
                            default:
                                break;
                        }
                        entry = entryInt;
                        break;

                    // A text item counts as 1 when its text is non-empty and as 0 otherwise.
                    case TYPE_TEXT:
                        if (e != null && !e.text.equals("")) {
                            entry = 1;
                        } else {
                            entry = 0;
                        }
                        break;

                    case TYPE_NUMBER:
                        entry = e.value;
                        break;

                    case TYPE_EVALUATIONBYCOLORCODE:
                        entry = 0;
                        break;

                    default:
                        entry = 0;
                        break;
                }

                // The third argument attaches the assignment itself to the point, next to its
                // value and x index.
                val = new Entry(entry, i, e);
                yAxis.add(val);
            }
            i++;
        }

        assert getContext() != null;
        String lineTitle = getContext().getString(R.string.string_evaluation);
        // A single data set, named from a string resource, holds all the points. Its line, circles
        // and chart border share the primary_dark colour.
        LineDataSet l1 = new LineDataSet(yAxis, lineTitle);

        l1.setColor(ContextCompat.getColor(getContext(), R.color.primary_dark));
            l1.setCircleRadius(8f);

            List<Integer> colorPalete = new ArrayList<>();
            colorPalete.add(ContextCompat.getColor(getContext(), R.color.primary_dark));
            l1.setCircleColors(colorPalete);
            l1.setValueTextSize(getResources().getDimension(R.dimen.dimen_graph_text));

            chart.setDrawGridBackground(false);
            chart.setDrawBorders(true);
            chart.setBorderColor(ContextCompat.getColor(getContext(), R.color.primary_dark));
            // LineData pairs the padded label list with the data set, so the number of labels sets
            // the x range. ChartValueFormatter formats the value text drawn on each point.
            LineData data = new LineData(xAxis, l1);
        data.setValueFormatter(new ChartValueFormatter());
              /* set data */
            chart.setData(data);
              /* redraw */
            chart.invalidate();
    }


    /**
     * Collect the students to be evaluated.
     *
     * @return the list of students to evaluate, depending on the student selected.
     */
    private List<ListItem> collectStudents() {


          /* Collect the students */
        List<ListItem> selectedStudentEvaluations = new ArrayList<>();

        // For each top-level evaluation list of the student's class, the list is added first and
        // its sub-lists directly after it. Top-level P1 with children C1 and C2, then P2 with
        // none, gives P1, C1, C2, P2. Only one level of children is fetched.
        for (ListItem tti : TtListDao.getTopLevelEvaluations(student.classId)) {
            selectedStudentEvaluations.add(tti);
            List<ListItem> tmpTtList = TtListDao.getByParentAndGroup(student.classId, tti.id);
            selectedStudentEvaluations.addAll(tmpTtList);
        }
        return selectedStudentEvaluations;
    }

    /**
     * Initializes the screen, generating the ListViews
     * @return View View of this Fragment.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                        final Bundle savedInstanceState) {
        //get the View
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.frag_student_ttlist_eval,
                container, false);

        ///get the Controls

        this.chart = (LineChart) rootView.findViewById(R.id.lcEvaluations);
        // The first view is the grade grid fed by ratingAdapter. The second is the side list of
        // evaluation items.
        RecyclerView studentList = (RecyclerView) rootView.findViewById(R.id.rvEvaluations);
        RecyclerView toolListView = (RecyclerView) rootView.findViewById(R.id.rvTTlistToolbar);

        // The student must be loaded before the evaluations and items, because both queries use its
        // id or group id.
        student = StudentDao.getById(studentInfo.getStudentId());
        // Both are reset each time the view is created, so a recreated view again starts with
        // every item checked and nothing selected.
        checkedStudents = new SparseArray<>();
        selectedStudent = null;

          /* Collect the evaluations */
        evaluations = TtListEltDao.getByStudent(student.id);

        // The side list shows this full list, while the grid and the chart use only the checked
        // items.
        students = collectStudents();

        for (ListItem i : students) {
            checkedStudents.append(i.id, i);
        }

        // The side list gets this fragment as both its action listener and its selection source,
        // so it reads isChecked and getCurrentItem from the fields here.
        studentAdapter = new ToolListAdapter(getContext(), this, this, ListItem.ItemState.EVALUATION);
        studentAdapter.setItems(students);

        toolListView.setLayoutManager(new LinearLayoutManager(getContext()));
        //set the ListView to the Adapater
        toolListView.setAdapter(studentAdapter);


        // The grid is limited to number and letter fields, the same two types the chart keeps.
        ListItem.FieldType[] neededTypesEnum =
                {ListItem.FieldType.TYPE_NUMBER, ListItem.FieldType.TYPE_LETTER};

        //Create the Timetable
        ratingAdapter = new TimetableListAdapter(neededTypesEnum);

        // set the GridView to the Adapater
        studentList.setAdapter(ratingAdapter);
        // The grade grid is laid out in six columns.
        studentList.setLayoutManager(new GridLayoutManager(getContext(), 6));

        // REFRESH hands checkedStudents and evaluations to ratingAdapter, so this call must come
        // after the adapter is created above.
        onScreenAction(ClassroomHostScreen.ScreenAction.REFRESH, -1);

        // The item labels sit below the plot.
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis yLeft = chart.getAxisLeft();
        yLeft.u();

        yLeft.s();
        yLeft.m();

            // The right axis and the legend are turned off, so values are read against the left
            // axis only.
            YAxis yRight = chart.getAxisRight();
            yRight.setEnabled(false);
            chart.getLegend().setEnabled(false);

        chart.setDescription("");
        // Extra offsets of 40 on every side add room around the plot area.
        chart.setExtraLeftOffset(40);
        chart.setExtraTopOffset(40);
        chart.setExtraRightOffset(40);
        chart.setExtraBottomOffset(40);

        // drawChart reads chart, students, checkedStudents and evaluations, so it runs last, once
        // all four are set.
        drawChart();

        return rootView;
    }

    @Override
    public final ListItem getCurrentItem() {
        return selectedStudent;
    }

    /**
     * This screen has no session variants, so findVariant returns null whatever header it gets.
     */
    @Override
    public final ListItem findVariant(final String header) {
        return null;
    }

    @Override
    public final boolean isCurrent(final ListItem element) {
        return (selectedStudent != null && selectedStudent.id == element.id);
    }

    /**
     * The SelectionSource methods from here to getMode return fixed values: no hidden items, no
     * expanded groups or headers, no item lookup, no sub-lists and mode 0.
     */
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

    /**
     * The context must implement both ClassroomHostScreen and CalendarFragment.StudentInformation.
     * If either is missing, a ClassCastException naming that interface is thrown. onCreateView
     * needs studentInfo, and the entry dialog needs host.
     */
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            this.host = (ClassroomHostScreen) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ClassroomHostScreen");
        }

        try {
            this.studentInfo = (CalendarFragment.StudentInformation) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement StudentInformation");
        }
    }

    /**
     * A long click selects the item and opens the entry dialog for this student, passing null
     * where CalendarFragment.onDateClick passes the clicked date.
     */
    @Override
    public final void onItemLongClick(final ListItem item) {
        selectedStudent = item;
        if (checkedStudents.get(item.id) != null) {
            checkedStudents.append(item.id, item);
        }
              /* Display the Entry dialog */
              ItemDialogs.showEntryDialog(
            getContext(), host, this, student.id,  null);
    }


    /**
     * A click toggles the item in checkedStudents, and clicking the selected item also clears the
     * selection. Either way the grid gets the new set and the chart is redrawn. Unchecking the
     * last charted item leaves a chart with only the two "-" labels and no points.
     */
    @Override
    public final void onItemClick(final ListItem item) {
        if (selectedStudent != null && selectedStudent.id == item.id) {
            selectedStudent = null;
        }
        if (checkedStudents.get(item.id) != null) {
            checkedStudents.remove(item.id);

            ratingAdapter.setItems(
                    checkedStudents,
                    evaluations
            );
              
                  ratingAdapter.notifyDataSetChanged();
                  drawChart();
        } else {
            checkedStudents.append(item.id, item);
            ratingAdapter.setItems(checkedStudents, evaluations);
              
                  ratingAdapter.notifyDataSetChanged();
                  drawChart();
        }
    }

    /**
     * Date and month clicks do nothing on this screen.
     */
    @Override
    public final void onDateClick(final String date) {
     /*None*/
    }

    @Override
    public final void onMonthClick(final String date) {
        //none
    }


    /**
     * An id counts as checked when checkedStudents has an entry for it.
     */
    @Override
    public final boolean isChecked(final int studentId) {
        return (checkedStudents.get(studentId) != null);
    }



    /**
     * The field itself is returned, so changes made through it show up in this fragment and in
     * every adapter holding it.
     */
    @Override
    public final SparseArray<ListItem> getChecked() {
        return checkedStudents;
    }


    @Override
    public final List<ListItem> getChildren(final int groupId) {
        return null;
    }

    /**
     * On screen action.
     *
     * @param action   the action
     * @param itemId the list id
     */
    public final void onScreenAction(final int action, final int itemId) {

        // REFRESH only re-feeds the grid with the current sets. It neither reloads from the
        // database nor redraws the chart.
        switch (action) {

            case ClassroomHostScreen.ScreenAction.REFRESH:
         
                ratingAdapter.setItems(checkedStudents, evaluations);
                break;

            case ClassroomHostScreen.ScreenAction.ENTRY_UPDATED:
             
                // An id of -1 is ignored. Otherwise the id is used as a key into
                // checkedStudents, so the target is null when that id is not checked.
                if (itemId != -1) {
                    // With a real id, the selection is cleared, that row is refreshed in the side
                    // list, this student's assignments are reloaded, and the grid and chart are
                    // rebuilt. After item 7 is edited, for example, the reloaded grades move its
                    // point on the chart.
                    selectedStudent = null;
                    //update the selection on the Studentlist.
                    ListItem targetItem = checkedStudents.get(itemId);

                    studentAdapter.updateItem(targetItem);

                      /* Collect the evaluations */
                    evaluations = TtListEltDao.getByStudent(student.id);

                    ratingAdapter.setItems(
                            checkedStudents,
                            evaluations
                            );

                    ratingAdapter.notifyDataSetChanged();
                    drawChart();
                }
                break;

            // Other actions are ignored here.
            default:
                break;

        }

    }

}
