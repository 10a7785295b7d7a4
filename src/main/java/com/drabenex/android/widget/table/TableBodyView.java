/*
 * Builds the scrollable body of the student table: a header row holding one SectionHeaderView per
 * item state, above a vertically scrolling container with one vertical cell container for each
 * item and nested item. Containers are keyed by item id in rowViews and cellsByRow and are reached
 * by their child position in bodyContainer. rebuild() fills them with one TableCell per student,
 * visiting items in the same order they were created, so each cell lands in its item's container.
 * setRowVisibility() and onItemChanged() keep the section headers, the containers and the cells in
 * step when items are shown, hidden, edited, added, removed, or when one student's entry changes.
 */
package com.drabenex.android.widget.table;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.ListItem.ItemState;
import com.drabenex.android.lesson.LessonSheet;
import com.drabenex.android.screens.ClassroomHostScreen.ScreenAction;
import com.drabenex.android.tools.ViewUtils;
import com.teachertoolfree.android.R;

import java.util.List;

/**
 * ====================================
 * Description: Display all CELLS Data...
 * Dependencies; 1-TableRowBuilder => 2-TableColumn => 3-TableSubCell => 4-TableCell
 *
 */
public final class TableBodyView extends HorizontalScrollView {

    /**
     * Section headers for the session, evaluation and other states, placed left to right in
     * headerRow in that order.
     */
    private SectionHeaderView firstGroupView;
    private SectionHeaderView secondGroupView;
    private SectionHeaderView thirdGroupView;
    /**
     * Item id to its vertical cell container in bodyContainer.
     */
    private SparseArray<View> rowViews;
    LinearLayout headerRow;

    /**
     * Item id to a map of student id to that student's cell for the item, so one cell can be
     * rebound without rebuilding.
     */
    SparseArray<SparseArray<TableCell>> cellsByRow;
    ScrollView bodyScroll;

    /**
     * Horizontal row of cell containers; a container's child index here is the index that addCell
     * and rebuild use.
     */
    private LinearLayout bodyContainer;

    public StudentGridView model;


    /**
     * Displays all cells of the table.
     */
    public TableBodyView(Context context, StudentGridView m) {
        super(context);
        model = m;

        rowViews = new SparseArray<>();
        cellsByRow = new SparseArray<>();

        // Create & add view to parent...
        LinearLayout c = new LinearLayout(getContext());
            c.setOrientation(LinearLayout.VERTICAL);


        headerRow = new LinearLayout(getContext());
            headerRow.setOrientation(LinearLayout.HORIZONTAL);

            // Création de la vue à scroller.
        bodyScroll = new SyncScrollView(getContext(), model);
            bodyScroll.setTag("RIGHT_BODY_SCROLLVIEW_TAG");
            bodyScroll.setVerticalScrollbarPosition(SCROLLBAR_POSITION_RIGHT);
            ViewUtils.styleScrollView(bodyScroll);


        bodyContainer = new LinearLayout(getContext());
            bodyContainer.setOrientation(LinearLayout.HORIZONTAL);
        c.addView(headerRow);
        c.addView(bodyScroll);
        bodyScroll.addView(bodyContainer);
        addView(c);


        //////////////////////////////////////////////////////////////////
        // 1) Contruction des Vues en-tête de colonnes
        //////////////////////////////////////////////////////////////////
        firstGroupView = new SectionHeaderView(getContext(), model, ItemState.SESSION );
        headerRow.addView(firstGroupView);

        secondGroupView = new SectionHeaderView(getContext(), model, ItemState.EVALUATION);
        headerRow.addView(secondGroupView);

        thirdGroupView = new SectionHeaderView(getContext(), model, ItemState.OTHERS);
        headerRow.addView(thirdGroupView);


        //////////////////////////////////////////////////////////////////
        // 2) Contruction des Containers de colonnes
        //////////////////////////////////////////////////////////////////

        addSectionRows(model.sessionItems);
        addSectionRows(model.evaluationItems);
        addSectionRows(model.otherItems);

        // Containers start empty here; cells appear only when rebuild is called.
        updateRowVisibility();

    }


