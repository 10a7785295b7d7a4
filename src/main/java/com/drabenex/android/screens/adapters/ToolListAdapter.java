/*
 * Shows a list of ListItem rows, each with a name, a date and a type marker that is an icon, a
 * short text badge or a row of colored circles. The constructor picks the divider drawable, text
 * color and highlight color from the item view type, and onBindViewHolder uses them for checked
 * rows. setItems swaps in a new list and rebuilds an id-to-index map, which click handlers and
 * updateItem use to find a row by item id. Row colors come from the listener's current item first,
 * then the SelectionSource's checked ids.
 */
package com.drabenex.android.screens.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teachertoolfree.android.R;
import com.drabenex.android.tools.ImageTools;
import com.drabenex.android.tools.ViewUtils;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.screens.SelectionSource;

import java.util.ArrayList;
import java.util.List;

public final class ToolListAdapter extends RecyclerView.Adapter<ToolListAdapter.ToolListViewHolder> {

    final ItemActionListener listener;
    private final SelectionSource selection;
    private List<ListItem> items = new ArrayList<>();
    /**
     * Maps ListItem.id to its index in items and is rebuilt only by setItems. SparseIntArray.get
     * returns 0 for an unknown id, so a lookup for an absent item falls on the first row.
     */
    SparseIntArray positions = new SparseIntArray();
    private Drawable divider;
    private int textColor, highlightColor;

