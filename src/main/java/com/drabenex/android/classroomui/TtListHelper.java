/*
 * Turns list items and their per-record assignments into table cells and computed values.
 * bindTtList reads the current and checked items from the host's selection source. With a current
 * item it binds that one cell through bindCell, which picks a renderer by item type; without one
 * it fills a two-column grid of checked items. weightedAverage combines scores by item weight and
 * scales them to a master item's maximum. findOrCreateVariant finds or builds the dated child of a
 * SESSION item, copying the parent's settings.
 */
package com.drabenex.android.classroomui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.ClassroomHostScreen;
import com.drabenex.android.screens.adapters.PlaceListAdapter;
import com.drabenex.android.tools.DateUtils;
import com.drabenex.android.tools.ImageTools;
import com.drabenex.android.tools.NumberFormatter;
import com.drabenex.android.tools.ViewUtils;
import com.drabenex.android.widget.SquareTextView;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

public final class TtListHelper {

    /**
     * An empty array gives 0. Each entry must be non-null, as its value is read directly.
     */
    public static float sumValues(SparseArray<Assignment> assignments)
    {
        float sum = 0;
        for (int i=0, lim=assignments.size(); i<lim; i++)
        {
            sum += assignments.valueAt(i).value;
        }
        return sum;
    }

    public static float weightedAverage(List<ListItem> activities, SparseArray<Assignment> assignments)
    {
        // The final scale comes from a master item: the parent of the first item, fetched through
        // the DAO, when it has one, else the first item itself. Only the first item is consulted,
        // so the others are taken to share its parent.
        ListItem masterActivity = null;
        if (activities.size() > 0)
        {
            if (activities.get(0).parentId > 0)
            {
                masterActivity = TtListDao.getById(activities.get(0).parentId);
            } else {
                masterActivity = activities.get(0);
            }
        }

        float numerator = 0;
        float denominator = 0;
        int checkedCount = 0;
        for (ListItem activity : activities)
        {
            // Items without an assignment are left out of both sums rather than counted as zero.
            Assignment assignment = assignments.get(activity.id);
            if (assignment != null)
            {
                // Each score is normalized by its own maximum before weighting, so items with
                // different scales can be combined; a maximum of 0 falls back to 20, as the
                // master's does.
                numerator += activity.weight * assignment.value / (activity.maxValue == 0 ? 20 : activity.maxValue);
                denominator += activity.weight;
                checkedCount++;
            }
        }

        float average;
        // -1 means no average exists: the list is empty or no item has an assignment.
        if (checkedCount == 0 || masterActivity == null)
        {
            average = -1;
        } else {
            int multiplier = masterActivity.maxValue == 0 ? 20 : masterActivity.maxValue;
            // Example: weights 1 and 2, maxima 10 and 20, and scores 10 and 10 give a numerator of
            // 1 + 1 = 2 and a denominator of 3. With a master maximum of 20 the result is 20 * 2 /
            // 3, about 13.33.
            average = multiplier * numerator / denominator;
        }
        return average;

    }

    public static View bindCell(ListItem listItem, Assignment assignment,
                                ImageView imageView, SquareTextView textView, boolean exportMode)
    {
        View resultView;
        // hide the views
        textView.setVisibility(View.GONE);
        // Both shared views start hidden so only the one chosen for the type ends up shown; the
        // returned view is the one that holds the value.
        imageView.setVisibility(View.GONE);
        switch (listItem.type)
        {
            case TYPE_BOOLEAN:
                // Any nonzero value counts as on; a missing assignment counts as off and greys the
                // icon. The filter is cleared for on marks because the reused image view may still
                // carry a disabled filter from an earlier bind.
                int mark = assignment == null ? 0 : (int) assignment.value;
                ImageTools.setIconImage(listItem.icon, imageView);
                if (mark == 0) {
                    ImageTools.setDisabledIcon(imageView.getContext(), imageView);
                } else {
                    ImageTools.clearIconFilter(imageView);
                }
                imageView.setVisibility(View.VISIBLE);
                resultView = imageView;
                break;

            case TYPE_NUMBER:
                // Auto-resize and background are reset because renderCount may have changed them
                // on this same view.
                textView.setAutoResize(false);
                ViewUtils.setBackground(textView, null);

                // Shown as value over maximum, for example "-/20" when the record has no
                // assignment.
                if (assignment != null)
                {
                    String formatted_number = NumberFormatter.format(assignment.value);
                    textView.setText(String.format("%s/%s", formatted_number,listItem.maxValue));
                } else {
                    textView.setText(String.format("%s/%s", "-",listItem.maxValue));
                }

                textView.setVisibility(View.VISIBLE);
                resultView = textView;
                break;

            case TYPE_LETTER:
                textView.setAutoResize(false);
                ViewUtils.setBackground(textView, null);

                String letter;
                if (assignment != null) {
                    letter = assignment.text;
                } else {
                    letter = "-";
                }
                textView.setText(letter);
                textView.setVisibility(View.VISIBLE);
                resultView = textView;
                break;

            case TYPE_TEXT:
                textView.setAutoResize(false);
                ViewUtils.setBackground(textView, null);

                String txt = assignment == null || assignment.text == null || assignment.text.equals("") ? null : assignment.text;
                // Outside export mode, a non-empty text is replaced by the marker "T", so the cell
                // only signals that text exists; export mode shows the full text. Null or empty
                // text becomes "-".
                if (txt != null && !exportMode) {
                    txt = "T";
                }
                if (txt == null) {
                    txt = "-";
                }
                textView.setText(txt);

                textView.setVisibility(View.VISIBLE);
                resultView = textView;
                break;

            case TYPE_EVALUATIONBYCOLORCODE:
                resultView = TableCellRenderer.renderColorCell(listItem, assignment, textView, imageView);
                break;

            case TYPE_COUNT:
                TableCellRenderer.renderCount(assignment, textView);
                resultView = textView;
                break;

            default:
                // Unknown types return the text view untouched; it stays hidden until the caller
                // shows the returned view.
                resultView = textView;
                break;

        }
        return resultView;
    }

