/*
 * Assembles the header row of the table one column at a time. For each ListItem, addColumn builds
 * a TableColumn with a label frame. Boolean items also get an icon under the label. Non-SESSION
 * items with children get a sub row whose first cell is the item itself, followed by the given sub
 * items. Each column is appended to rowLayout and recorded in columns and columnsById, and each
 * sub cell in textCellsById, all keyed by item id, so callers can later find a column's or sub
 * cell's views from an item id.
 */
package com.drabenex.android.widget.table;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenex.android.model.ListItem;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a table row.
 */
final class TableRowBuilder {
    /**
     * The row container; each addColumn call appends one column to it.
     */
    public LinearLayout rowLayout;
    /**
     * Sub cells by item id, filled by TableColumn.addSubCell; a repeated id keeps only the last
     * cell.
     */
    public SparseArray<TableSubCell> textCellsById;
    /**
     * The columns in the order they were added; the list must be created before addColumn.
     */
    public List<TableColumn> columns;
    /**
     * Columns by item id; put replaces an earlier column with the same id, but that column stays
     * in columns and rowLayout.
     */
    public SparseArray<TableColumn> columnsById;

    /**
     * Adds a column to the row.
     *
     * @param context
     *            The context.
     * @param item
     *            The ListItem that represents the header column.
     * @param subCells
     *            The (optional) list of ListItem objects to use as sub cells.
     */
    public void addColumn(Context context, ListItem item, List<ListItem> subCells) {
        // The columns, columnsById and textCellsById collections must all be set first.
        TableColumn column = new TableColumn();
        columns.add(column);

        // A placeholder sub row, replaced when a real one is built and otherwise never attached to
        // a layout.
        column.subRow = new LinearLayout(context);
        column.subCells = new ArrayList<TableSubCell>();
        column.owner = this;

        column.rowLayout = new LinearLayout(context);
        // The wrap-content width is kept only for columns with a sub row; the else branch below
        // sets a fixed width.
        LinearLayout.LayoutParams mainRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        column.rowLayout.setOrientation(LinearLayout.VERTICAL);
        column.rowLayout.setGravity(Gravity.CENTER);
        column.rowLayout.setLayoutParams(mainRowParams);

        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        cellParams.setMargins(1, 1, 1, 1);
        cellParams.weight = 1.f;

        column.cellFrame = new FrameLayout(context);
        column.cellFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.text_ondark));
        column.cellFrame.setLayoutParams(cellParams);

        // Shared with the boolean case below, which changes its margins and gravity after it is
        // set on the text view; it is the same params object, so the changes apply.
        final FrameLayout.LayoutParams textFrame = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        textFrame.setMargins(1, 1, 1, 1);
        column.textView = new TextView(context);
        column.textView.setLayoutParams(textFrame);
        column.textView.setEllipsize(TextUtils.TruncateAt.END);
        column.textView.setLines(1);
        column.textView.setTextColor(ContextCompat.getColor(context, R.color.primary_dark));
        column.textView.setPadding(5, 5, 5, 5);
        column.textView.setGravity(Gravity.CENTER);

        switch(item.type) {
            case TYPE_BOOLEAN:
                column.textView.setText(item.name);

                column.iconView = new ImageView(context);

                FrameLayout.LayoutParams iconParams =
                        new FrameLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.ttlist_icon_width),
                                context.getResources().getDimensionPixelSize(R.dimen.ttlist_icon_height),
                                Gravity.CENTER | Gravity.BOTTOM);

                // A bottom margin equal to the icon height keeps the label above the icon, which
                // is drawn at the bottom centre.
                textFrame.setMargins(1, 1, 1,
                        context.getResources().getDimensionPixelSize(R.dimen.ttlist_icon_height));
                textFrame.gravity = Gravity.CENTER_HORIZONTAL;
                column.iconView.setLayoutParams(iconParams);

                column.cellFrame.addView(column.iconView);
                break;
            default:
                break;
        }

        column.cellFrame.addView(column.textView);
        column.rowLayout.addView(column.cellFrame);

        // SESSION items never get a sub row; like items without sub items, they take a fixed column
        // width instead.
        if(item.hasChildren && item.state != ListItem.ItemState.SESSION) {
            column.subRow = new LinearLayout(context);
            column.subRow.setBackgroundColor(ContextCompat.getColor(context, R.color.text_dividers_ondark));
            column.subRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams subRowLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            subRowLayoutParams.weight = 1.f;
            column.subRow.setLayoutParams(subRowLayoutParams);

            // The first sub cell is the item itself
            TableSubCell selCell = column.addSubCell(context, item);
            column.subRow.addView(selCell.textView);

            // A null list gives a sub row that holds only the item's own cell.
            if (subCells != null) {
                for (ListItem subCell : subCells) {
                    TableSubCell cell = column.addSubCell(context, subCell);
                    column.subRow.addView(cell.textView);
                }
            }

            column.rowLayout.addView(column.subRow);
        } else {
            // getLayoutParams returns mainRowParams, so this overrides its wrap-content width with
            // the fixed table line width.
            column.rowLayout.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.dimen_table_line_width);
        }

        column.id = item.id;
        // Runs after the views exist, since bindValue writes the label text and, for boolean
        // items, the icon.
        column.bindValue(item);

        columnsById.put(item.id, column);
        // Columns appear left to right in call order.
        rowLayout.addView(column.rowLayout);
    }
}
