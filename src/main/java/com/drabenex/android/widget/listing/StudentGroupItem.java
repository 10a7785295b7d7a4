/*
 * Backs one group row of a selectable expandable list of students: it renders the group's name and
 * child count and keeps a selected flag that it pushes onto the row's checkbox. The children list
 * is shared with the caller, and toggleChild hands the toggling to the child itself. Selecting the
 * group does not change its children. Rows may be recycled, so each bind tags the row with its
 * current owner.
 */
package com.drabenex.android.widget.listing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabenex.android.model.ClassroomStats;
import com.teachertoolfree.android.R;

import java.util.ArrayList;

/**
 * Selectable group row holding student children.
 */
public final class StudentGroupItem implements ListGroup {
    /**
     * The last row bound by getGroupView; null until then, so setSelected before any bind only
     * stores the flag.
     */
    private ViewGroup groupView;
    private final ClassroomStats group;
    private final ArrayList<ListChildItem> children;
    private boolean selected;

    public StudentGroupItem(ClassroomStats group,
                            ArrayList<ListChildItem> children) {

        this.group = group;
        this.children = children;

        this.selected = false;
    }

    @Override
    public View getGroupView(View convertView, ViewGroup parentView) {
        if(convertView == null) {
            convertView = View.inflate(parentView.getContext(), R.layout.dbstudent_studentgroup_view, null);
        }

        TextView textName = (TextView) convertView.findViewById(R.id.textViewGroupName);
        TextView textNumber = (TextView) convertView.findViewById(R.id.textViewGroupNumber);

        if (group.id == 0) {
            textName.setText(R.string.student_with_nogroup);
        } else {
            textName.setText(group.name);
        }

        // The count is read from the list at bind time, e.g. 12 children fill the resource's
        // format argument with 12.
        textNumber.setText(String.format(parentView.getResources().getText(R.string.student_number)
                .toString(), children.size()));

        // The row is tagged with the group it shows, so a group whose row was recycled for another
        // one leaves that row's checkbox alone.
        this.groupView = (ViewGroup) convertView;
        this.groupView.setTag(this);

        // Reapplies the stored flag, since a recycled row may still show another group's check
        // state.
        setSelected(this.selected);

        return convertView;
    }

    @Override
    public ListChildItem getChild(int index) {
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
