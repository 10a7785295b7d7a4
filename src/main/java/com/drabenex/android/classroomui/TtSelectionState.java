/*
 * Holds which list items are current and checked, and answers SelectionSource queries from that
 * state. The activity constructor loads the checked items from ClassroomPrefs and then calls
 * loadSelections. That call fills itemsById and one id set of top-level items per category, plus a
 * child-id set per EVALUATION or OTHERS parent that has children. getChildren, getGroups,
 * getSubLists, getHidden and getItem rely on those tables, which the no-argument constructor
 * leaves null. selectedItems keys checked items by id, with a SESSION item stored as its dated
 * variant under the parent's id.
 */
package com.drabenex.android.classroomui;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.screens.SelectionSource;
import com.drabenex.android.screens.DrabeNexActivity;

import java.util.ArrayList;
import java.util.List;

public final class TtSelectionState implements SelectionSource {

    /**
     * null means no item is open; getMode and findVariant depend on it.
     */
    public ListItem currentItem;
    public SparseArray<ListItem> selectedItems;

    // lookup collections, filled when the selections are loaded
    public SparseArray<ListItem> itemsById;
    /**
     * The sparse boolean arrays serve as id sets: each stored value is true and only the keys
     * matter.
     */
    public SparseBooleanArray baseSelection;
    public SparseBooleanArray secondarySelection;
    /**
     * Maps an EVALUATION parent id to the id set of its children, with entries only for parents
     * that have children; tertiaryGroups does the same for OTHERS.
     */
    public SparseArray<SparseBooleanArray> groupedSelection;
    public SparseBooleanArray tertiarySelection;
    public SparseArray<SparseBooleanArray> tertiaryGroups;

    public TtSelectionState() {}

    public TtSelectionState (DrabeNexActivity activity) {
        this.currentItem = null;
        this.selectedItems = new SparseArray<>();

        // Both calls use the session's student group id, so the checked items and the loaded lists
        // belong to the same group.
        this.selectedItems = ClassroomPrefs.loadCheckedItems(activity, activity.getSession().getStudentGroupId());
        loadSelections(activity.getSession().getStudentGroupId());
    }

    /**
     * @return the item that is being viewed or edited, or null
     */
    @Override
    public ListItem getCurrentItem() {
        return currentItem;
    }

    @Override
    public ListItem findVariant(String variant) {
        ListItem item = null;
        // Only a SESSION current item has variants; otherwise the result is null. A non-empty
        // argument is used as the variant's date, while null or empty means today, and a missing
        // variant is saved.
        if (currentItem != null && currentItem.state == ListItem.ItemState.SESSION){
            if ((variant != null) && !"".equals(variant)){
                item = TtListHelper.findOrCreateVariant(currentItem, variant, true);
            } else {
                item = TtListHelper.findOrCreateVariant(currentItem, true);
            }
        }
        return item;
    }

    public void loadSelections(int ttlistId) {
        // Each call rebuilds every table from the DAO and drops earlier content.
        itemsById = new SparseArray<>();
        baseSelection = new SparseBooleanArray();
        // SparseArray and SparseBooleanArray keep keys sorted, so later iteration runs by
        // ascending id whatever order the DAO returns. Appending a key that is already present
        // replaces its value.
        for (ListItem item : (TtListDao.getTopLevelSessions(ttlistId))) {
            baseSelection.append(item.id, true);
            itemsById.append(item.id, item);
        }
        secondarySelection = new SparseBooleanArray();
        groupedSelection = new SparseArray<>();
        for (ListItem item : (TtListDao.getTopLevelEvaluations(ttlistId))) {
            secondarySelection.append(item.id, true);
            itemsById.append(item.id, item);
            // Children are fetched only for items flagged hasChildren. They go into the parent's
            // set and into itemsById, so getItem resolves them too.
            if (item.hasChildren) {
                List<ListItem> subValues = TtListDao.getByParent(item.id);
                SparseBooleanArray booleanSubValues = new SparseBooleanArray();
                for (ListItem child : subValues) {
                    booleanSubValues.append(child.id, true);
                    itemsById.append(child.id, child);
                }
                groupedSelection.append(item.id, booleanSubValues);
            }
        }
        tertiarySelection = new SparseBooleanArray();
        tertiaryGroups = new SparseArray<>();
        for (ListItem item : (TtListDao.getTopLevelOthers(ttlistId))) {
            tertiarySelection.append(item.id, true);
            itemsById.append(item.id, item);
            if (item.hasChildren) {
                List<ListItem> subValues = TtListDao.getByParent(item.id);
                SparseBooleanArray booleanSubValues = new SparseBooleanArray();
                for (ListItem child : subValues) {
                    booleanSubValues.append(child.id, true);
                    itemsById.append(child.id, child);
                }
                tertiaryGroups.append(item.id, booleanSubValues);
            }
        }
    }

    public void addItem(ListItem listItem){
        // A SESSION item is stored as its variant, which is created and saved if missing, but
        // under the parent's id so lookups by the listed item's id find it. Other items are keyed
        // by their own id.
        if (listItem.state == ListItem.ItemState.SESSION){
            // create a variant or get one from DB
            ListItem item;
            if(!"".equals(null)) {
                item = TtListHelper.findOrCreateVariant(listItem, true);
            }else{
                item = TtListHelper.findOrCreateVariant(listItem,null,true);
            }
            if (item != null){
                // variants are stored under the id of their parent
                selectedItems.append(item.parentId, item);
            }
        }else{
            // Adding an id again replaces the earlier entry rather than duplicating it.
            selectedItems.append(listItem.id, listItem);
        }
    }

