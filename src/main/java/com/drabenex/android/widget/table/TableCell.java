/*
 * Builds and fills one table cell for a given ListItem column. The constructor lays out a
 * FrameLayout holding an icon and a centred value text, choosing which of them shows by item type,
 * and adds a bottom summary text only for SESSION items. bindCell then fills those views from
 * Assignment values. bindCell picks views by the item's type and state, so it needs an item that
 * matches the one given to the constructor.
 */
package com.drabenex.android.widget.table;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabenex.android.classroomui.TableCellRenderer;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.tools.ImageTools;
import com.drabenex.android.tools.NumberFormatter;
import com.drabenex.android.widget.SquareTextView;
import com.teachertoolfree.android.R;

/**
 * Represents the basic table cell view.
 */
final class TableCell {
    final FrameLayout container;

    /**
     * The centred text; hidden for non-SESSION boolean items and made INVISIBLE by bindCell for
     * colour-code items.
     */
    private final SquareTextView valueView;

    /**
     * Null unless the constructor's item is a SESSION item.
     */
    private SquareTextView summaryView;
    public final ImageView iconView;

    /**
     * Builds one grid cell: an icon and a centred value, plus a bottom summary line for SESSION
     * items. Even positions use the primary background with light text; odd positions invert these
     * colours.
     */
    public TableCell(Context context, int position, int cellHeight, ListItem item) {
        this.container = new FrameLayout(context);

        container.setBackgroundColor(ContextCompat.getColor(context,
                position % 2 == 0 ? R.color.primary : R.color.text_ondark));

        // Fixed base width from the table line dimension with weight 1, so a row's cells share
        // leftover width equally; the height comes from the caller.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.dimen_table_line_width), cellHeight);
        containerParams.setMargins(1, 1, 1, 1);
        containerParams.weight = 1.f;

        container.setLayoutParams(containerParams);

        valueView = new SquareTextView(context);
        // Auto-resizing stays off except for COUNT values, where bindCell switches it on.
        valueView.setAutoResize(false);
        FrameLayout.LayoutParams valueParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        valueView.setPadding(1, 1, 1, 1);
        valueView.setTextColor(ContextCompat.getColor(context,
                position % 2 == 0 ? R.color.text_ondark : R.color.primary));
        valueView.setGravity(Gravity.CENTER);
        valueView.setLayoutParams(valueParams);

        iconView = new ImageView(context);
        iconView.setPadding(1, 1, 1, 1);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        iconView.setLayoutParams(frameParams);

        switch(item.type) {
            case TYPE_EVALUATIONBYCOLORCODE:
                iconView.setVisibility(View.VISIBLE);
                break;
            case TYPE_BOOLEAN:
                // Non-SESSION boolean cells show only the icon; SESSION ones keep the value view for the
                // computed result.
                if(item.state != ListItem.ItemState.SESSION) {
                    valueView.setVisibility(View.GONE);
                }

                break;
            default:
                iconView.setVisibility(View.GONE);
                break;
        }

        // FrameLayout draws later children on top, so the value text lies over the icon and the
        // summary over both.
        container.addView(iconView);
        container.addView(valueView);

        // summaryView exists only for SESSION items, and bindCell touches it only under the same
        // condition.
        if(item.state == ListItem.ItemState.SESSION) {

            summaryView = new SquareTextView(context);
            summaryView.setAutoResize(false);

            FrameLayout.LayoutParams summaryParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);

            summaryView.setPadding(1, 1, 1, 1);
            summaryView.setTextColor(ContextCompat.getColor(context,
                    position % 2 == 0 ? R.color.text_ondark : R.color.primary));
            summaryView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            summaryView.setLayoutParams(summaryParams);

            container.addView(summaryView);
        }
    }

    /**
     * Fills the cell. For SESSION items, value is the computed result and sourceValue feeds the
     * summary. For all other items, value is replaced by sourceValue.
     */
    public void bindCell(final ListItem item, final Assignment sourceValue, Assignment value) {
        // Reset first, so NUMBER, COUNT and other text cells with no value show a dash instead of
        // text left from an earlier bind.
        valueView.setText("-");

        if(item.state == ListItem.ItemState.SESSION) {
            // SESSION items need a non-null sourceValue; its value is rounded to the nearest whole
            // number, e.g. 3.6 becomes 4.
            summaryView.setText(String.format(valueView.getResources().getString(R.string.string_auto_summary),
                    Math.round(sourceValue.value)));
        } else {
            value = sourceValue;
        }

        switch(item.type) {
            case TYPE_BOOLEAN:
                // Stored icon data is decoded at the list icon size; otherwise the built-in icon
                // selected by item.icon is used.
                if (item.iconData != null) {
                    iconView.setImageDrawable(ImageTools.decodeDrawable(valueView.getResources(),
                            item.iconData,
                            valueView.getResources().getDimensionPixelSize(R.dimen.ttlist_icon_width),
                            valueView.getResources().getDimensionPixelSize(R.dimen.ttlist_icon_height)));
                } else {
                    ImageTools.setIconImage(item.icon, iconView);
                }

                // A missing or zero value greys the icon; any other value, even a negative one,
                // shows it normally.
                if(value == null || value.value == 0) {
                    ImageTools.setDisabledIcon(valueView.getContext(), iconView);
                } else {
                    ImageTools.clearIconFilter(iconView);
                }

                break;
            case TYPE_EVALUATIONBYCOLORCODE:

                // The text is hidden but keeps its space before renderColorCell receives both
                // views.
                valueView.setVisibility(View.INVISIBLE);
                TableCellRenderer.renderColorCell(item, value, valueView, iconView);

                break;
            case TYPE_NUMBER:
                if(value != null) {
                    valueView.setText(NumberFormatter.format(valueView.getContext(), value.value));
                }
                break;
            case TYPE_COUNT:
                if(value != null) {
                    valueView.setAutoResize(true);
                    // Widens the text to the measured width of "XXX" in its current paint, which
                    // is room for about three characters.
                    valueView.getLayoutParams().width = (int) valueView.getPaint()
                            .measureText("XXX");

                    TableCellRenderer.renderCount(value, valueView);
                }
                break;
            default:
                if(value != null) {
                    // Other types show the assignment's text as is.
                    valueView.setText(value.text);
                }
                break;
        }
    }
}
