package com.drabenex.android.screens.db;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.classroomui.StoragePermissions;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.DrabeNexActivity;
import com.drabenex.android.widget.FilePickerDialog;
import com.drabenex.android.widget.TTListExpandableAdapter;
import com.drabenex.android.widget.listing.ListChildItem;
import com.drabenex.android.widget.listing.ListGroup;
import com.drabenex.android.widget.listing.StudentChildItem;
import com.drabenex.android.widget.listing.StudentGroupItem;
import com.teachertoolfree.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing the students by group in an expandable list; a child click toggles one student
 * and a long click toggles a whole group. Students are added, modified and deleted from here, and
 * imported from a CSV file into a chosen group.
 */
public class StudentFragmentList extends BaseToolbarActivity implements AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener,
		FilePickerDialog.FileSelectListener {
	// Constants
	private static final int ACTION_ADD = 1;
	private static final int ACTION_MODIFY = 2;
	private static final int ACTION_DEL = 3;
	private static final int ACTION_IMPORT = 4;

	private static final int REQUEST_READ_PERMISSION = 7;

	/**
	 * Request codes for StudentFragmentEdit; onActivityResult rebuilds the list for either one
	 * when the result is RESULT_OK.
	 */
	private static final int STUDENT_FRAGMENT_EDIT_ADD = 1;
	private static final int STUDENT_FRAGMENT_EDIT_MODIFY = 2;

	// Private members
	private ExpandableListView expandableList;
	private TTListExpandableAdapter adapter;
	private FilePickerDialog filePicker;
	/**
	 * Group that imported students are put in; 0 puts them without a group.
	 */
	private int importGroupId;

	// Private methods
	private void handleMenuAction(int actionID) {
		Intent intent;

		switch (actionID) {
			case ACTION_ADD:
				intent = new Intent(this, StudentFragmentEdit.class);
				// Marks the editor as started from a database screen; no group, place or classroom
				// is given, so the group is chosen in the editor.
				intent.putExtra("com.drabenex.android.screens.db.DBAbstractFragment.fromfo", true);
				startActivityForResult(intent, STUDENT_FRAGMENT_EDIT_ADD);
				break;
			case ACTION_MODIFY:
				if (checkSelection()) {
					intent = new Intent(this, StudentFragmentEdit.class);
					// One id edits that student; several edit the group of all of them.
					intent.putExtra("com.drabenex.android.screens.db.StudentFragmentEdit.StudentList", getSelectedIds());
					startActivityForResult(intent, STUDENT_FRAGMENT_EDIT_MODIFY);
				}
				break;
			case ACTION_DEL:
				if (checkSelection()) {
					StringBuilder message = new StringBuilder();
					message.append(getResources().getString(R.string.txtWarningDeleteStudentGroup)).append("\n");

					// Read before the dialog opens, so the delete acts on the students named in
					// the message.
					final List<Record> selectedStudents = getSelectedStudents();
					for (Record student : selectedStudents) {
						message.append(student.name).append(" ").append(student.firstName).append("\n");
					}

					AlertDialog.Builder builder = buildConfirmDialog(message.toString());
					builder.setPositiveButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// As in StudentFragmentEdit: places and list entries are removed
								// before each student row.
								for (Record student : selectedStudents) {
									StudentPlaceDao.deleteByStudentId(student.id);
									TtListEltDao.deleteByStudentId(student.id);
									StudentDao.deleteById(student.id);
								}

								// A fresh adapter also clears the selection of deleted students.
								buildAdapter();

								expandableList.setAdapter(adapter);
							}
						}
					);

					builder.create().show();
				}
				break;
			case ACTION_IMPORT:
				chooseImportGroup();
				break;
			default:
				break;
		}
	}

	/**
	 * Asks which top-level group receives the imported students, then opens the file picker once
	 * reading the storage is allowed.
	 */
	private void chooseImportGroup() {
		final List<ClassroomStats> rootGroups = StudentGroupDao.getByParent(0);
		String[] names = new String[rootGroups.size() + 1];
		names[0] = getResources().getString(R.string.student_with_nogroup);
		for (int i = 0; i < rootGroups.size(); i++) {
			names[i + 1] = rootGroups.get(i).name;
		}

		new AlertDialog.Builder(this)
			.setTitle(R.string.db_student_import_group)
			.setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					importGroupId = which == 0 ? 0 : rootGroups.get(which - 1).id;
					if (StoragePermissions.isPermissionGranted(StudentFragmentList.this, StoragePermissions.Mode.MODE_READ)) {
						showFilePicker();
					} else {
						ActivityCompat.requestPermissions(StudentFragmentList.this, StoragePermissions.PERMISSIONS, REQUEST_READ_PERMISSION);
					}
				}
			})
			.show();
	}

	private void showFilePicker() {
		filePicker = FilePickerDialog.newInstance(new String[]{".csv"});
		filePicker.listener = this;
		filePicker.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_READ_PERMISSION && grantResults.length > 0
				&& grantResults[StoragePermissions.Mode.MODE_READ - 1] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
			showFilePicker();
		}
	}

	/**
	 * Imports the chosen CSV file as on the main screen: one student per line, the cells being the
	 * last name, the first name, the birth date (d/m/yyyy, optional) and the gender (M or F,
	 * optional). Lines without both names are skipped.
	 */
	@Override
	public void onFileSelected(String filename) {
		if (filePicker != null) {
			filePicker.dismiss();
			filePicker = null;
		}
		int count = 0;
		boolean failed = false;
		try {
			count = DrabeNexActivity.readStudentsCsv(filename, importGroupId, 0);
		} catch (IOException e) {
			failed = true;
		}
		Toast.makeText(this, failed ? getResources().getString(R.string.main_import_error)
				: getResources().getString(R.string.main_import_result, count), Toast.LENGTH_LONG).show();
		if (count > 0) {
			buildAdapter();

			expandableList.setAdapter(adapter);
		}
	}

	/**
	 * The first group always exists and holds the students without a group (group id 0); then
	 * comes one group per student group, each top-level group followed by its sub-groups, with the
	 * students whose group it is.
	 */
	private void buildAdapter() {
		ArrayList<ListGroup> groups = new ArrayList<>();

		ArrayList<ListChildItem> items = new ArrayList<>();
		for (Record student : StudentDao.getAll()) {
			items.add(new StudentChildItem(student));
		}
		groups.add(new StudentGroupItem(new ClassroomStats(0, "", 0), items));

		for (ClassroomStats group : StudentGroupDao.getTree()) {
			items = new ArrayList<>();
			for (Record student : StudentDao.getByClass(group.id)) {
				items.add(new StudentChildItem(student));
			}
			groups.add(new StudentGroupItem(group, items));
		}

		adapter = new TTListExpandableAdapter(this, groups);
	}

	/**
	 * Returns false and shows an error dialog when nothing is selected; callers must not read the
	 * selection otherwise.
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
	 * The selection is keyed by student id, so the ids come in ascending order.
	 */
	private int[] getSelectedIds() {
		int[] ids = new int[adapter.selectedChildren.size()];

		for (int i = 0; i < adapter.selectedChildren.size(); i++) {
			ids[i] = adapter.selectedChildren.keyAt(i);
		}

		return ids;
	}

	private List<Record> getSelectedStudents() {
		List<Record> students = new ArrayList<>();

		for (int id : getSelectedIds()) {
			Record student = StudentDao.getById(id);
			if (student != null) {
				students.add(student);
			}
		}

		return students;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
			case STUDENT_FRAGMENT_EDIT_ADD:
			case STUDENT_FRAGMENT_EDIT_MODIFY: {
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
		adapter.toggleChild(groupPosition, childPosition);

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frag_db_expandable_list);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setupToolbar(toolbar);

		buildAdapter();

		expandableList = findViewById(R.id.elv);
		ImageButton imgbtnCancel = findViewById(R.id.imgbtnCancel);
		TextView tvTitle = findViewById(R.id.tvTitle);

		expandableList.setAdapter(adapter);

		expandableList.setOnChildClickListener(this);
		expandableList.setOnItemLongClickListener(this);

		tvTitle.setText(R.string.sdbStudentDescription);

		imgbtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_administrate, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The packed id gives the group of the pressed row, and -1 when it is not a group row.
		int groupPosition = ExpandableListView.getPackedPositionGroup(id);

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
		} else if (item.getItemId() == R.id.submenu_db_import) {
			handleMenuAction(ACTION_IMPORT);
		} else {
			processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}
}