    /**
     * Returns the id of the current item, or -1 when there is none.
     */
    @Override
    public int getMode() {
        return currentItem == null ? -1 : currentItem.id;
    }

    @Override
    public boolean isChecked(int watchedId) {
        // For a SESSION item, the key tested is the parent's id.
        return (selectedItems.indexOfKey(watchedId) < 0  ? false : true);
    }

    /**
     * Returns the selected items.
     */
    @Override
    public SparseArray<ListItem> getChecked() {
        // The stored map itself is returned, so changes made by the caller change this state.
        return selectedItems;
    }

    /**
     * Lists the top level items of the given category.
     */
    @Override
    public List<ListItem> getChildren(int cardType) {
        ArrayList<ListItem> existing = new ArrayList<>();

        SparseBooleanArray valuesToIterate = null;
        switch (cardType)
        {
            case ListItem.ItemState.SESSION:
                valuesToIterate = baseSelection;
                break;
            case ListItem.ItemState.EVALUATION:
                valuesToIterate = secondarySelection;
                break;
            case ListItem.ItemState.OTHERS:
                valuesToIterate = tertiarySelection;
                break;
        }


        // Other card types leave valuesToIterate null and give an empty list; items come back in
        // ascending id order.
        if (valuesToIterate != null)
        {
            for (int i=0, lim=valuesToIterate.size(); i<lim; i++)
            {
                existing.add(itemsById.get(valuesToIterate.keyAt(i)));
            }
        }
        return existing;
    }

    /**
     * Returns a sparse array with mappings id -> variant of that item
     * for the items of the SESSION category
     */
    @Override
    public SparseArray<ListItem> getHidden() {
        SparseArray<ListItem>  hierarchy = new SparseArray<ListItem>();
        for (int i=0, lim=baseSelection.size(); i<lim; i++) {
            ListItem item = itemsById.get(baseSelection.keyAt(i));
            // Each SESSION item is paired with today's variant, looked up without saving; a
            // missing one is built in memory only.
            hierarchy.append(item.id, TtListHelper.findOrCreateVariant(item, false));
        }
        return hierarchy;
    }

    /**
     * Returns a sparse array with mappings parentId -> List<ListItem>
     * for the items of the EVALUATION or OTHERS category
     */
    public SparseArray<List<ListItem>> getGroups(int cardType)
    {
        SparseArray<SparseBooleanArray> g = null;
        switch (cardType)
        {
            case ListItem.ItemState.EVALUATION:
                g = groupedSelection;
                break;
            case ListItem.ItemState.OTHERS:
                g = tertiaryGroups;
                break;
        }
        SparseArray<List<ListItem>> children = new SparseArray<>();
        // SESSION and unknown types give an empty array; otherwise keys are parent ids.
        if (g != null)
        {
            for (int i=0, lim=g.size(); i<lim; i++)
            {
                SparseBooleanArray subValues = g.valueAt(i);
                ArrayList<ListItem> list = new ArrayList<>();
                for (int j=0, lim1=subValues.size(); j<lim1; j++)
                {
                    list.add(itemsById.get(subValues.keyAt(j)));
                }
                children.append(g.keyAt(i), list);
            }
        }
        return children;
    }

    @Override
    public boolean isExpanded(int watchedId) {
        return selectedItems.get(watchedId) != null;
    }

    @Override
    public boolean isHeader(int watchedId) {
        // true when any child of the item is selected
        boolean childSelected = false;
        // Children are read from the DAO on each call rather than from the loaded tables. The
        // result is true as soon as one child id is checked.
        List<ListItem> list = TtListDao.getByParent(watchedId);
        for (ListItem listItem : list) {
            if(isExpanded(listItem.id))
            {
                childSelected = true;
                break;
            }
        }
        return childSelected;
    }

    @Override
    public ListItem getItem(int itemId) {
        // Returns null for an id that loadSelections did not load.
        return itemsById.get(itemId);
    }

    /**
     * Lists the children of the given item of the EVALUATION or OTHERS category.
     */
    @Override
    public List<ListItem> getSubLists(int itemId) {
        List<ListItem> children = new ArrayList<>();
        // itemId must belong to a loaded item, as its state is read without a null check. SESSION
        // items, and parents without a child set, give an empty list.
        ListItem item = getItem(itemId);

        SparseBooleanArray booleanArray = null;
        switch (item.state) {
            case ListItem.ItemState.EVALUATION:
                booleanArray = groupedSelection.get(item.id);
                if (booleanArray != null) {
                    for (int i = 0, lim = booleanArray.size(); i < lim; i++) {
                        children.add(itemsById.get(booleanArray.keyAt(i)));
                    }
                }
                break;
            case ListItem.ItemState.OTHERS:
                booleanArray = tertiaryGroups.get(item.id);
                if (booleanArray != null) {
                    for (int i = 0, lim = booleanArray.size(); i < lim; i++) {
                        children.add(itemsById.get(booleanArray.keyAt(i)));
                    }
                }
                break;
        }
        return children;
    }


}