    ////////////////////////////////////////////////////////////
    // COLUMN Builder
    ////////////////////////////////////////////////////////////
    private SectionHeaderView groupFor(int state){
        SectionHeaderView findThis;
        switch (state){
            case ItemState.SESSION:
                findThis = firstGroupView;
                break;
            case ItemState.EVALUATION:
                findThis = secondGroupView;
                break;
            default:
                findThis = thirdGroupView;
                break;
        }
        return findThis;
    }
    /**
     * Creates one cell for a student and item, tags it with both ids for the model's click
     * handler, appends it to the container at child index index, records it in cellsByRow and
     * binds its values; layoutIdx is the student's position in model.students.
     */
    private void addCell(ListItem header, Assignment state, Assignment answer, int index, int layoutIdx, LessonSheet sheet) {
        // A session item with no stored state gets a placeholder assignment showing "-".
        if (state == null && header.state == ItemState.SESSION) {
            state = new Assignment();
            state.text = "-";
        }

        TableCell cellView = new TableCell(getContext(), layoutIdx, model.cellHeight, header);
        final LinearLayout parent = (LinearLayout) bodyContainer.getChildAt(index);

        cellView.container.setTag(R.id.STUDENT_ID, sheet.item.id);
        cellView.container.setTag(R.id.TTLIST_ID, header.id);
        cellView.container.setOnClickListener(model);
        parent.addView(cellView.container);
        // The item's entry in cellsByRow must already exist, made by addRowContainer for
        // header.id.
        cellsByRow.get(header.id).append(sheet.item.id, cellView);


        cellView.bindCell(header, state, answer);
    }
    /**
     * Adds one empty container per item and, for non-session items with children, one per nested
     * item read from TtListDao right after its parent.
     */
    private void addSectionRows(List<ListItem> items) {
        List<ListItem> nestedItems;

        for (ListItem i : items) {
            addRowContainer(i.id, -1);
            if (i.hasChildren) {
                // Session items never get nested containers, even when they have children.
                if (i.state != ItemState.SESSION) {
                    nestedItems = TtListDao.getByParent(i.id);
                    if (nestedItems.size() > 0)
                        for (ListItem subItem : nestedItems) {
                            addRowContainer(subItem.id, -1);
                        }
                }
            }
        }
    }

