/*
 * Binds a list of groups to a RecyclerView, where tapping a row toggles its selection and each row
 * can show edit and delete buttons. Selection lives in a SparseBooleanArray keyed by each item's
 * id, not its position, so it survives a new list from updateData. It is drawn as the row's
 * activated state. Taps, edits and deletes are reported by adapter position to an optional
 * ItemActionListener, which does the actual editing or deleting. getSelectedItems turns the id set
 * back into items.
 */
package com.drabenex.android.screens.adapters;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenex.android.model.ClassroomStats;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

public final class ElementSelectionAdapter extends RecyclerView.Adapter {
	public List<ClassroomStats> items;
	/**
	 * Holds true for each selected item id. An unselected id is deleted rather than stored as
	 * false, so size() counts the selected ids, including ids no longer in items.
	 */
	public final SparseBooleanArray selected;

	/**
	 * May be null; every click handler checks it before calling.
	 */
	public ItemActionListener listener;

	/**
	 * Read on each bind, so a change takes effect when rows are next bound.
	 */
	public boolean editable = true;

	public interface ItemActionListener {
		public void onItemSelected(int position);
		public void onEdit(int position);
		public void onDelete(int position);
	}

	public ElementSelectionAdapter(List<ClassroomStats> pItems) {
		super();

		items = pItems;
		selected = new SparseBooleanArray();
	}

	/**
	 * Shows a new list of elements; the selection, kept by id, stays as it was.
	 */
	public void updateData(List<ClassroomStats> pItems) {
		items = pItems;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
								   int viewType) {
		View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_full_elements, parent, false);

		return new ItemViewHolder(itemLayoutView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final ItemViewHolder viewHolder = (ItemViewHolder) holder;

		viewHolder.nameView.setText(items.get(position).name);

		// A positive parentId marks a subgroup row, which is indented by 80 pixels and gets the
		// sublist icon. Both branches set the margins and the icon, since a recycled holder keeps
		// whatever the previous row left.
		if(items.get(position).parentId > 0) {
			viewHolder.nameView.setText(items.get(position).name);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.nameView
						.getLayoutParams();

			lp.setMargins(80, 10, 10, 10);

			viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(viewHolder.itemView.getContext(), R.drawable.ic_sublist_24dp), null, null, null);
		}
		else {

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.nameView
					.getLayoutParams();

			lp.setMargins(10, 10, 10, 10);

			viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		viewHolder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, not captured at bind, because the row may
				// have moved since it was bound.
				ClassroomStats c = items.get(viewHolder.getAdapterPosition());
				// Tapping flips the id's membership. For example, an absent id 7 becomes selected,
				// and a second tap deletes it again.
				if(selected.get(c.id, false)) {
					selected.delete(c.id);
				}
				else {
					selected.put(c.id, true);
				}
				if(listener != null) {
					listener.onItemSelected(viewHolder.getAdapterPosition());
				}

				// Rebinding this row refreshes its activated state from selected.
				notifyItemChanged(viewHolder.getAdapterPosition());
			}
		});

		if (!ElementSelectionAdapter.this.editable) {
			viewHolder.editButton.setVisibility(View.GONE);
			viewHolder.deleteButton.setVisibility(View.GONE);
		}
		else {
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDelete(viewHolder.getAdapterPosition());
					}
				}
			});

			viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onEdit(viewHolder.getAdapterPosition());
					}
				}
			});
		}
		// The activated state is what shows the selection; it is set last, from the id, on every
		// bind.
		viewHolder.itemView.setActivated(selected.get(items.get(position).id, false));
	}

	/**
	 * Selects every given id; an empty array selects nothing more.
	 */
	public void selectIds(int[] ids) {
		for(int i = 0; i < ids.length; i++) {
			int id = ids[i];
			selected.append(id, true);
		}
	}

	/**
	 * Returns the selected items in list order; selected ids with no item in the current list are
	 * skipped.
	 */
	public List<ClassroomStats> getSelectedItems() {
		List<ClassroomStats> seletedItems = new ArrayList<ClassroomStats>(selected.size());

		for(ClassroomStats item : items) {
			if(selected.get(item.id, false)) {
				seletedItems.add(item);
			}
		}

		return seletedItems;
	}

	public static final class ItemViewHolder extends RecyclerView.ViewHolder {
		final RelativeLayout root;
		final TextView nameView;
		final FloatingActionButton deleteButton;
		final FloatingActionButton editButton;

		ItemViewHolder(View v) {
			super(v);
			root = (RelativeLayout) v;
			nameView = (TextView) v.findViewById(R.id.tvName);
			deleteButton = (FloatingActionButton)
					v.findViewById(R.id.fabDelete);
			editButton = (FloatingActionButton)
					v.findViewById(R.id.fabEdit);
		}
	}

}
