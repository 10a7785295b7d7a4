package com.drabenex.android.screens.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.model.ListItem;
import com.drabenex.android.screens.SelectionSource;
import com.drabenex.android.tools.ImageTools;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the list toolbar of the main screen: the lists of the current lesson in three
 * sections, session, evaluation and others, each opened by a header row. A tap on a list checks or
 * unchecks it, a long tap makes it the current list; both go to the host through ActionCallbacks.
 * The adapter positions of the evaluation and others headers are kept so that the scroll arrows
 * can show while a header is out of sight.
 */
public final class ToolbarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Adapter position of the header of the evaluation section.
     */
    public int evaluationHeaderPosition;
    /**
     * Adapter position of the header of the others section.
     */
    public int othersHeaderPosition;

    private final ActionCallbacks callbacks;
    private SelectionSource selection;
    /**
     * One entry per row; header rows hold null.
     */
    private final List<ListItem> rows = new ArrayList<>();

    public ToolbarListAdapter(final ActionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Shows the lists of the given selection, session lists first, then the evaluation lists, then
     * the others.
     */
    public void setSelection(final SelectionSource source) {
        this.selection = source;
        rows.clear();
        rows.add(null);
        if (source != null) {
            rows.addAll(source.getChildren(ListItem.ItemState.SESSION));
        }
        evaluationHeaderPosition = rows.size();
        rows.add(null);
        if (source != null) {
            rows.addAll(source.getChildren(ListItem.ItemState.EVALUATION));
        }
        othersHeaderPosition = rows.size();
        rows.add(null);
        if (source != null) {
            rows.addAll(source.getChildren(ListItem.ItemState.OTHERS));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(final int position) {
        return rows.get(position) == null ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_toolbar_header, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.ttlisttoolbar_element, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderHolder) {
            final TextView titleView = ((HeaderHolder) holder).titleView;
            if (position == evaluationHeaderPosition) {
                titleView.setText(R.string.string_evaluation);
                titleView.setBackgroundColor(ContextCompat.getColor(titleView.getContext(), R.color.ttlist_evaluation));
            } else if (position == othersHeaderPosition) {
                titleView.setText(R.string.string_others);
                titleView.setBackgroundColor(ContextCompat.getColor(titleView.getContext(), R.color.ttlist_others));
            } else {
                titleView.setText(R.string.string_info_seance);
                titleView.setBackgroundColor(ContextCompat.getColor(titleView.getContext(), R.color.ttlist_bysession));
            }
            // The session colour is light, the two others dark.
            titleView.setTextColor(ContextCompat.getColor(titleView.getContext(),
                    position == 0 ? R.color.text_onlight : R.color.text_ondark));
            return;
        }

        final ItemHolder itemHolder = (ItemHolder) holder;
        final ListItem item = rows.get(position);
        itemHolder.nameView.setText(item.name);
        itemHolder.dateView.setText(item.date);

        // BOOLEAN lists show their icon, COUNT the +1 icon, the others a short text of their type.
        itemHolder.iconView.setVisibility(View.VISIBLE);
        itemHolder.typeView.setVisibility(View.INVISIBLE);
        if (item.type == ListItem.FieldType.TYPE_BOOLEAN) {
            itemHolder.iconView.setImageDrawable(ImageTools.getIconDrawable(itemHolder.itemView.getContext(), item.icon));
        } else if (item.type == ListItem.FieldType.TYPE_COUNT) {
            itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(itemHolder.itemView.getContext(), R.drawable.ic_plus_one_24dp));
        } else {
            itemHolder.iconView.setVisibility(View.INVISIBLE);
            itemHolder.typeView.setVisibility(View.VISIBLE);
            if (item.type == ListItem.FieldType.TYPE_NUMBER) {
                itemHolder.typeView.setText(itemHolder.itemView.getResources().getString(R.string.string_eval_prefix, item.maxValue));
            } else if (item.type == ListItem.FieldType.TYPE_TEXT) {
                itemHolder.typeView.setText("T");
            } else if (item.type == ListItem.FieldType.TYPE_LETTER) {
                itemHolder.typeView.setText("A+");
            } else {
                itemHolder.typeView.setText("");
            }
        }

        // The current list is marked with the accent colour, checked lists with the colour of
        // their section, the others stay plain.
        final int background;
        final int textColor;
        final ListItem current = selection.getCurrentItem();
        if (current != null && current.id == item.id) {
            background = R.color.accent;
            textColor = R.color.text_ondark;
        } else if (selection.isChecked(item.id)) {
            background = item.state == ListItem.ItemState.EVALUATION ? R.color.ttlist_evaluation
                    : item.state == ListItem.ItemState.OTHERS ? R.color.ttlist_others : R.color.ttlist_bysession;
            textColor = item.state == ListItem.ItemState.SESSION ? R.color.text_onlight : R.color.text_ondark;
        } else {
            background = R.color.cell_background;
            textColor = R.color.text_onlight;
        }
        itemHolder.itemView.setBackgroundColor(ContextCompat.getColor(itemHolder.itemView.getContext(), background));
        final int color = ContextCompat.getColor(itemHolder.itemView.getContext(), textColor);
        itemHolder.nameView.setTextColor(color);
        itemHolder.typeView.setTextColor(color);
        itemHolder.dateView.setTextColor(color);

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                callbacks.onItemClick(item);
            }
        });
        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                callbacks.onItemLongClick(item);
                return true;
            }
        });
    }

    /**
     * What the list toolbar asks of its host.
     */
    public interface ActionCallbacks {
        /** The jump to the evaluation section was tapped. */
        void onEvaluationSelected();

        /** An arrow of the evaluation section was tapped: it leads to the others section. */
        void onOthersSelected();

        /** An arrow of the others section was tapped: it leads back to the top of the list. */
        void onSelectionCleared();

        /** A list was tapped: it is checked or unchecked. */
        void onItemClick(ListItem item);

        /** A list was long-tapped: it becomes the current list, or stops being it. */
        void onItemLongClick(ListItem item);
    }

    static final class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        HeaderHolder(final View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tvHeader);
        }
    }

    static final class ItemHolder extends RecyclerView.ViewHolder {
        final TextView typeView;
        final ImageView iconView;
        final TextView nameView;
        final TextView dateView;

        ItemHolder(final View view) {
            super(view);
            typeView = (TextView) view.findViewById(R.id.tvType);
            iconView = (ImageView) view.findViewById(R.id.ivType);
            nameView = (TextView) view.findViewById(R.id.tvName);
            dateView = (TextView) view.findViewById(R.id.tvDate);
        }
    }
}
