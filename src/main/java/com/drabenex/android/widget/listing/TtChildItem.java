/*
 * Backs one selectable child row showing a list item as name and description. The selected flag
 * lives in this object and reaches the checkbox only while the row is still tagged with this item,
 * so the state survives view recycling.
 */
package com.drabenex.android.widget.listing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabenex.android.model.ListItem;
import com.teachertoolfree.android.R;

/**
 * Selectable child row showing a list item.
 */
public final class TtChildItem implements ListChildItem {
    /**
     * Null until getView runs; setSelected before that only stores the flag.
     */
    private ViewGroup rowView;
    private boolean selected;

    public final ListItem ttItem;

    public TtChildItem(ListItem ttItem) {
        this.ttItem = ttItem;

        rowView = null;

        selected = false;
    }

    @Override
    public int getId() {
        return ttItem.id;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dbttlist_ttlistchild_view, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textViewChildName);

        textView.setText(ttItem.name + " - " + ttItem.description);

        // The row is tagged with the item it shows, so an item whose row was recycled for another
        // one leaves that row's checkbox alone.
        rowView = (ViewGroup) convertView;
        rowView.setTag(this);

        // Pushes the stored flag to the checkbox of a row that may have been recycled from another
        // item.
        setSelected(selected);

        return convertView;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        if(rowView != null && rowView.getTag() == this) {
            CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.cbSelected);
            checkBox.setChecked(selected);
        }
    }

    @Override
    public void toggle() {
        // Flips the flag, then routes through setSelected so the checkbox follows while the row is
        // still owned.
        this.selected = !selected;
        setSelected(this.selected);
    }
}
