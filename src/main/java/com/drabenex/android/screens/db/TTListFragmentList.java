/*
 * Shows the tracking lists from the database as an expandable list and lets the user add, modify
 * or delete them from the options menu. buildAdapter reads the lists through TtListDao and groups
 * them, and the resulting adapter both renders the list and records which children the user has
 * selected by clicking. Menu actions read that selection through checkSelection, getSelectedIds
 * and getSelectedTTLists. Add and modify open TTListFragmentEdit for a result, and a successful
 * result or a confirmed delete rebuilds the adapter and attaches it again.
 */
package com.drabenex.android.screens.db;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drabenex.android.data.dao.StudentGroupTtListDao;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.widget.TTListExpandableAdapter;
import com.drabenex.android.widget.listing.ListGroup;
import com.drabenex.android.widget.listing.ListChildItem;
import com.drabenex.android.widget.listing.TtChildItem;
import com.drabenex.android.widget.listing.TtGroupItem;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

public class TTListFragmentList extends BaseToolbarActivity implements AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener {
	// Constants
	private static final int ACTION_ADD = 1;
	private static final int ACTION_MODIFY = 2;
	private static final int ACTION_DEL = 3;

	/**
	 * Request codes for TTListFragmentEdit; onActivityResult handles both alike, rebuilding the
	 * list on success.
	 */
	private static final int TTLIST_FRAGMENT_EDIT_ADD = 1;
	private static final int TTLIST_FRAGMENT_EDIT_MODIFY = 2;

	// Private members
	private ExpandableListView expandableList;
	/**
	 * Replaced by a new instance on every buildAdapter call, so selections held by the old
	 * instance are dropped with it.
	 */
	private TTListExpandableAdapter adapter;

	// Private methods
	private void handleMenuAction(int actionID) {
		Intent intent = null;

		switch (actionID) {
			case ACTION_ADD:
				intent = new Intent(this, TTListFragmentEdit.class);
				startActivityForResult(intent, TTLIST_FRAGMENT_EDIT_ADD);
				break;
			case ACTION_MODIFY:
				// Modify edits one list only: the id at index 0 of getSelectedIds, even when
				// several lists are selected.
				if (checkSelection()) {
					intent = new Intent(this, TTListFragmentEdit.class);
					intent.putExtra("com.drabenex.android.screens.db.TTListFragmentEdit.TTLIST", getSelectedIds()[0]);
					startActivityForResult(intent, TTLIST_FRAGMENT_EDIT_MODIFY);
				}
				break;
			case ACTION_DEL:
			  if (checkSelection()) {
				  // The confirmation text puts the name of each selected list under the warning,
				  // one per line.
				  StringBuilder message = new StringBuilder();
				  message.append(getResources().getString(R.string.txtWarningDeleteTTLists)).append("\n");

					// Captured before the dialog opens, so the deletion acts on the selection as
					// it was when the menu item was chosen.
					final List<ListItem> selectedLists = getSelectedTTLists();
					for (ListItem ttlist: selectedLists) {
						message.append(ttlist.name).append("\n");
					}

					AlertDialog.Builder builder = buildConfirmDialog(message.toString());
					builder.setPositiveButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// For each list, rows keyed by its id in the group link table and
								// the element table are deleted before the list row itself.
								for (ListItem ttlist: selectedLists) {
									StudentGroupTtListDao.deleteByTtListId(ttlist.id);
									TtListEltDao.deleteByTtListId(ttlist.id);
									TtListDao.deleteById(ttlist.id);
								}

								// Reloading from the database and setting the new adapter is what
								// removes the deleted lists from the screen and clears the
								// selection.
								buildAdapter();

								expandableList.setAdapter(adapter);
							}
						}
					);

