package com.drabenex.android.screens;

import android.util.SparseArray;

import com.drabenex.android.model.ListItem;

import java.util.List;

/**
 * Interface to manage item selections.<br>
 * Holds methods that must be implemented to manage a source of selected {@link ListItem}s
 */
public interface SelectionSource {


    /**
     * Gets the selected item.
     *
     * @return the selected item
     */
    ListItem getCurrentItem();

    /**
     * Finds the variant of the current session list for a date, made if it does not exist yet.
     *
     * @param date the date of the variant; empty for today
     * @return the ListItem
     */
    ListItem findVariant(String date);

    /**
     * getMode().
     *
     * @return SelectionMode
     */
    int getMode();

    /**
     * Tests whether an item is selected.
     *
     * @param itemId the item Id
     * @return true if the item is checked
     * @see #getChecked
     */
    boolean isChecked(final int itemId);

    /**
     * Gets the list of selected items.
     *
     * @return the list of  checked students
     * @see #isChecked
     */
    SparseArray<ListItem> getChecked();

    /**
     * Gets the list of children items by group id.
     *
     * @param groupId The group Id
     * @return the list of children
     */
    List<ListItem> getChildren(int groupId);

    /**
     * Gets the list of hidden items.
     *
     * @return the list of hidden students
     */
    SparseArray<ListItem> getHidden();

    /**
     * Tests whether a Group is expanded.
     *
     * @param group the group
     * @return true if the group is currently Expanded.
     */
    boolean isExpanded(final int group);

    /**
     * Gets whether an item is a Header.
     *
     * @param id the id
     * @return true if the item as provided is the Header for a group.
     */
    boolean isHeader(final int id);

    /**
     * Gets the list of the given id.
     *
     * @param i the list id
     * @return ListItem
     */
    ListItem getItem(final int i);

    /**
     * Gets the checked sub-lists of a list.
     *
     * @param i the list id
     * @return list<ListItem> of Children of this list if available
     */
    List<ListItem> getSubLists(final int i);


}
