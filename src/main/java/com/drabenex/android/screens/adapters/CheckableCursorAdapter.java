/*
 * Adapts a database cursor into a list of checkbox rows, each labelled by joining the given
 * columns with spaces, and tracks which rows are ticked. The constructor walks the cursor once,
 * marking every row checked and, when an id column is given, mapping each row's id to its
 * position. setCheckedIds and getCheckedIds translate between ids and positions through that map,
 * while getCheckedPositions reports positions directly. Every read moves the one shared cursor, so
 * the object returned by getCursorAt or getItem sits on the requested row only until the next
 * move.
 */
package com.drabenex.android.screens.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.drabenex.android.tools.IntegerListUtils;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

public final class CheckableCursorAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final String idColumn;
    private final String[] columns;
    /**
     * Position to checked flag, filled for every cursor row at construction, so its keys are
     * exactly 0 to count-1 and index i always holds position i.
     */
    private final SparseBooleanArray checkedStates;
    /**
     * Row id to position, left empty when idColumn is null; if two rows share an id, the later
     * position wins.
     */
    private final SparseIntArray idToPosition;
    private final Cursor cursor;

    public CheckableCursorAdapter(final Activity activity, final Cursor cursor, final String[] columns, final String idColumn) {
        idToPosition = new SparseIntArray();
        inflater = activity.getLayoutInflater();
        this.idColumn = idColumn;
        this.columns = columns;
        checkedStates = new SparseBooleanArray();
        this.cursor = cursor;
        // Rewinds before the first row so the loop's first moveToNext lands on row 0, wherever the
        // caller left the cursor.
        this.cursor.moveToPosition(-1);
        int i = 0;
        while (this.cursor.moveToNext()) {
            checkedStates.put(i, true);
            if (idColumn != null) {
                idToPosition.put(this.cursor.getInt(this.cursor.getColumnIndex(idColumn)), i);
            }
            i++;
        }
    }

    public final Cursor getCursorAt(final int position) {
        cursor.moveToPosition(position);
        return cursor;
    }

    /**
     * Without an id column this does nothing. An id missing from the map resolves to position 0
     * through SparseIntArray's default, so it ticks the first row.
     */
    public final void setCheckedIds(final int[] checkedIds) {
        if (idColumn != null) {
            // Clears every row first, so afterwards exactly the given ids are checked rather than
            // a union with the earlier state.
            for (int i = 0; i < this.checkedStates.size(); i++) {
                this.checkedStates.put(i, false);
            }
            for (final int id : checkedIds) {
                checkedStates.put(idToPosition.get(id), true);
            }
        }
    }

    public final int[] getCheckedIds() {
        int[] checkedIds;
        if (idColumn != null) {
            // Inverts id to position into position to id; for example {17→0, 42→1} becomes {0→17,
            // 1→42}, so each checked position can be looked up as its id.
            final SparseIntArray reversedArray = new SparseIntArray();
            for (int i = 0; i < idToPosition.size(); i++) {
                reversedArray.put(idToPosition.valueAt(i), idToPosition.keyAt(i));
            }
            final List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < this.checkedStates.size(); i++) {
                if (this.checkedStates.valueAt(i)) {
                    // Keys are visited in ascending order, so ids come out in row order, not in
                    // the order they were set.
                    ids.add(reversedArray.get(this.checkedStates.keyAt(i)));
                }
            }
            checkedIds = IntegerListUtils.toIntArray(ids);
        } else {
            checkedIds = new int[0];
        }
        return checkedIds;
    }

    /**
     * Because key i sits at index i, pushing i gives the position; with rows 0 and 2 ticked and
     * row 1 not, the result is [0, 2].
     */
    public final int[] getCheckedPositions() {
        final List<Integer> checkedItems = new ArrayList<>();
        for (int i = 0; i < this.checkedStates.size(); i++) {
            if (this.checkedStates.valueAt(i)) {
                checkedItems.add(i);
            }
        }
        return IntegerListUtils.toIntArray(checkedItems);
    }

    @Override
    public final int getCount() {
        return cursor.getCount();
    }

    @Override
    public final Object getItem(final int position) {
        return getCursorAt(position);
    }

    @Override
    public final long getItemId(final int position) {
        this.cursor.moveToPosition(position);
        // Without an id column the position stands for the id.
        return (idColumn != null) ? this.cursor.getInt(this.cursor.getColumnIndex(idColumn)) : position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view = (convertView != null) ? convertView : inflater.inflate(R.layout.item_checkable,
                parent, false);
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb_item);
        cursor.moveToPosition(position);
        final StringBuilder nameBuilder = new StringBuilder();
        for (final String column : columns) {
            if (nameBuilder.length() > 0) {
                nameBuilder.append(" ");
            }
            // Values of all columns are joined with single spaces; columns holding "x" and "y"
            // label the row "x y".
            nameBuilder.append(cursor.getString(cursor.getColumnIndex(column)));
        }
        checkbox.setText(nameBuilder);
        // The tag carries the position, so the listener updates the row currently shown even when
        // the view is recycled. It is set before setChecked, so a recycled view's listener, firing
        // during binding, writes this row's own state and not into the previous row.
        checkbox.setTag(position);
        if (checkedStates.get(position)) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }
        // The listener is attached after setChecked, so setting the initial state on a fresh view
        // does not write back into checkedStates.
        checkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView,
                                                 final boolean isChecked) {
                        checkedStates.put((Integer) buttonView.getTag(), isChecked);
                    }
                });
        return view;
    }

}
