/*
 * Adds to the shared header fields the classroom edit screen's name, info and selection labels,
 * the organization list and the student group grid; ClassroomFragmentEdit fills them in onCreate.
 */
package com.drabenex.android.screens.holders;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenex.android.widget.ExpandableHeightGridView;

public final class ClassroomEditViews extends HeaderViews {
    public TextView selectedLabel;
    public EditText nameInput;
    public TextView infoLabel;
    public TextView nameLabel;
    public RecyclerView organizationList;
    public ExpandableHeightGridView groupGrid;
}
