package com.drabenex.android.widget.listing;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A selectable child row in a grouped list, keyed by an integer id.
 */
public interface ListChildItem {
    /**
     * Gets the ID of the item.
     */
    public int getId();

    /**
     * Gets the view for the item.
     *
     * @param inflater
     *            The layout inflater to use.
     * @param convertView
     *            An optional view that has already been inflated.
     */
    public View getView(LayoutInflater inflater, View convertView);

    /**
     * Toggles the selected state of the item.
     */
    public void toggle();

    /**
     * Sets the selected state of the item.
     *
     * @param selected
     *            Whether or not the item is selected.
     */
    public void setSelected(boolean selected);
}
