/*
 * Builds a two-part student table. The constructor collects the non-empty item groups from the
 * controller's selection source and the session's sheets, then adds a left part and a body part.
 * It then equalizes their header heights and records the widths of the left header's right row,
 * and only after that do the parts fill their rows. Later, handleAction routes screen events to
 * the body, resizes cells when display options change, and recalculates a single student's totals.
 * onClick either selects a student or opens an entry dialog, depending on the tags of the tapped
 * view.
 */
package com.drabenex.android.widget.table;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabenex.android.classroomui.ItemDialogs;
import com.drabenex.android.data.dao.ClassroomReportBuilder;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.ListItem.ItemState;
import com.drabenex.android.lesson.LessonSheet;
import com.drabenex.android.screens.ClassroomHostScreen;
import com.drabenex.android.screens.ClassroomHostScreen.ScreenAction;
import com.drabenex.android.screens.SelectionSource;
import com.drabenex.android.tools.ViewUtils;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Student table made of a left part and a body part whose header rows and cells are kept aligned.
 */
public final class StudentGridView extends LinearLayout implements View.OnClickListener {

    /**
     * Host screen that supplies the session, its settings and its sheets, and receives student
     * selections.
     */
    public ClassroomHostScreen controller;
    /**
     * Taken from the controller once, in the constructor; onClick still fetches
     * controller.getSelectionSource() anew for the dialog.
     */
    public SelectionSource dataSource;

    LeftBodyView leftView;
    public TableBodyView bodyView;

    /**
     * Filled by collectColumnWidths with one entry per child of the left header's right row, in
     * child order.
     */
    public Integer[] columnWidths;

    /**
     * Row height in pixels: the photo width dimension when pictures are shown, otherwise the table
     * line height; it is recomputed on DISPLAY_OPTIONS_CHANGED.
     */
    public int cellHeight;
    public List<LessonSheet> students;

    List<List<ListItem>> rowGroups = new ArrayList<List<ListItem>>();
    List<ListItem> sessionItems;
    List<ListItem> evaluationItems;
    List<ListItem> otherItems;

    public StudentGridView(final Context context, final ClassroomHostScreen controller) {
        super(context);

        this.controller = controller;
        dataSource = controller.getSelectionSource();
        
        if (this.controller.getSession().settings.showPicture) {
            cellHeight = (int) this.getResources().getDimension(R.dimen.photo_width);
        } else {
            cellHeight = (int) this.getResources().getDimension(R.dimen.dimen_table_line_height);
        }

        sessionItems = dataSource.getChildren(ItemState.SESSION);
        evaluationItems = dataSource.getChildren(ItemState.EVALUATION);
        otherItems = dataSource.getChildren(ItemState.OTHERS);
        // Only non-empty groups are kept, in session, evaluation, others order, so a group's
        // index in rowGroups can differ from its state.
        if (sessionItems.size() > 0) {
            rowGroups.add(sessionItems);
        }
        if (evaluationItems.size() > 0) {
            rowGroups.add(evaluationItems);
        }
        if (otherItems.size() > 0) {
            rowGroups.add(otherItems);
        }

        this.students = this.controller.getSession().sheets;

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setMargins(0, 0, 0, 0);
        this.setLayoutParams(layout);

        // Both parts are constructed with this table only after the item groups, the students and
        // the cell height are set.
        leftView = new LeftBodyView(this.getContext(), this);
        bodyView = new TableBodyView(this.getContext(), this);

        addView(leftView);
        addView(bodyView);

        // Alignment and width collection read the header views of both parts, so they run only
        // after both parts are built and added; filling the rows comes last.
        alignColumns();
        collectColumnWidths();

        leftView.refresh();
        bodyView.rebuild();
    }

    /**
     * Aligns the header heights of the left part and the body so that their rows line up.
     */
    private void alignColumns() {

        // Two separate maxima are kept. maxLeftHeight covers each section's title view and the
        // left header's left row, and maxBodyHeight covers every column row and the left header's
        // right row. Both start at 0, so with no sections the left header's own rows decide.
        // Example: titles of 40 and 52 px with a left row of 48 px give maxLeftHeight 52.
        int maxLeftHeight = 0;
        int maxBodyHeight = 0;

        int bodyColumnCount = bodyView.headerRow.getChildCount();

        for (int i = 0; i < bodyColumnCount; i++) {
            SectionHeaderView header = (SectionHeaderView) bodyView.headerRow.getChildAt(i);

            // the first child is the section's title, the columns follow
            int childHeight = ViewUtils.measureHeight(header.getChildAt(0));
            if (maxLeftHeight > childHeight) {
                childHeight = maxLeftHeight;
            } else {
                maxLeftHeight = childHeight;
            }

            for (TableColumn col : header.section.columns) {
                childHeight = ViewUtils.measureHeight(col.rowLayout);
                if (maxBodyHeight > childHeight) {
                    childHeight = maxBodyHeight;
                } else {
                    maxBodyHeight = childHeight;
                }
            }
        }

        // the left part's header takes part in both maximum heights
        int leftHeaderHeight = ViewUtils.measureHeight(leftView.headerView.leftRow);
        if (maxLeftHeight > leftHeaderHeight) {
            leftHeaderHeight = maxLeftHeight;
        } else {
            maxLeftHeight = leftHeaderHeight;
        }

        int rightHeaderHeight = ViewUtils.measureHeight(leftView.headerView.rightRow);
        if (maxBodyHeight > rightHeaderHeight) {
            rightHeaderHeight = maxBodyHeight;
        } else {
            maxBodyHeight = rightHeaderHeight;
        }

        // The second pass writes the maxima back: each section title gets maxLeftHeight and each
        // column row gets maxBodyHeight.
        for (int i = 0; i < bodyColumnCount; i++) {
            SectionHeaderView header = (SectionHeaderView) bodyView.headerRow.getChildAt(i);

            // align with left table header
            View headerplaceholder = header.getChildAt(0);
            // The weight shares leftover space within the header.
            LayoutParams headerPlaceHolderParams = new LayoutParams(LayoutParams.MATCH_PARENT, maxLeftHeight);
            headerPlaceHolderParams.weight = 1.0f;
            headerplaceholder.setLayoutParams(headerPlaceHolderParams);

            for (TableColumn col : header.section.columns) {
                col.rowLayout.getLayoutParams().height = maxBodyHeight;
            }
        }

        // The left header's rows get the same two heights, so each lines up with its counterpart
        // in the body header.
        LinearLayout row = leftView.headerView.leftRow;
        LayoutParams leftLayout = new LayoutParams(LayoutParams.MATCH_PARENT, maxLeftHeight);
        leftLayout.weight = 1.0f;
        row.setLayoutParams(leftLayout);

        row = leftView.headerView.rightRow;
        LayoutParams rightParams = new LayoutParams(LayoutParams.MATCH_PARENT, maxBodyHeight);
        rightParams.weight = 1.0f;
        row.setLayoutParams(rightParams);
    }

