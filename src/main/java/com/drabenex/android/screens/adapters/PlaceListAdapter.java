/*
 * Fills a RecyclerView with up to four cells for one student, one per list, taken from the end of
 * the given SparseArray. setLists copies those lists into adapter-local arrays and loads the
 * student's entries for each from TtListEltDao. onBindViewHolder hands each list and its first
 * entry, or null, to TtListHelper.bindCell for drawing.
 */
package com.drabenex.android.screens.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabenex.android.classroomui.TtListHelper;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.widget.SquareTextView;
import com.teachertoolfree.android.R;

import java.util.List;

/**
 * Shows a student's entries for at most the four most recent lists.
 */
public final class PlaceListAdapter extends RecyclerView.Adapter {

	/**
	 * Both arrays use keys 0 to 3, so the same position addresses a list and its entries.
	 */
	private SparseArray<ListItem> lists;
	private SparseArray<List<Assignment>> entries;

	public PlaceListAdapter(final int studentId, SparseArray<ListItem> pLists) {
		super();

		// The constructor sends no notify; later reloads pass refresh true.
		setLists(studentId, pLists, false);
	}

	@Override
	public int getItemCount() {
		return this.lists.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.classroom_studentplace_ttlist, parent, false);

		return new PlaceViewHolder(itemLayoutView);
	}

	public void setLists(final int studentId, SparseArray<ListItem> pLists, boolean refresh) {
		lists = new SparseArray<>();
		entries = new SparseArray<>();
		// Keep at most the last four lists, newest first; they are keyed by their index, since a
		// SparseArray keeps its keys in ascending order
		for (int index = 0; index < 4; index++) {
			if(index >= pLists.size()) {
				break;
			}

			// Index 0 takes the last value of pLists and index 1 the one before it. With six
			// lists, indexes 0 to 3 take values 5, 4, 3 and 2.
			lists.append(index,
					pLists.valueAt(pLists.size() - (index + 1)));
			// TtListEltDao is called once per kept list each time setLists runs.
			entries.append(index,
					TtListEltDao.getByTtListAndStudent(
							pLists.valueAt(pLists.size() - (index + 1)).id,
							studentId
					)
			);
		}

		// Skipped when called from the constructor, where nothing is shown yet to refresh.
		if(refresh) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void onViewRecycled(final RecyclerView.ViewHolder holder) {
		final PlaceViewHolder viewHolder = (PlaceViewHolder) holder;
		super.onViewRecycled(viewHolder);

		// Recycled views are disabled and made unclickable; onBindViewHolder enables them again,
		// and leaves them unclickable as the layout makes them.
		viewHolder.itemView.setEnabled(false);
		viewHolder.itemView.setClickable(false);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final PlaceViewHolder viewHolder = (PlaceViewHolder) holder;
		viewHolder.itemView.setEnabled(true);

		final ListItem item = this.lists.valueAt(position);
		final Assignment itemDetail;
		// Only the first entry is shown; a list with no entry for the student binds with null.
		if (entries.valueAt(position).size() > 0) {
			itemDetail = entries.valueAt(position).get(0);
		} else {
			itemDetail = null;
		}

		// The color is reset on every bind so that one left by an earlier cell does not carry over
		// before bindCell draws this one.
		viewHolder.titleView.setTextColor(
				ContextCompat.getColor(viewHolder.titleView.getContext(),
						R.color.text_onlight));

		TtListHelper.bindCell(item, itemDetail, viewHolder.iconView, viewHolder.titleView, false);
	}

	public static final class PlaceViewHolder extends RecyclerView.ViewHolder {
		final SquareTextView titleView;
		final ImageView iconView;

		PlaceViewHolder(final View itemView) {
			super(itemView);

			this.titleView = (SquareTextView) itemView.findViewById(R.id.tv_ttlist);
			this.iconView = (ImageView) itemView.findViewById(R.id.iv_ttlist);
		}
	}

}