    /**
     * Retrieves the variant of the given item for the given date, or builds a new one when none exists.
     * A new variant is only stored when 'createIfNeeded' is true.
     * @param activity A variant of this item will be built (if needed) or retrieved
     * @param date The date of the variant
     * @return the variant, or null if the item does not have variants
     */
    public static ListItem findOrCreateVariant(ListItem activity, String date, boolean createIfNeeded)
    {
        ListItem listItem = null;
        // Only SESSION items have variants; for any other item null is returned.
        if (activity.state == ListItem.ItemState.SESSION)
        {
            ArrayList<ListItem> vactivities = TtListDao.getByParentAndDate(activity.id, date);
            // When several variants share the date, the first one returned is used.
            if (vactivities.size() == 0)
            {
                // A new variant takes the requested date and copies the parent's display and
                // scoring settings, with parentId linking it back.
                listItem = new ListItem();
                listItem.date = date;
                listItem.parentId = activity.id;
                listItem.name = activity.name;
                listItem.type = activity.type;
                listItem.icon = activity.icon;
                listItem.state = activity.state;
                listItem.colorCoded = activity.colorCoded;
                listItem.colorCodes = activity.colorCodes;
                listItem.maxValue = activity.maxValue;
                // Without createIfNeeded the variant is returned unsaved, so the store assigns it
                // no id.
                if (createIfNeeded)
                {
                    listItem.id = TtListDao.insert(listItem);
                }
            }else{
                listItem = vactivities.get(0);
            }
        }

        return  listItem;
    }

    /**
     * Retrieves or builds a variant of the activity based on today's date.
     * @see #findOrCreateVariant(ListItem, String, boolean)
     */
    public static ListItem findOrCreateVariant(ListItem activity, boolean createIfNeeded)
    {
        return findOrCreateVariant(activity, DateUtils.today(), createIfNeeded);
    }

    /**
     * Binds a place view: the cell of the current item, or the grid of checked items when there is none.
     */
    public static void bindTtList(Context context, final ClassroomHostScreen activityHost, View view, Record record)
    {
        // The current item decides the mode: when it is set only its cell is shown, and when it is
        // null the grid of checked items is shown.
        ListItem currentItem = activityHost.getSelectionSource().getCurrentItem();
        SparseArray<ListItem> checkedItems = activityHost.getSelectionSource().getChecked();

        //RecyclerView
        RelativeLayout LLPlace = (RelativeLayout)view.findViewById(R.id.llplace);
        FrameLayout flCurrent = (FrameLayout)view.findViewById(R.id.flTTlistCurrent);

        SquareTextView tvCurrent = (SquareTextView)view.findViewById(R.id.tv_ttlist_current);

        ImageView ivCurrent = (ImageView)view.findViewById(R.id.iv_ttlist_current);

        RecyclerView recyclerView = (RecyclerView) LLPlace.findViewById(R.id.rvTTlist);

        ImageView ivPicture = (ImageView) view.findViewById(R.id.ivPicture);

        TextView txtTxt = (TextView)view.findViewById(R.id.tv_text);
        //hide everything
        tvCurrent.setVisibility(View.GONE);
        ivCurrent.setVisibility(View.GONE);
        flCurrent.setVisibility(View.GONE);
        // Everything starts hidden so a recycled view from the other mode does not keep showing
        // stale parts.
        recyclerView.setVisibility(View.GONE);

        recyclerView.setClickable(false);
        recyclerView.setEnabled(false);


        //Recycler View Adaptor
        if(recyclerView.getAdapter() == null){
            // The adapter and its two-column layout manager are created on the first bind only.
            // Later binds of a recycled view reuse the adapter and just pass it the new record id
            // and checked items.
            recyclerView.setAdapter(new PlaceListAdapter(record.id,checkedItems));
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        }else{
            ((PlaceListAdapter)recyclerView.getAdapter()).setLists(record.id,checkedItems, true);
        }



        if(currentItem != null)
        {
            flCurrent.setVisibility(View.VISIBLE);
            // The picture is dimmed to 20% opacity so the current cell stands out over it; the
            // grid branch restores full opacity.
            ivPicture.setAlpha(0.2f);
            tvCurrent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // For a SESSION item the cell is bound to today's variant, which is created if
            // absent.
            if (currentItem.state == ListItem.ItemState.SESSION){
                currentItem = activityHost.getSelectionSource().findVariant(null);
            }

            // Get the assignments for that item and record
            ArrayList<Assignment> assignmentsCurrent = TtListEltDao.getByTtListAndStudent(currentItem.id,
                    record.id);

            // Only the first assignment for this item and record is used, and none gives an empty
            // cell. Export mode is off, so text items show "T".
            View resultview = bindCell(currentItem, (assignmentsCurrent.size() > 0 ? assignmentsCurrent.get(0) : null), ivCurrent, tvCurrent, false);
            // The view holding the value is made visible here, since the default case of bindCell
            // leaves it hidden.
            if (resultview != null) {
                resultview.setVisibility(View.VISIBLE);
            }
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            ivPicture.setAlpha(1f);
            checkedItems.size();

            txtTxt.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

    }
}
