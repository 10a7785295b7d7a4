package com.drabenex.android.widget.listing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabenex.android.model.Record;
import com.drabenex.android.tools.DateUtils;
import com.teachertoolfree.android.R;

/**
 * Selectable child row showing a student.
 */
public final class StudentChildItem implements ListChildItem {
    /**
     * Holds the last view bound by getView, so selection changes can update its checkbox while it
     * is shown.
     */
    private ViewGroup rowView;
    private boolean selected;

    public final Record student;

    public StudentChildItem(Record student) {
        this.student = student;

        rowView = null;

        selected = false;
    }

    @Override
    public int getId() {
        return student.id;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // A recycled row is reused as is; only the text and checkbox state are rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dbstudent_studentchild_view, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textViewChildName);

        textView.setText(student.name + " " + student.firstName + " - " + DateUtils.ageInYears(student.birthDate));

        // A recycled view may still be referenced by the item it showed before; the tag tells that
        // item the row is no longer its own, so it leaves this checkbox alone.
        rowView = (ViewGroup) convertView;
        rowView.setTag(this);

        // Reapplies the stored state so a recycled row never shows the previous item's check mark.
        setSelected(selected);

        return convertView;
    }

    @Override
    public void setSelected(boolean selected) {
        // The flag is stored even before any view exists, and getView applies it later.
        this.selected = selected;

        if(rowView != null && rowView.getTag() == this) {
            CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.cbSelected);
            checkBox.setChecked(selected);
        }
    }

    @Override
    public void toggle() {
        // Flips the flag, then routes through setSelected so the checkbox stays in sync.
        this.selected = !selected;
        setSelected(this.selected);
    }
}
