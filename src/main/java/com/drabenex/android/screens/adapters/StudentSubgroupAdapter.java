/*
 * Shows every student of a group as a row of toggles, one per subgroup, and records membership
 * changes in memory until saveChanges writes them. Each toggle's selected state starts from the
 * stored link for that subgroup and student, and a pending entry in addedMembers or removedMembers
 * flips it. onClick keeps the two maps consistent with the database. A change that returns a
 * toggle to its stored state cancels the pending entry instead of queuing the opposite one.
 * saveChanges then inserts the queued links and deletes the removed ones.
 */
package com.drabenex.android.screens.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentGroupStudentLinkDao;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.GridPosition;
import com.drabenex.android.model.Record;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

public final class StudentSubgroupAdapter extends BaseAdapter implements View.OnClickListener {

	private final Context context;

	private final List<Record> students;

	private final int groupId;

	private List<ClassroomStats> subgroups;

	// Pending link changes, keyed by student id and then by subgroup id
	private final SparseArray<SparseArray<GridPosition>> addedMembers;

	/**
	 * Same layout as addedMembers; only links that exist in the database are queued here.
	 */
	private final SparseArray<SparseArray<GridPosition>> removedMembers;

	public StudentSubgroupAdapter(final Context pContext, final int pGroupId) {
		super();

		this.context = pContext;
		this.groupId = pGroupId;

		this.students = StudentDao.getByClass(this.groupId);

		this.addedMembers = new SparseArray<>();
		this.removedMembers = new SparseArray<>();
		// Loaded once. Each row gets one toggle per subgroup in this order, and getView pairs
		// toggles with subgroups by that order.
		this.subgroups = StudentGroupDao.getByParent(this.groupId);
	}

	private Record getStudent(int pPosition) {
		return this.students.get(pPosition);
	}

	/**
	 * Writes all queued links, insertions first and then deletions. Inner arrays emptied by
	 * onClick add nothing, since their size is 0.
	 */
	public void saveChanges() {
		for (int category = 0; category < this.addedMembers.size(); category++) {
			SparseArray<GridPosition> items = this.addedMembers.valueAt(category);

			for (int item = 0; item < items.size(); item++) {
				StudentGroupStudentLinkDao.insert(items.valueAt(item));
			}
		}

		for (int category = 0; category < this.removedMembers.size(); category++) {
			SparseArray<GridPosition> items = this.removedMembers.valueAt(category);

			for (int item = 0; item < items.size(); item++) {
				// Each GridPosition is built with the subgroup id as row and the student id as
				// column, so deleteLink receives them in that order.
				final GridPosition position = items.valueAt(item);
				StudentGroupStudentLinkDao.deleteLink(position.row, position.column);
			}
		}
	}

	@Override
	public int getCount() {
		return this.students.size();
	}

	@Override
	public Object getItem(final int pPosition) {
		return getStudent(pPosition);
	}

	@Override
	public long getItemId(final int pPosition) {
		return this.getStudent(pPosition).id;
	}

