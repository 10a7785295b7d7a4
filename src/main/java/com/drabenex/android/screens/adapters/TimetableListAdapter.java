/*
 * Shows one row per ListItem with a title, a date and a content cell. TtListHelper.bindCell draws
 * the cell from the matching Assignment, or the cell shows a dash when there is none. setItems
 * filters out the field types given to the constructor and stores the details keyed by list id. It
 * must run before the item count is asked for, since items starts unset.
 */
package com.drabenex.android.screens.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.classroomui.TtListHelper;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.widget.SquareTextView;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TimetableListAdapter extends RecyclerView.Adapter {

	/**
	 * Field types whose items setItems drops; copied once from the constructor's array.
	 */
	private final List<ListItem.FieldType> hiddenTypes;

	private SparseArray<ListItem> items;
	/**
	 * Keyed by ListItem id, since onBindViewHolder looks details up with item.id.
	 */
	private SparseArray<Assignment> details;

	public TimetableListAdapter(final ListItem.FieldType[] pFields) {
		super();

		hiddenTypes = new ArrayList<ListItem.FieldType>();

		hiddenTypes.addAll(Arrays.asList(pFields));
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_ttlistelt, parent, false);

		return new TimetableViewHolder(itemLayoutView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final TimetableViewHolder viewHolder = (TimetableViewHolder) holder;

		final ListItem item = this.items.valueAt(position);
		final Assignment itemDetail = this.details.get(item.id);

		viewHolder.titleView.setText(item.name);
		viewHolder.dateView.setText(item.date);

		// Both views are reset to hidden and wrap-content on every bind, because a recycled holder
		// may still carry the size and visibility of a count cell or a dash.
		viewHolder.contentView.setCompoundDrawables(null, null, null, null);
		viewHolder.contentView.setVisibility(View.GONE);
		viewHolder.contentView.setAutoResize(false);
		viewHolder.contentView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		viewHolder.contentView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

		viewHolder.imageView.setVisibility(View.GONE);
		viewHolder.imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		viewHolder.imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

		if (itemDetail != null) {
			// bindCell returns the view it filled, and only that view is made visible below.
			final View itemView = TtListHelper.bindCell(item, itemDetail, viewHolder.imageView, viewHolder.contentView, true);

			// Count cells get a fixed square size from the custon_icon_width dimension.
			if (item.type == ListItem.FieldType.TYPE_COUNT) {
				itemView.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.custon_icon_width);
				itemView.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(R.dimen.custon_icon_width);
			}
			itemView.setVisibility(View.VISIBLE);
		} else {
			// Without a detail, the content cell shows a dash and the image stays hidden.
			viewHolder.contentView.setVisibility(View.VISIBLE);
			viewHolder.contentView.setText("-");
		}
	}

	/**
	 * Items are rebuilt from pItems without their hidden types and keyed by item id, so rows
	 * follow ascending ids, not pItems' order. For example, ids 9 then 4 are shown as 4, then 9.
	 * No notify is sent here.
	 */
	public void setItems(final SparseArray<ListItem> pItems, final SparseArray<Assignment> pDetails) {
		this.items = new SparseArray<>();
		for (int index=0,nsize=pItems.size(); index<nsize; index++) {
			ListItem next = pItems.valueAt(index);
			boolean addToArray = true;
			for(ListItem.FieldType type : this.hiddenTypes) {
				if(next.type == type) {
					addToArray = false;
					break;
				}
			}
			if(addToArray) {
				// A later item whose id is already present replaces the earlier one.
				this.items.append(next.id, next);
			}
		}

		// pDetails is kept as the given object, not copied.
		this.details = pDetails;

	}

	public static final class TimetableViewHolder extends RecyclerView.ViewHolder {

		final TextView titleView;

		final TextView dateView;

		final SquareTextView contentView;

		final ImageView imageView;

		TimetableViewHolder(final View itemView) {
			super(itemView);

			this.titleView = (TextView) itemView.findViewById(R.id.tvTitle);
			this.dateView = (TextView) itemView.findViewById(R.id.tvDate);
			this.contentView = (SquareTextView) itemView.findViewById(R.id.tvContent);
			this.imageView = (ImageView) itemView.findViewById(R.id.ivContent);
		}
	}

}