    public ToolListAdapter(Context context,
                           ItemActionListener listener,
                           SelectionSource selection,
                           int itemViewType) {
        this.listener=listener;
        this.selection = selection;
        // For a view type outside these three cases, divider stays null and both colors stay 0,
        // which is fully transparent black.
        switch (itemViewType) {
            case ListItem.ItemState.SESSION:
                divider = ContextCompat.getDrawable(context, R.drawable.ttlist_divider_bysession);
                textColor = ContextCompat.getColor(context, R.color.text_onlight);
                highlightColor = ContextCompat.getColor(context, R.color.ttlist_bysession);
                break;
            case ListItem.ItemState.EVALUATION:
                divider = ContextCompat.getDrawable(context, R.drawable.ttlist_divider_evaluation);
                textColor =  ContextCompat.getColor(context, R.color.text_ondark);
                highlightColor = ContextCompat.getColor(context, R.color.ttlist_evaluation);
                break;
            case ListItem.ItemState.OTHERS:
                divider = ContextCompat.getDrawable(context, R.drawable.ttlist_divider_others);
                textColor =  ContextCompat.getColor(context, R.color.text_ondark);
                highlightColor = ContextCompat.getColor(context, R.color.ttlist_others);
                break;
        }

    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final ToolListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new ToolListViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.ttlisttoolbar_element, parent, false));
    }

    @Override
    public final void onBindViewHolder(final ToolListViewHolder toolListViewHolder, int position) {

        final ListItem item = items.get(position);

        toolListViewHolder.nameView.setText(item.name);

        toolListViewHolder.dateView.setText(item.date);

        // Each case sets the visibility of both iconView and typeView, so a recycled holder does
        // not keep the previous row's marker showing.
        switch (item.type) {
            case TYPE_BOOLEAN:
                // Without raw icon data the icon is looked up by item.icon. Otherwise
                // item.iconData is decoded to the list's icon width and height.
                if (item.iconData == null) {
                    toolListViewHolder.iconView.setImageDrawable(ImageTools.getIconDrawable(
                            toolListViewHolder.itemView.getContext(), item.icon));
                } else {
                    toolListViewHolder.iconView.setImageDrawable(ImageTools.decodeDrawable(
                            toolListViewHolder.itemView.getResources(), item.iconData,
                            toolListViewHolder.itemView.getResources()
                                    .getDimensionPixelSize(R.dimen.ttlist_icon_width),
                            toolListViewHolder.itemView.getResources()
                                    .getDimensionPixelSize(R.dimen.ttlist_icon_height)));
                }
                toolListViewHolder.iconView.setVisibility(View.VISIBLE);
                toolListViewHolder.typeView.setVisibility(View.INVISIBLE);
                break;
            case TYPE_COUNT:
                toolListViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(
                        toolListViewHolder.itemView.getContext(), R.drawable.ic_plus_one_24dp));
                toolListViewHolder.iconView.setVisibility(View.VISIBLE);
                toolListViewHolder.typeView.setVisibility(View.INVISIBLE);
                break;
            case TYPE_NUMBER:
            case TYPE_LETTER:
            case TYPE_TEXT:
                // The three text kinds share one branch. A number shows its maxValue through the
                // formatted prefix string, text shows "T", and letter falls through to "A+".
                if (item.type == ListItem.FieldType.TYPE_NUMBER) {
                    toolListViewHolder.typeView.setText(String.format(
                            toolListViewHolder.itemView.getResources()
                                    .getString(R.string.string_eval_prefix), item.maxValue));
                } else if (item.type == ListItem.FieldType.TYPE_TEXT) {
                    toolListViewHolder.typeView.setText("T");
                } else{
                    toolListViewHolder.typeView.setText("A+");
                }
                toolListViewHolder.typeView.setVisibility(View.VISIBLE);
                toolListViewHolder.iconView.setVisibility(View.INVISIBLE);
                break;
            case TYPE_EVALUATIONBYCOLORCODE:
                // one filled circle per color code, drawn side by side
                String[] colors = item.colorCodes.split(";");
                int width = toolListViewHolder.itemView.getResources()
                        .getDimensionPixelSize(R.dimen.ttlist_icon_width);
                // The division is on ints, so it is truncated before rounding: a width of 48 with
                // 5 colors gives a diameter of 9, the circles cover 45 px and 3 px stay blank.
                // With more colors than pixels the diameter is 0, and createBitmap rejects a zero
                // height.
                int diameter = Math.round(width / colors.length);
                Bitmap bMap = Bitmap.createBitmap(width, diameter, Bitmap.Config.ARGB_8888);
                Canvas bMapCanvas = new Canvas(bMap);
                int column = 0;
                for (String color : colors) {
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.parseColor(color));
                    // Circle n is centered at n*d + d/2 on the middle row with radius d/2. With d
                    // = 9 the second circle sits at x = 13, y = 4, radius 4.
                    bMapCanvas.drawCircle(column * diameter + diameter / 2, diameter / 2,
                            diameter / 2, paint);
                    column++;
                }
                bMapCanvas.save();
                toolListViewHolder.iconView.setImageDrawable(new BitmapDrawable(
                        toolListViewHolder.itemView.getResources(), bMap));
                toolListViewHolder.iconView.setVisibility(View.VISIBLE);
                toolListViewHolder.typeView.setVisibility(View.INVISIBLE);
                break;
        }
        // Clearing the compound drawables in the else branch stops a recycled holder from showing
        // the sublist icon on a leaf item.
        if (item.hasChildren) {
            toolListViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                    .ic_sublist_24dp, 0, 0, 0);
        } else {
            toolListViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Both branches set the style, so a recycled holder carries no bold over to a plain item.
        if (item.hasChildren && item.state != ListItem.ItemState.SESSION) {
            toolListViewHolder.nameView.setTypeface(null, Typeface.BOLD);
        } else {
            toolListViewHolder.nameView.setTypeface(null, Typeface.NORMAL);
        }

        // The handler keeps this binding's item. After the listener acts, it redraws that item's
        // row, found by id, so any change in current or checked state shows at once.
        toolListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listener.onItemClick(item);
                notifyItemChanged(positions.get(item.id));
            }
        });

        toolListViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                listener.onItemLongClick(item);
                notifyItemChanged(positions.get(item.id));
                // Returning true consumes the long press, so it does not also count as a plain
                // click.
                return true;
            }
        });

        // Precedence is current item, then checked, then plain. Each branch sets the background
        // and all three text colors, so nothing carries over from a recycled row.
        if (listener.isCurrent(item)) {
            toolListViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(toolListViewHolder.itemView.getContext(), R.color.accent));
            toolListViewHolder.nameView.setTextColor(ContextCompat.getColor(toolListViewHolder.itemView.getContext(), R.color.text_ondark));
            toolListViewHolder.typeView.setTextColor(ContextCompat.getColor(toolListViewHolder.itemView.getContext(), R.color.text_ondark));
            toolListViewHolder.dateView.setTextColor(ContextCompat.getColor(toolListViewHolder.itemView.getContext(), R.color.text_ondark));
        } else {
            if (selection.isChecked(item.id)) {
                toolListViewHolder.itemView.setBackgroundColor(highlightColor);
                toolListViewHolder.nameView.setTextColor(textColor);
                toolListViewHolder.typeView.setTextColor(textColor);
                toolListViewHolder.dateView.setTextColor(textColor);

            } else {
                // Plain rows get the divider drawable as their background, replacing any solid
                // color left by an earlier binding.
                ViewUtils.setBackground(toolListViewHolder.itemView, divider);
                toolListViewHolder.nameView.setTextColor(ContextCompat.getColor(toolListViewHolder.itemView.getContext(), R.color.text_onlight));
                toolListViewHolder.typeView.setTextColor(ContextCompat.getColor(toolListViewHolder.itemView.getContext(), R.color.text_onlight));
                toolListViewHolder.dateView.setTextColor(ContextCompat.getColor(toolListViewHolder.itemView.getContext(), R.color.text_onlight));

            }
        }
    }

    /**
     * Replaces the item in place at the index stored for its id. This assumes the new item keeps
     * the old id and that positions matches items. The list must be mutable, because remove and
     * add are called on it.
     */
    public final void updateItem(ListItem item) {
        int position = positions.get(item.id);
        items.remove(position);
        items.add(position, item);
        notifyItemChanged(position);
    }

    /**
     * Keeps the caller's list itself, so later outside changes to it show up here without a
     * rebuild of positions. Null entries get no map entry but still advance the index: [A, null,
     * B] maps B to 2. A repeated id is overwritten by the later item.
     */
    public final void setItems(List<ListItem> items) {
        this.items = items;
        positions = new SparseIntArray();
        int i = 0;
        for (ListItem list : this.items) {
            if (list != null) {
                positions.append(list.id, i);
            }
            i++;
        }
    }

    /**
     * Looks up the four child views once per inflated row so binding does not search the view tree
     * again.
     */
    public static final class ToolListViewHolder extends RecyclerView.ViewHolder {

        final TextView typeView;
        final ImageView iconView;
        final TextView nameView;
        final TextView dateView;

        ToolListViewHolder(View view) {
            super(view);
            typeView = (TextView) view.findViewById(R.id.tvType);
            iconView = (ImageView) view.findViewById(R.id.ivType);
            nameView = (TextView) view.findViewById(R.id.tvName);
            dateView = (TextView) view.findViewById(R.id.tvDate);

        }
    }

    /**
     * Callbacks implemented by the host. isCurrent decides the accent highlight on every bind, and
     * the two item callbacks run before the tapped row is redrawn.
     */
    public interface ItemActionListener {
        void onItemLongClick(ListItem item);

        void onItemClick(ListItem item);

        void onDateClick(String date);

        void onMonthClick(String date);

        boolean isCurrent(ListItem item);
    }
}