					AlertDialog dialog = builder.create();
					dialog.show();
				}

				break;
			default:
				break;
		}
	}

	/**
	 * The first group always exists and has a blank ListItem as its parent; it holds the leaf lists
	 * and is empty when there are none.
	 */
	private void buildAdapter() {
		// Group with an empty parent holding the leaf ttlists
		ArrayList<ListGroup> groups = new ArrayList<>();
		ArrayList<ListChildItem> items = new ArrayList<>();
		List<ListItem> leaves = TtListDao.getLeaves();
		for (ListItem ttlist: leaves) {
			items.add(new TtChildItem(ttlist));
		}

		ListItem parent = new ListItem();
		groups.add(new TtGroupItem(parent, items));

		// Add group for each ttlist having children in the hierarchy
		List<ListItem> parents = TtListDao.getWithChildren();
		// Each list returned by getWithChildren becomes a group headed by that list, with the
		// lists getByParent returns for its id as the children.
		for (ListItem ttlist: parents) {
			List<ListItem> children = TtListDao.getByParent(ttlist.id);
			items = new ArrayList<>();

			for (ListItem child: children) {
				items.add(new TtChildItem(child));
			}

			groups.add(new TtGroupItem(ttlist, items));
		}

		adapter = new TTListExpandableAdapter(this, groups);
	}

	/**
	 * Returns false and shows an error dialog when there is no adapter or nothing is selected;
	 * callers act only on true, which guarantees that index 0 of the selection exists.
	 */
	private boolean checkSelection() {
		boolean ok = true;

		if (adapter == null || adapter.selectedChildren.size() == 0) {
			ok = false;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			AlertDialog dialog = builder.setTitle(getResources().getString(R.string.messageErrorTitle))
				.setMessage(getResources().getString(R.string.messageErrorSelection))
				.setIcon(R.drawable.ic_warning_24dp)
				.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

			dialog.show();
		}

		return ok;
	}

	/**
	 * Order follows the positions in selectedChildren, not the order in which items were clicked.
	 */
	private int[] getSelectedIds() {
		int[] ids = new int[adapter.selectedChildren.size()];

		for (int i = 0; i < adapter.selectedChildren.size(); i++) {
			// Each selected child is cast to TtChildItem, the type buildAdapter uses for every
			// child.
			ids[i] = ((TtChildItem) adapter.selectedChildren.valueAt(i)).ttItem.id;
		}

		return ids;
	}

	/**
	 * Returns the selected lists in the same order as getSelectedIds; the delete action uses them
	 * both to name them in the dialog and to delete them.
	 */
	private List<ListItem> getSelectedTTLists() {
		List<ListItem> selectedLists = new ArrayList<>();

		for (int i = 0; i < adapter.selectedChildren.size(); i++) {
			selectedLists.add(((TtChildItem) adapter.selectedChildren.valueAt(i)).ttItem);
		}

		return selectedLists;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Check which request we're responding to
		switch (requestCode) {
			case TTLIST_FRAGMENT_EDIT_ADD:
			case TTLIST_FRAGMENT_EDIT_MODIFY: {
				// Make sure the request was successful
				if (resultCode == RESULT_OK) {
					buildAdapter();

					expandableList.setAdapter(adapter);
				}

				break;
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
														int childPosition, long id) {
		// A child click toggles its selection in the adapter instead of opening it; returning true
		// marks the click as handled.
		adapter.toggleChild(groupPosition, childPosition);

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frag_db_expandable_list);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setupToolbar(toolbar);

		// The adapter has to exist before setAdapter below; once built here, the field is never
		// set back to null.
		buildAdapter();

		expandableList = findViewById(R.id.elv);
		ImageButton imgbtnCancel = findViewById(R.id.imgbtnCancel);
		TextView tvTitle = findViewById(R.id.tvTitle);

		expandableList.setAdapter(adapter);

		expandableList.setOnChildClickListener(this);
		expandableList.setOnItemLongClickListener(this);

		tvTitle.setText(R.string.tracking_lists);

		imgbtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the screen without setting a result.
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// menu_administrate is a shared menu; its import entry has no action on this screen, so it
		// is hidden and disabled.
		inflater.inflate(R.menu.menu_administrate, menu);

		// Hide import
		menu.findItem(R.id.submenu_db_import).setVisible(false).setEnabled(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the group from id as a packed position; -1 means no group could be read, and
		// nothing is toggled.
		int groupPosition = ExpandableListView.getPackedPositionGroup(id);

		// The group is expanded only when toggleGroup returns true; returning true consumes the
		// long click either way.
		if (groupPosition != -1 && adapter.toggleGroup(groupPosition)) {
			((ExpandableListView) parent).expandGroup(groupPosition);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;

		if (item.getItemId() == R.id.submenu_db_add) {
			handleMenuAction(ACTION_ADD);
		} else if (item.getItemId() == R.id.submenu_db_del) {
			handleMenuAction(ACTION_DEL);
		} else if (item.getItemId() == R.id.submenu_db_modify) {
			handleMenuAction(ACTION_MODIFY);
		} else {
			// Items not matched here go to the base class, whose answer is returned.
			processed = super.onOptionsItemSelected(item);
		}
	
		return processed;
	}
}
