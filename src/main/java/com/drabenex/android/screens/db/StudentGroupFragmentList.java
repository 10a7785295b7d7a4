/*
 * Lists every student group in a checkable list and lets the user add, edit or delete groups from
 * the toolbar menu. Menu choices go through performAction. Adding and editing start
 * StudentGroupFragmentEdit for a result, and onActivityResult reloads the list when that screen
 * returns OK. Edit and delete first call hasSelection, which stores the checked list positions;
 * getSelectedIds and getSelectedGroups then read the adapter's cursor at those positions, so they
 * depend on that call having run first. Deleting asks for confirmation and removes each group's
 * subgroups and links before the group itself.
 */
package com.drabenex.android.screens.db;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.LaunchHelper;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupClassroomDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentGroupTtListDao;
import com.drabenex.android.model.ClassroomStats;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

public class StudentGroupFragmentList extends BaseToolbarActivity {
	private ListView listView;
	/**
	 * Keys are list positions, not database ids. It is replaced by an empty array whenever the
	 * list is reloaded, because old positions may then point at different rows.
	 */
	private SparseBooleanArray checkedPositions;
	
	public StudentGroupFragmentList() {
		this.checkedPositions = new SparseBooleanArray();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		if (item.getItemId() == R.id.submenu_db_add) {
			this.performAction(StudentGroupFragmentList.ACTION_INSERT);
		}
		else if (item.getItemId() == R.id.submenu_db_del) {
			this.performAction(StudentGroupFragmentList.ACTION_DELETE);
		}
		else if (item.getItemId() == R.id.submenu_db_modify) {
			this.performAction(StudentGroupFragmentList.ACTION_UPDATE);
		}
		else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_administrate, menu);
		// The shared administrate menu also carries an import entry, which is hidden and disabled
		// on this screen.
		menu.findItem(R.id.submenu_db_import).setVisible(false).setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_db_simple_list);
		
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.setupToolbar(toolbar);
        
		this.listView = this.findViewById(R.id.listview);
		ImageButton imgbtnCancel = this.findViewById(R.id.imgbtnCancel);
		TextView tvTitle = this.findViewById(R.id.tvTitle);
		
		// The adapter starts with every group from getAllRaw and shows the "name" column in each
		// row's tv_name view.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.db_checkable_list_item, StudentGroupDao.getAllRaw(), new String[] {"name" }, new int[] { R.id.tv_name});
		this.listView.setAdapter(adapter);

		tvTitle.setText(R.string.sdbStudentGroupDescription);
		
		imgbtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StudentGroupFragmentList.this.finish();
			}
		});
	}

	private void performAction(int action) {
		switch(action) {
		case ACTION_INSERT:
		{
			// the limited edition allows only a few student groups
			if(LaunchHelper.mode == LaunchHelper.Mode.INAPP_LIMITED
					&& StudentGroupDao.getTree().size() >= 5) {
				Toast.makeText(this, R.string.freeedition_limit_studentgroup, Toast.LENGTH_LONG).show();
			} else {
				startActivityForResult(new Intent(this, StudentGroupFragmentEdit.class), ACTION_INSERT);
			}
		}
			break;
		case ACTION_UPDATE:
		{
			if (hasSelection()) {
				Intent intent = new Intent(this, StudentGroupFragmentEdit.class);
				// Editing receives the selected database ids, not list positions, as an int array
				// under this key.
				intent.putExtra("com.drabenex.android.screens.db.StudentGroupFragmentEdit.studentgrouplist", getSelectedIds());
				startActivityForResult(intent, ACTION_UPDATE);
			}
		}
			break;
		case ACTION_DELETE:
		{
			if (hasSelection()) {

				StringBuilder msg = new StringBuilder();
				msg.append(getResources().getString(R.string.txtWarningDeleteStudentGroup)).append("\n");

				// The groups are read once, before the dialog opens, so the names listed in the
				// message are the same set that is deleted on OK.
				final List<ClassroomStats> selected = getSelectedGroups();

				for (ClassroomStats item : selected) {
					msg.append(item.name).append("\n");
				}

				AlertDialog.Builder builder = buildConfirmDialog(msg.toString());
				builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (ClassroomStats item : selected) {
							// Subgroups found by getByParent are emptied of students and deleted
							// first. Then the group's students, classroom links and list entries
							// are cleared, and the group's own row is deleted last.
							List<ClassroomStats> children = StudentGroupDao.getByParent(item.id);
							for(ClassroomStats child: children) {
								StudentDao.removeFromClass(child.id);
								StudentGroupDao.deleteById(child.id);
							}
							StudentDao.removeFromClass(item.id);
							StudentGroupClassroomDao.deleteUnassigned(item.id);
							StudentGroupTtListDao.deleteByStudentGroupId(item.id);
							StudentGroupDao.deleteById(item.id);
						}

						// update list
						((SimpleCursorAdapter)StudentGroupFragmentList.this.listView.getAdapter()).changeCursor(StudentGroupDao.getAllRaw());
						StudentGroupFragmentList.this.checkedPositions = new SparseBooleanArray();
					}
				});

				builder.create().show();

			}
		}
			break;
		}
	}

	private boolean hasSelection() {
		// The stored positions are refreshed from the list on every call, so later reads work on
		// what is checked now. When nothing is checked, an error dialog is shown and false is
		// returned.
		this.checkedPositions = getCheckedPositions(listView);

		if (this.checkedPositions.size() == 0) {
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.messageErrorTitle))
			.setMessage(getResources().getString(R.string.messageErrorSelection))
			.setIcon(R.drawable.ic_warning_24dp)
			.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); 
				}
			}).create().show();
			return false;
		}
		return true;
	}

	private int[] getSelectedIds() {
		// There is one slot per stored position. For example, checked positions 0 and 3 give the
		// _id values of cursor rows 0 and 3, in ascending key order.
		int[] ids = new int[this.checkedPositions.size()];
		
		Cursor cursor = ((SimpleCursorAdapter)this.listView.getAdapter()).getCursor();
		
		for(int i = 0; i < this.checkedPositions.size(); i++) {
			cursor.moveToPosition(this.checkedPositions.keyAt(i));
			ids[i] = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		
		return ids;
	}
	
	private List<ClassroomStats> getSelectedGroups() {
		Cursor cursor = ((SimpleCursorAdapter)this.listView.getAdapter()).getCursor();
		List<ClassroomStats> groups = new ArrayList<ClassroomStats>();
		
		for(int i = 0; i < this.checkedPositions.size(); i++) {
			cursor.moveToPosition(this.checkedPositions.keyAt(i));
			// Each checked row becomes a ClassroomStats through fromCursor, and its id and name
			// feed the delete dialog and the delete loop.
			groups.add(StudentGroupDao.fromCursor(cursor));
		}
		return groups;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch(requestCode) {
		case ACTION_INSERT:
		case ACTION_UPDATE:
			// Only an OK result reloads the list and clears the selection; a cancelled edit leaves
			// both unchanged.
			if(resultCode == RESULT_OK) {
				// Refresh content
				((SimpleCursorAdapter)this.listView.getAdapter()).changeCursor(StudentGroupDao.getAllRaw());
				this.checkedPositions = new SparseBooleanArray();
			}
			break;
		}
	}
	
	/**
	 * These values serve both as performAction choices and as request codes, which is how
	 * onActivityResult recognises the results of inserts and updates.
	 */
	private static final int ACTION_INSERT = 1;
	private static final int ACTION_UPDATE = 2;
	private static final int ACTION_DELETE = 3;
}
