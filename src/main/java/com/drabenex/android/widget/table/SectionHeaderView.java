/*
 * Builds the column header for one section of the table (session info, evaluation or others): a
 * colored title above a horizontal row of columns. A TableRowBuilder creates one column per item
 * of that section, with sub-cells taken from the data source's sub-lists. updateVisibility() sets
 * each column's visibility and width from the data source's expanded state and hides the whole
 * section when nothing in it is visible. TableBodyView reaches into the section field to add,
 * remove and rebind columns and sub-cells by item id.
 */
package com.drabenex.android.widget.table;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.ListItem.ItemState;
import com.drabenex.android.screens.SelectionSource;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * SectionHeaderView shows the column headers of one item type
 * (session info, evaluation or others).
 *
 */
public final class SectionHeaderView extends LinearLayout {

    /**
     * Shared grid model; its data source supplies the items, their sub-lists and which ids are
     * expanded.
     */
    StudentGridView model;
    private String title;
    private int backgroundColorRes;
    private int textColorRes;
    List<ListItem> items;
    /**
     * Holds this section's horizontal row, its column list and the lookups of columns and
     * sub-cells by item id, which TableBodyView also uses.
     */
    TableRowBuilder section;


    public SectionHeaderView(Context context, StudentGridView model, int state) {
        super(context);
        this.model = model;

        // The item state selects the title text and the background and text colors of the title
        // cell.
        switch (state) {
            case ItemState.SESSION:
                title = getResources().getString(R.string.string_info_seance);
                backgroundColorRes = R.color.ttlist_bysession;
                textColorRes = R.color.text_onlight;
                break;
            case ItemState.EVALUATION:
                title = getResources().getString(R.string.string_evaluation);
                backgroundColorRes = R.color.ttlist_evaluation;
                textColorRes = R.color.text_ondark;
                break;
            case ItemState.OTHERS:
                title =  getResources().getString(R.string.string_others);
                backgroundColorRes = R.color.ttlist_others;
                textColorRes = R.color.text_ondark;
                break;
        }

        // The items are read once, when the view is built. Items added later reach the header
        // through TableRowBuilder.addColumn or addSubCell, not through this list.
        items = this.model.dataSource.getChildren(state);

        // The builder must exist before buildViews fills it, and updateVisibility runs last
        // because it reads the columns that buildViews created.
        setOrientation(VERTICAL);
        section = new TableRowBuilder();
        buildViews();
        updateVisibility();
    }

    /**
     * Builds the section title and one column per item.
     */
    private void buildViews() {
        Context context = getContext();

        TextView titleView = new TextView(context);
        // The title stretches across the full width of the section, above the columns.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.setMargins(1, 0, 1, 1);
            titleView.setLayoutParams(params);
            titleView.setText(title);
            titleView.setPadding(5, 5, 5, 5);
            titleView.setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
            titleView.setTextColor(ContextCompat.getColor(context, textColorRes));
            titleView.setGravity(Gravity.CENTER);

        // The builder's containers are created here, before any addColumn call, because
        // addColumn fills them.
        section.rowLayout = new LinearLayout(context);
            section.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        section.columns = new ArrayList<>();
        section.columnsById = new SparseArray<>();
        section.textCellsById = new SparseArray<>();

        addView(titleView);

         // One column is built per item, in the data source's order, and each column is given that
         // item's sub-lists to make its sub-cells.
         for (ListItem item : items) {
             section.addColumn(
                     getContext(),
                     item,
                     model.dataSource.getSubLists(item.id)
             );
         }

        // The column row is added after the title, so it sits below it.
        addView(section.rowLayout);
    }

    /**
     * Shows only the expanded columns and hides the section when none is visible.
     */
    public final void updateVisibility() {
        final Context context = getContext();
        final SelectionSource source = model.dataSource;
        boolean hasVisibleColumn = false;

        // A column is shown when its own id is expanded or when at least one of its sub-cells is
        // expanded.
        for (TableColumn column : section.columns) {
            boolean visible = source.isExpanded(column.id);
            int count = 0;
            for (TableSubCell subCell : column.subCells) {
                if (source.isExpanded(subCell.id)) {
                    subCell.textView.setVisibility(View.VISIBLE);
                    ++count;
                } else {
                    subCell.textView.setVisibility(View.GONE);
                }
            }

            if (count > 0) {
                column.subRow.setVisibility(View.VISIBLE);
                visible = true;
            } else {
                column.subRow.setVisibility(View.GONE);
            }

            if (visible) {
                // Width is one line width per visible sub-cell, with a minimum of one: a column
                // with three sub-cells of which two are expanded becomes two line widths wide, and
                // a column with no sub-cells becomes one.
                if (count == 0) count = 1;
                column.rowLayout.getLayoutParams().width
                        = count * context.getResources().getDimensionPixelSize(R.dimen.dimen_table_line_width);
                column.rowLayout.setVisibility(View.VISIBLE);
                hasVisibleColumn = true;
            } else {
                column.rowLayout.setVisibility(View.GONE);
            }
        }

        // The section, title included, is hidden when none of its columns is visible.
        if (hasVisibleColumn) setVisibility(View.VISIBLE);
        else setVisibility(View.GONE);
    }

}