    /**
     * Uses a child's explicit layout width when it is positive. MATCH_PARENT and WRAP_CONTENT are
     * negative constants, so those children, and a width of 0, are measured instead. Example: a
     * fixed 120 px child and a wrap-content child measuring 80 px give [120, 80].
     */
    private void collectColumnWidths() {
        List<Integer> widths = new ArrayList<Integer>();
        int count = leftView.headerView.rightRow.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = leftView.headerView.rightRow.getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            widths.add(params.width > 0 ? params.width : ViewUtils.measureWidth(child));
        }
        columnWidths = widths.toArray(new Integer[widths.size()]);
    }

    /**
     * Passes the visibility straight to the body row for that item id.
     */
    public void updateCell(int itemId, int visibility) {
        bodyView.setRowVisibility(itemId, visibility);
    }

    /**
     * columnNumber is used as an item id, since it is passed to dataSource.getItem, and student is
     * compared against each sheet's item id.
     */
    public void handleAction(int action, int columnNumber, int student) {
        if (action == ScreenAction.ITEM_ADDED) {
        	bodyView.onItemChanged(action, columnNumber, null);
        	
        } else if (action == ScreenAction.ITEM_REMOVED) {
        	bodyView.onItemChanged(action, columnNumber, null);
        	
        } else if (action == ScreenAction.ITEM_EDITED) {
            // refresh the item, then realign the columns
            bodyView.onItemChanged(action, columnNumber, null);
            // Realignment runs after the body has handled the edit, so it measures the updated
            // headers.
            alignColumns();
        	
        } else if (action == ScreenAction.DISPLAY_OPTIONS_CHANGED) {
        	// the cell height depends on whether photos are shown
        	if (this.controller.getSession().settings.showPicture) {
                cellHeight = (int) this.getResources().getDimension(
                        R.dimen.photo_width);
            } else {
                cellHeight = (int) this.getResources().getDimension(
                        R.dimen.dimen_table_line_height);
            }
            // Existing cells are resized in place: each row of cellsByRow is walked by position,
            // and every cell container takes body.model.cellHeight and is laid out again.
            leftView.updateColumnVisibility();
            TableBodyView body = this.bodyView;
            for (int i = 0; i < body.cellsByRow.size(); i++) {
                SparseArray<TableCell> row = body.cellsByRow.valueAt(i);
                for (int j = 0; j < row.size(); j++) {
                    row.valueAt(j).container.getLayoutParams().height = body.model.cellHeight;
                    row.valueAt(j).container.requestLayout();
                }
            }
        	
        } else if (action == ScreenAction.ENTRY_UPDATED) {
            // update a single sheet
            if (columnNumber != -1) {
                // search for this student's index in this class
                int index = 0;
                // This is a linear search by student id. Example: sheets with ids 7, 9 and 12 and
                // student 9 stop at index 1, while an unknown id leaves index equal to the list
                // size.
                for (LessonSheet sheet : students) {
                    if (sheet.item.id == student) {
                        break;
                    }
                    index++;
                }
                // No sheet of this table holds the student: there is no row to update.
                if (index == students.size()) {
                    return;
                }

                ListItem item = dataSource.getItem(columnNumber);

                // The sheet is recalculated for the item before the body redraws that cell with
                // it.
                ClassroomReportBuilder.accumulate(students.get(index), item, dataSource);
                bodyView.onItemChanged(action, columnNumber, students.get(index));

                // the linked item is refreshed too
                if (item.parentId > 0) {
                    ClassroomReportBuilder.accumulate(students.get(index), dataSource.getItem(item.parentId), dataSource);
                    bodyView.onItemChanged(action, item.parentId, students.get(index));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every clickable view must carry an Integer STUDENT_ID tag, because unboxing a missing
        // tag throws NullPointerException.
        int studentValue = (Integer) view.getTag(R.id.STUDENT_ID);

        // Views without an item tag only select the student.
        if (view.getTag(R.id.TTLIST_ID) == null) {
            controller.selectStudent(studentValue);
            return;
        }

        int itemId = (Integer) view.getTag(R.id.TTLIST_ID);
        // A cell opens the entry dialog only when its item is the current item; clicks with no
        // current item, or on another item's cell, do nothing.
        if (dataSource.getCurrentItem() == null || dataSource.getCurrentItem().id != itemId) {
            return;
        }

        ItemDialogs.showEntryDialog(view.getContext(), controller, controller.getSelectionSource(), studentValue, null);
    }
}
