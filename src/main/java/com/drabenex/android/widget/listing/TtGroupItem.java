/*
 * Backs one group row of a selectable expandable list of list items. It shows the parent item as
 * name and description, or a fixed label when its id is 0, together with its child count. A
 * selected flag follows the row through recycling by way of the row's tag. Children are held by
 * reference and toggleChild delegates to the child; selecting the group leaves the children
 * unchanged.
 */
package com.drabenex.android.widget.listing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabenex.android.model.ListItem;
import com.teachertoolfree.android.R;

import java.util.ArrayList;

/**
 * Selectable group row holding list item children.
 */
public final class TtGroupItem implements ListGroup {
    private ViewGroup groupView;
    private final ListItem group;
    /**
     * The caller's list, not a copy; getChildren returns it, so edits made through it change the
     * count at the next bind.
     */
    private final ArrayList<ListChildItem> children;
    private boolean selected;

    public TtGroupItem(ListItem group,
                       ArrayList<ListChildItem> children) {

        this.group = group;
        this.children = children;

        this.selected = false;
    }

    @Override
    public View getGroupView(View convertView, ViewGroup parentView) {
        if(convertView == null) {
            convertView = View.inflate(parentView.getContext(), R.layout.dbttlist_ttlistgroup_view, null);
        }

        TextView textName = (TextView) convertView.findViewById(R.id.textViewGroupName);
        TextView textNumber = (TextView) convertView.findViewById(R.id.textViewGroupNumber);

        if (group.id == 0) {
            textName.setText(R.string.ttlist_noparent_nochild);
        } else {
            // string_2_dash takes the name and then the description as its two format arguments.
            textName.setText(textName.getResources().getString(R.string.string_2_dash,
                    group.name, group.description));
        }

        textNumber.setText(String.format(parentView.getResources().getText(R.string.ttlist_number)
                .toString(), children.size()));

        // The row is tagged with the group it shows, so a group whose row was recycled for another
        // one leaves that row's checkbox alone.
        this.groupView = (ViewGroup) convertView;
        this.groupView.setTag(this);

        // Restores the stored flag on a row that may have shown another group.
        setSelected(this.selected);

        return convertView;
    }

    @Override
    public ListChildItem getChild(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return children.get(index);
    }

    @Override
    public ArrayList<ListChildItem> getChildren() {
        return children;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        if(groupView != null && groupView.getTag() == this) {
            CheckBox checkBox = (CheckBox) groupView.findViewById(R.id.cbGroupSelected);
            checkBox.setChecked(selected);
        }
    }

    @Override
    public void toggleChild(int index) {
        getChild(index).toggle();
    }
}