    /**
     * Each container is shown only when the data source reports its item id as expanded.
     */
    private void updateRowVisibility() {
        final int size = rowViews.size();
        int id;

        for (int i = 0; i < size; i++) {
            id = rowViews.keyAt(i);

            if(model.dataSource.isExpanded(id)) {
                rowViews.get(id).setVisibility(View.VISIBLE);
            }else {
                rowViews.get(id).setVisibility(View.GONE);
            }
        }
    }
    /**
     * Creates a container one line width wide and registers it under dataId; an at of -1 appends
     * it, any other value inserts it at that child index.
     */
    private void addRowContainer(int dataId, int at) {
        LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.dimen_table_line_width),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Using an id already present replaces its entry in both maps.
        rowViews.put(dataId, row);
        cellsByRow.put(dataId, new SparseArray<TableCell>());
        if(at == -1) bodyContainer.addView(row);
        else bodyContainer.addView(row, at);
    }

    ////////////////////////////////////////////////////////////
    // Public API
    ////////////////////////////////////////////////////////////
    /**
     * Rebuilds the cells of every student.
     */
    public final void rebuild() {
        // Only the cells are cleared; the containers and their map entries stay, so rebuild can
        // refill them by index.
        int size = bodyContainer.getChildCount();
        for (int i = 0; i < size; i++)
            ((LinearLayout) bodyContainer.getChildAt(i)).removeAllViews();

        int index;
        SparseArray<Assignment> studentAssignments;
        // Nested lists are fetched from TtListDao once per item id for the whole rebuild instead
        // of once per student.
        SparseArray<List<ListItem>> nestedCache = new SparseArray<>();
        List<ListItem> nestedList;


        if (model.rowGroups.size() > 0) {
            int i=0;
            for (LessonSheet each : model.students) {
                index = 0;
                // index restarts at 0 for each student and advances once per item and nested item,
                // so it must follow the container order set up by addSectionRows; with two items
                // where the first has three nested items, the second item's cell goes to container
                // 4.
                for (List<ListItem> list : model.rowGroups) {
                    for (ListItem item : list) {
                        addCell(
                                item, each.firstStates.get(item.id), each.answers.get(item.id), index, i, each
                        );
                        ++index;
                        // Mirrors addSectionRows: only non-session items with children have nested
                        // containers to fill.
                        if (item.hasChildren && item.state != ItemState.SESSION) {

                            studentAssignments = each.nestedStates.get(item.id);
                            nestedList = nestedCache.get(item.id);
                            if (nestedList == null) {
                                nestedList = TtListDao.getByParent(item.id);
                                nestedCache.put(item.id, nestedList);
                            }
                            if (nestedList.size() > 0)
                                for (ListItem subList : nestedList) {
                                    addCell(subList,
                                            studentAssignments != null && studentAssignments.indexOfKey(subList.id) >= 0 ? studentAssignments.get(subList.id) : null,
                                            null,
                                            index, i, each);
                                    ++index;
                                }
                        }
                    }
                }
            // i is the student's position in model.students, passed to addCell as layoutIdx.
            ++i;
            }
        }
    }
    /**
     * Applique le bon mode a chaque cellule du tableau...
     * @param position <b>id de l'élément</b>
     * @param visibility <b>View.visible || View.gone</b>
     */
    public final void setRowVisibility(int position, int visibility) {

        // position is an item id; it picks the section header whose sub-cell, column and container
        // are updated.
        ListItem item = model.dataSource.getItem(position);
        SectionHeaderView g = groupFor(item.state);
        final TableRowBuilder targetView = g.section;
        final Context context = g.getContext();
        final int currentMode = g.model.dataSource.getMode();

        // Get Widget & Visibility Rule
        TableSubCell cellView = targetView.textCellsById.get(position, null);
        // For a sub-cell, the owning column is resized to one line width per visible sub-cell:
        // hiding one of two visible sub-cells leaves a width of one line; hiding the last one
        // hides the column and its sub-row.
        if (cellView != null) {
            cellView.textView.setVisibility(visibility);

            TableColumn columnView = cellView.owner;
            int count = 0;
            for (TableSubCell child : columnView.subCells) {
                // Only the visible sub-cells count toward the column width.
                if(child.textView.getVisibility() == View.VISIBLE) ++count;
            }

            if(count > 0) {
                columnView.rowLayout.getLayoutParams().width
                        = count * context.getResources().getDimensionPixelSize(R.dimen.dimen_table_line_width);
                columnView.rowLayout.setVisibility(View.VISIBLE);
                columnView.subRow.setVisibility(View.VISIBLE);

            } else {
                columnView.rowLayout.setVisibility(View.GONE);
                columnView.subRow.setVisibility(View.GONE);
            }
        }

        TableColumn t = targetView.columnsById.get(position, null);
        if(t != null) {
            // A column with no sub-cells takes the requested visibility directly; a column with
            // sub-cells is driven by the sub-cell count above.
            if(t.subCells.size() == 0) {
                t.rowLayout.setVisibility(visibility);
            }
        }

        //------------------------------------
        // Change Ligne's Background
        //------------------------------------
        int bg, txt;
        // The item that matches the data source's current mode is highlighted with the accent
        // background and on-dark text; every other item gets the on-dark background and dark
        // primary text.
        if (currentMode == position) {
            bg = ContextCompat.getColor(context, R.color.accent);
            txt = ContextCompat.getColor(context, R.color.text_ondark);
        } else {
            bg = ContextCompat.getColor(context, R.color.text_ondark);
            txt = ContextCompat.getColor(context, R.color.primary_dark);
        }

        TableSubCell cell = targetView.textCellsById.get(position);
        TableColumn column = targetView.columnsById.get(position);
        if(cell != null) {
            cell.textView.setBackgroundColor(bg);
            cell.textView.setTextColor(txt);
        }
        if(column != null) {
            column.cellFrame.setBackgroundColor(bg);
            column.textView.setTextColor(txt);
        }

        boolean hasVisibleRow = false;
        // The section stays visible while at least one of its columns is visible.
        for(TableColumn child : targetView.columns) {
            if(child.rowLayout.getVisibility() == View.VISIBLE) {
                hasVisibleRow = true;
                break;
            }
        }

        // Mise a jour de la Section Entiere
        if(hasVisibleRow) g.setVisibility(View.VISIBLE);
        else g.setVisibility(View.GONE);

        // The body container for the item must exist in rowViews.
        rowViews.get(position).setVisibility(visibility);
    }

    /**
     * @param type : changed | added | removed | cell changed
     * @param adapterPosition : item id.
     * @param sheet sheet of the changed student
     */
    public final void onItemChanged(int type, int adapterPosition, LessonSheet sheet) {
        // adapterPosition is an item id for all four actions; sheet is used only by ENTRY_UPDATED.
        switch (type) {
            case ScreenAction.ITEM_EDITED : {

                ListItem i = model.dataSource.getItem(adapterPosition);
                SectionHeaderView g = groupFor(i.state);
                TableRowBuilder section = g.section;

                // An edited item may be either a sub-cell or a top-level column, so both lookups
                // are tried and whichever exists is rebound.
                TableSubCell v = section.textCellsById.get(i.id);
                TableColumn c = section.columnsById.get(i.id);
                if(v != null) v.bind(i);
                if(c != null) c.bindValue(i);
            }
            break;

            case ScreenAction.ITEM_ADDED : {
                ListItem i = model.dataSource.getItem(adapterPosition);
                SectionHeaderView g = groupFor(i.state);
                // An item with a parent becomes a sub-cell of the parent's column, which must
                // already be in the section; any other item becomes a new column with its
                // sub-lists.
                if(i.parentId > 0) {
                    g.section.columnsById.get(i.parentId).addSubCell(g.getContext(), i);
                }else {
                    g.section.addColumn(g.getContext(), i, g.model.dataSource.getSubLists(i.id));
                }

                final TableRowBuilder targetView = g.section;
                int index = 0;
                boolean found = false;
                // index counts positions before the new item within its section: each column
                // without sub-cells counts 1, each column with sub-cells counts its sub-cells, and
                // inside the parent column the sub-cells ahead of the new one are counted.
                search:
                for (TableColumn column : targetView.columns) {
                    if(column.id == i.id) {
                        found = true;
                        break;
                    }else if(i.parentId > 0 && column.id == i.parentId) {
                        for (TableSubCell subCell : column.subCells) {
                            if(subCell.id == i.id) {
                                found = true;
                                break search;
                            }
                            ++index;
                        }
                    } else {
                        if(column.subCells != null && column.subCells.size() > 0) {
                            index += column.subCells.size();
                        }else ++index;
                    }
                }
                // Item not found in its section: insert at the start
                if(!found) index = 0;

                // Calculate New Position
                switch (i.state) {
                    // Falls through on purpose: an others item is shifted past both the evaluation
                    // and the session items, an evaluation item past the session items only; with
                    // 4 session and 3 evaluation items, an others item at section index 2 goes to
                    // 2 + 3 + 4 = 9.
                    case ItemState.OTHERS:
                        index += groupFor(ItemState.EVALUATION).items.size();
                    case ItemState.EVALUATION:
                        index += groupFor(ItemState.SESSION).items.size();
                        break;
                    case ItemState.SESSION:
                    default:
                        break;
                }

                // The new container is inserted at the computed position and then filled with one
                // cell per student, in model.students order.
                addRowContainer(i.id, index);
                int x = 0;

                for (LessonSheet each : model.students) {


                    addCell(
                            i, each.firstStates.get(i.id), each.answers.get(i.id), index, x, each
                    );
                    ++x;
                }



                // Recomputes column widths and section visibility so the new column or sub-cell is
                // sized and shown.
                groupFor(i.state).updateVisibility();
            }
            break;

            case ScreenAction.ITEM_REMOVED : {
                ListItem i = model.dataSource.getItem(adapterPosition);
                TableRowBuilder section = groupFor(i.state).section;
                // A top-level column is removed from the section's row; otherwise the item is
                // taken as a sub-cell and removed from its parent column's sub-row.
                if (section.columnsById.get(i.id) != null) {
                    section.rowLayout.removeView(section.columnsById.get(i.id).rowLayout);
                    section.columnsById.remove(i.id);
                }else {
                    section.columnsById.get(i.parentId).subRow.removeView(section.textCellsById.get(i.id).textView);
                    section.textCellsById.remove(i.id);
                }
                // The body container and its cell map are dropped under the same item id.
                bodyContainer.removeView(rowViews.get(adapterPosition));
                rowViews.remove(adapterPosition);
                cellsByRow.remove(adapterPosition);
                groupFor(i.state).updateVisibility();
            }
            break;

            case ScreenAction.ENTRY_UPDATED : {
                // -1 means no item is attached to the change, and nothing is rebound.
                if (adapterPosition != -1) {
                    ListItem head = model.dataSource.getItem(adapterPosition);
                    // A nested item's state is read from its parent's nested states, a top-level
                    // item's from the first states; the answer is looked up by the item id in both
                    // cases.
                    Assignment state = head.parentId > 0
                            ? sheet.nestedStates.get(head.parentId).get(adapterPosition)
                            : sheet.firstStates.get(adapterPosition);
                    Assignment answer = sheet.answers.get(adapterPosition);

                    // Only this student's cell for this item is rebound, found through cellsByRow
                    // by item id and then by student id.
                    cellsByRow.get(adapterPosition).get(sheet.item.id)
                            .bindCell(head, state, answer);
                }
            }
            break;
        }
    }
}
