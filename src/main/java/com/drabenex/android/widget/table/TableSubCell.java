/*
 * Links one sub cell's text view to its item id and column; bind shows the item's name.
 */
package com.drabenex.android.widget.table;

import android.widget.TextView;

import com.drabenex.android.model.ListItem;

public final class TableSubCell {
    TextView textView;
    int id;
    TableColumn owner;

    public void bind(ListItem item) {
        textView.setText(item.name);
    }
}
