/*
 * Handles the confirm button of the add-group dialog. It appends a group built from the typed text
 * to the adapter's list, closes the dialog, redraws the list and notifies the adapter's listener.
 */
package com.drabenex.android.screens.adapters;

import android.content.DialogInterface;
import android.widget.EditText;

import com.drabenex.android.model.ClassroomStats;

public final class AddGroupClickListener
	implements DialogInterface.OnClickListener {

	final GroupListAdapter adapter;

	final EditText input;

	public AddGroupClickListener(final GroupListAdapter pAdapter, final EditText pInput) {
		super();

		this.adapter = pAdapter;
		this.input = pInput;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final String value = this.input.getText().toString();

		// Id 0 marks the group as unsaved, so GroupListAdapter.saveGroups inserts it rather than
		// updating it.
		final ClassroomStats classroomStats = new ClassroomStats(0, value, adapter.groupId);
		this.adapter.groups.add(classroomStats);

		// Refresh the UI
		dialog.dismiss();
		this.adapter.notifyDataSetChanged();
		this.adapter.listener.onGroupsChanged();
	}
}