	@Override
	public View getView(final int pPosition, View pConvertView, final ViewGroup pParent) {
		final TextView nameView;
		final List<ImageView> toggles;

		// Toggles are created only when a row is inflated; a recycled row keeps the toggles it was
		// built with, one per subgroup.
		if (pConvertView == null) {
			pConvertView = View.inflate(this.context, R.layout.frag_db_studentgroup_studentsubgroup_item, null);
			nameView = (TextView) pConvertView.findViewById(R.id.tv_lastname);
			final LinearLayout subgroupLayout = (LinearLayout) pConvertView.findViewById(R.id.ll_subgroup);
			toggles = new ArrayList<ImageView>();
			for (final ClassroomStats subgroup : this.subgroups) {
				final ImageView toggle = new ImageView(this.context);
				// The TAG_SUBGROUP_INDEX tag holds the subgroup id, not an index, and stays fixed
				// for this toggle; onClick reads it back.
				toggle.setTag(R.id.TAG_SUBGROUP_INDEX, subgroup.id);
				toggle.setBackgroundResource(R.drawable.shape_borders);
				toggle.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.selector_toggle_button));
				toggle.setOnClickListener(this);
				// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the cast below
				// holds. Weight 1 gives each toggle an equal share of the row.
				toggle.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1));
				((LinearLayout.LayoutParams) toggle.getLayoutParams()).setMargins(1, 1, 1, 1);
				subgroupLayout.addView(toggle);
				toggles.add(toggle);
			}
			pConvertView.setTag(new SubgroupViewHolder(nameView, toggles));
		} else {
			final SubgroupViewHolder viewHolder = (SubgroupViewHolder) pConvertView.getTag();
			nameView = viewHolder.nameView;
			toggles = viewHolder.toggles;
		}

		final Record student = this.getStudent(pPosition);

		nameView.setText(pConvertView.getResources().getString(R.string.string_2_space, student.name, student.firstName));

		int index = 0;
		for (final ClassroomStats subgroup : this.subgroups) {

			// Selection is the stored link, turned over by a queued change, so after a recycle or
			// rebind a row shows the pending state. A stored link can only be queued for removal,
			// a missing one only for insertion.
			final boolean stored = StudentGroupStudentLinkDao.getLink(subgroup.id, student.id) != null;
			final SparseArray<GridPosition> pending = (stored ? this.removedMembers : this.addedMembers).get(student.id);
			if (stored != (pending != null && pending.get(subgroup.id) != null)) {
				toggles.get(index).setSelected(true);
			}
			else {
				toggles.get(index).setSelected(false);
			}
			// The student id is set on every bind because a recycled toggle may have belonged to
			// another student.
			toggles.get(index).setTag(R.id.STUDENT_ID, student.id);

			index++;
		}

		return pConvertView;
	}

	@Override
	public void onClick(final View v) {
		final int studentId = (Integer) v.getTag(R.id.STUDENT_ID);
		final int subgroupId = (Integer) v.getTag(R.id.TAG_SUBGROUP_INDEX);

		// The view's current selected state decides whether this click removes or adds the
		// membership.
		if (v.isSelected()) {
			// Unselect the button
			if ((this.addedMembers.get(studentId) != null) && (this.addedMembers.get(studentId).get(subgroupId) != null)) {
				this.addedMembers.get(studentId).remove(subgroupId);
			}

			// A removal is queued only for a stored link, and only once per student and subgroup.
			if (StudentGroupStudentLinkDao.getLink(subgroupId, studentId) != null) {
				if (this.removedMembers.get(studentId) == null) {
					this.removedMembers.append(studentId, new SparseArray<GridPosition>());
				}
				if (this.removedMembers.get(studentId).get(subgroupId) == null) {
					this.removedMembers.get(studentId).put(subgroupId, new GridPosition(subgroupId, studentId));
				}
			}

			v.setSelected(false);
		}
		else {
			// Select the button
			if ((this.removedMembers.get(studentId) != null) && (this.removedMembers.get(studentId).get(subgroupId) != null)) {
				this.removedMembers.get(studentId).remove(subgroupId);
			}

			// An insertion is queued only when no link is stored yet.
			if (StudentGroupStudentLinkDao.getLink(subgroupId, studentId) == null) {
				if (this.addedMembers.get(studentId) == null) {
					this.addedMembers.append(studentId, new SparseArray<GridPosition>());
				}
				if (this.addedMembers.get(studentId).get(subgroupId) == null) {
					this.addedMembers.get(studentId).put(subgroupId, new GridPosition(subgroupId, studentId));
				}
			}

			v.setSelected(true);
		}
	}

	private final static class SubgroupViewHolder {

		public final TextView nameView;
		public final List<ImageView> toggles;

		public SubgroupViewHolder(final TextView pNameView,
				final List<ImageView> pToggles) {
			super();

			this.nameView = pNameView;
			this.toggles = pToggles;
		}
	}

}
