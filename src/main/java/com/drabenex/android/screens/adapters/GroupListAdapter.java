/*
 * Lists the subgroups under one group in a ListView and keeps all edits in memory until saveGroups
 * writes them to the database. Each row has edit and delete icons whose clicks come back to
 * onClick. Each icon carries its row position and an action tag, which pick the confirmation
 * dialog or the rename dialog. Adding, renaming and deleting change groups, plus removedGroups for
 * saved groups, and then call the GroupChangeListener, which is the Context given to the
 * constructor. AddGroupClickListener works on the same list and group id.
 */
package com.drabenex.android.screens.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentGroupStudentLinkDao;
import com.drabenex.android.model.ClassroomStats;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

public final class GroupListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Parent id given to new subgroups on save. It stays 0 until a positive id comes from the
	 * constructor or from saveGroups.
	 */
	int groupId = 0;

	public final Context context;

	public final List<ClassroomStats> groups;

	public interface GroupChangeListener {

		public void onGroupsChanged();
	}

	/**
	 * The constructor casts the Context to this interface, so the Context must implement it or
	 * construction throws ClassCastException.
	 */
	final GroupChangeListener listener;

	/**
	 * Saved groups the user deleted. They are kept here so saveGroups can delete their rows,
	 * because they are already gone from groups.
	 */
	private final List<ClassroomStats> removedGroups;

	public GroupListAdapter(final Context pContext, final int pGroupId) {
		super();

		this.context = pContext;
		// A positive id loads the existing subgroups; otherwise the list starts empty.
		if(pGroupId > 0) {
			this.groups = StudentGroupDao.getByParent(pGroupId);
			this.groupId = pGroupId;
		}
		else {
			this.groups = new ArrayList<>();
		}

		this.listener = (GroupChangeListener) pContext;
		this.removedGroups = new ArrayList<>();
	}

	public ClassroomStats getGroup(final int pPosition) {
		return this.groups.get(pPosition);
	}

	public void saveGroups(final int parentId) {

		// Save the new and edited groups
		if(parentId > 0) {
			groupId = parentId;
		}

		for (final ClassroomStats classroomStats : this.groups) {
			// A positive id means the row already exists; id 0, as set by AddGroupClickListener,
			// means it must be inserted under groupId.
			if (classroomStats.id > 0) {
				StudentGroupDao.update(classroomStats);
			}
			else {
				classroomStats.parentId = groupId;
				StudentGroupDao.insert(classroomStats);
			}
		}

		// Save the deleted groups
		for (final ClassroomStats classroomStats : this.removedGroups) {
			StudentGroupStudentLinkDao.deleteByGroup(classroomStats.id);
			StudentGroupDao.deleteById(classroomStats.id);
		}
	}

	@Override
	public int getCount() {
		return this.groups.size();
	}

	@Override
	public Object getItem(final int pPosition) {
		return getGroup(pPosition);
	}

	@Override
	public long getItemId(final int pPosition) {
		// Unsaved groups all report id 0 here until saveGroups inserts them.
		return this.getGroup(pPosition).id;
	}

	@Override
	public View getView(final int pPosition, View pConvertView, final ViewGroup pParent) {
		final TextView nameView;
		final ImageView editIcon;
		final ImageView deleteIcon;

		// A fresh row is inflated and its views are cached in a GroupViewHolder tag; a recycled
		// row reuses the cached views.
		if (pConvertView == null) {
			pConvertView = View.inflate(this.context, R.layout.frag_db_subgroup, null);
			nameView = (TextView) pConvertView.findViewById(R.id.tv_name);
			editIcon = (ImageView) pConvertView.findViewById(R.id.iv_edit);
			deleteIcon = (ImageView) pConvertView.findViewById(R.id.iv_delete);

			pConvertView.setTag(new GroupViewHolder(nameView, editIcon, deleteIcon));
		} else {
			final GroupViewHolder viewHolder = (GroupViewHolder) pConvertView.getTag();
			nameView = viewHolder.nameView;
			editIcon = viewHolder.editIcon;
			deleteIcon = viewHolder.deleteIcon;
		}

		final ClassroomStats classroomStats = this.getGroup(pPosition);

		nameView.setText(classroomStats.name);

		// The position and the action tag are set on every bind, since a recycled row's icons
		// still hold the position of the row they showed before.
		editIcon.setTag(R.id.TAG_SUBGROUP_INDEX, pPosition);
		editIcon.setTag("TAG_EDIT");
		editIcon.setOnClickListener(this);

		deleteIcon.setTag(R.id.TAG_SUBGROUP_INDEX, pPosition);
		deleteIcon.setTag("TAG_DEL");
		deleteIcon.setOnClickListener(this);

		return pConvertView;
	}

	@Override
	public void onClick(final View view) {

		// The name view is found through the icon's parent, so both icons must sit directly in the
		// row's RelativeLayout.
		final TextView nameView = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.tv_name);

		if (view.getTag().equals("TAG_DEL")) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setMessage(R.string.txtWarningDeleteStudentGroup);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// The position is read when OK is pressed, from the tag set at the last bind.
					final int subgroupIndex = (Integer) view.getTag(R.id.TAG_SUBGROUP_INDEX);

					final ClassroomStats classroomStats = getGroup(subgroupIndex);
					// Only groups that exist in the database need deleting later; an unsaved group
					// is simply dropped from the list.
					if (classroomStats.id > 0) {
						GroupListAdapter.this.removedGroups.add(classroomStats);
					}
					GroupListAdapter.this.groups.remove(subgroupIndex);

					// Refresh the UI
					GroupListAdapter.this.notifyDataSetChanged();
					dialog.dismiss();
					GroupListAdapter.this.listener.onGroupsChanged();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		} else if (view.getTag().equals("TAG_EDIT")) {

			final AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
			final EditText input = new EditText(this.context);
			input.setText(nameView.getText());

			alert.setView(input);

			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					final String value = input.getText().toString();

					final int subgroupIndex = (Integer) view.getTag(R.id.TAG_SUBGROUP_INDEX);

					final ClassroomStats classroomStats = getGroup(subgroupIndex);
					// Both the visible text and the model's name are set directly, so no
					// notifyDataSetChanged is needed. The name reaches the database only through
					// saveGroups.
					nameView.setText(value);
					classroomStats.name = value;

					dialog.dismiss();
					GroupListAdapter.this.listener.onGroupsChanged();
				}
			});
			alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					dialog.dismiss();
				}
			});

			alert.show();
		}
	}

	private static final class GroupViewHolder {

		public final TextView nameView;
		public final ImageView editIcon;
		public final ImageView deleteIcon;

		public GroupViewHolder(final TextView nameView,
							   final ImageView editIcon,
							   final ImageView deleteIcon) {
			super();

			this.nameView = nameView;
			this.editIcon = editIcon;
			this.deleteIcon = deleteIcon;
		}
	}
}
