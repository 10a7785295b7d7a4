/*
 * Backs an expandable list with a list of ListGroup objects, each holding ListChildItem children, and
 * tracks which children are selected. Rows are drawn by the groups and items themselves, and the
 * adapter only finds them by position. Selection lives in one shared id-keyed cache,
 * selectedChildren, which toggleChild and toggleGroup keep in step with each group's selected
 * flag. A group is marked selected when every one of its children is in that cache.
 */
package com.drabenex.android.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.drabenex.android.widget.listing.ListGroup;
import com.drabenex.android.widget.listing.ListChildItem;
import com.teachertoolfree.android.R;

import java.util.ArrayList;

/**
 * Expandable list adapter within the list view
 */
public final class TTListExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * The caller's list is kept by reference, not copied, so the caller and this adapter see the
     * same groups.
     */
    private final ArrayList<ListGroup> groups; // Data of parent groups with child items
    private final LayoutInflater inflater;
    /* Cache of selected children as (item id, item) */
    public final SparseArray<ListChildItem> selectedChildren;

    /**
     * Starts with an empty selection cache. The inflater is obtained once here and passed to every
     * ListChildItem when a child row is built.
     */
    public TTListExpandableAdapter(Context context, ArrayList<ListGroup> groups) {
        this.groups = groups;
        selectedChildren = new SparseArray<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private ListChildItem findChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    private ListGroup findGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions (see getGroupId and getChildId), so they are not stable: a group
        // or child that moves takes another one's id.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // The child builds or reuses its own row from convertView, using the shared inflater.
        return findChild(groupPosition, childPosition).getView(inflater, convertView);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return findGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = findGroup(groupPosition).getGroupView(convertView, parent);
        // The selector background is applied to every group row returned, including reused
        // convertViews, so no row keeps an earlier background.
        v.setBackgroundResource(R.drawable.list_item_selector);
        return v;
    }

    /**
     * Mark a child as selected/unselected (remove / add it to selections cache)
     *
     * @param groupPosition selected group position
     * @param childPosition selected child position
     */
    public void toggleChild(int groupPosition, int childPosition) {
        final ListGroup group = findGroup(groupPosition); // Selected group
        group.toggleChild(childPosition);
        final ListChildItem child = group.getChild(childPosition); // Selected child
        // The cache, not the group's own flag, decides the direction: an id absent from
        // selectedChildren means this call selects it. Ids must be unique across all groups, since
        // one cache serves every group and equal ids would collide.
        if (selectedChildren.get(child.getId()) == null) { // If we are going to select the child
            selectedChildren.put(child.getId(), child); // Select the item (add to selected)
            /* If all the children in the group are now selected, the group is selected as well */
            boolean allSelectedNow = true;
            // Example: with three children and two already cached, adding the third leaves none
            // missing, so the group becomes selected. If one is still missing, the group flag is
            // left as it was.
            for (ListChildItem ch : group.getChildren()) {
                if (selectedChildren.get(ch.getId()) == null) {
                    allSelectedNow = false;
                    break;
                }
            }
            if (allSelectedNow) group.setSelected(true);
        } else { // Child was selected before, so we are going to unselect it now
            selectedChildren.remove(child.getId()); // Unselect the item (remove from selected)
            group.setSelected(false); // The group is not all selected now
        }
    }

    /**
     * Mark a group as selected/unselected (and its children at once)
     *
     * @param groupPosition selected group position
     */
    public boolean toggleGroup(int groupPosition) {
        boolean isSelected = true; // Group is selected now
        final ListGroup group = findGroup(groupPosition); // Selected group
        /* Do we really select the group now? */
        for (ListChildItem child : group.getChildren()) {
            // A group with no children passes this check, so toggling it takes the unselect branch
            // and returns false.
            if ((selectedChildren.get(child.getId())) == null) {
                isSelected = false;
                break;
            }
        }
        if (isSelected) { // Unselect the group & its children
            group.setSelected(false);
            for (ListChildItem ch : group.getChildren()) {
                // Only cached children are touched, so the cache entry and each item's own flag
                // change together.
                if (selectedChildren.get(ch.getId()) != null) { // Unselect child
                    selectedChildren.remove(ch.getId()); // Remove item from selected cache
                    ch.setSelected(false);
                }
            }
        } else { // Otherwise, select the group & its children
            group.setSelected(true);
            for (ListChildItem ch : group.getChildren()) {
                if (selectedChildren.get(ch.getId()) == null) { // Select child
                    selectedChildren.put(ch.getId(), ch); // Add new item to selected cache
                    ch.setSelected(true);
                }
            }
        }
        return !isSelected; // If we have selected the group, then return true
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return findChild(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same id repeats across groups.
        return childPosition;
    }
}
