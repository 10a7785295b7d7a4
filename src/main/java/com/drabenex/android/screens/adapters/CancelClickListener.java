/*
 * Closes the dialog it is attached to and leaves the adapter's group list as it was, so a
 * cancelled add changes nothing.
 */
package com.drabenex.android.screens.adapters;

import android.content.DialogInterface;

public final class CancelClickListener
	implements DialogInterface.OnClickListener {

	final GroupListAdapter adapter;

	public CancelClickListener(final GroupListAdapter pAdapter) {
		super();

		this.adapter = pAdapter;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
