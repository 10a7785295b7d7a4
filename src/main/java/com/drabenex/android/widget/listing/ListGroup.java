package com.drabenex.android.widget.listing;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A selectable group row owning an ordered list of child rows that are addressed by index.
 */
public interface ListGroup {
    /**
     * Gets the view for the group.
     *
     * @param convertView
     *            The optional view that has already been inflated.
     * @param parentView
     *            The parent view
     */
    public View getGroupView(View convertView, ViewGroup parentView);

    /**
     * Gets the list of children in the group.
     */
    public ArrayList<ListChildItem> getChildren();

    /**
     * Gets the child item at the specified index.
     *
     * @param index
     *            The index of the item to retrieve.
     */
    public ListChildItem getChild(int index);

    /**
     * Toggles the selected state of the child at the specificd index.
     *
     * @param index
     *            The index of the item to toggle.
     */
    public void toggleChild(int index);

    /**
     * Sets the selected state of the group.
     *
     * @param selected
     *            Whether or not the group is selected.
     */
    public void setSelected(boolean selected);
}
