/*
 * Creates a student group or edits one: its name, its sub-groups and which of its students belong
 * to which sub-group. The ids of the groups to edit arrive in the starting intent; none means a new
 * group, and when several arrive the first one is edited. Sub-groups are kept by GroupListAdapter
 * and the memberships by StudentSubgroupAdapter; both only queue the changes in memory, and the
 * save item writes them, then finishes with RESULT_OK. Sub-groups belong to top-level groups only,
 * so a sub-group being edited shows just its name. Adding a sub-group counts towards the free
 * edition's limit on student groups.
 */
package com.drabenex.android.screens.db;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.LaunchHelper;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.screens.adapters.AddGroupClickListener;
import com.drabenex.android.screens.adapters.CancelClickListener;
import com.drabenex.android.screens.adapters.GroupListAdapter;
import com.drabenex.android.screens.adapters.StudentSubgroupAdapter;
import com.teachertoolfree.android.R;

public class StudentGroupFragmentEdit extends BaseToolbarActivity implements GroupListAdapter.GroupChangeListener {
	/**
	 * The group being edited, or null when a new group is created.
	 */
	private ClassroomStats group;

	private EditText nameInput;
	private TextView subgroupHint;

	/**
	 * Sub-groups of the group, edited in memory until the save item runs.
	 */
	private GroupListAdapter groupListAdapter;

	/**
	 * Memberships of the group's students in its stored sub-groups. It stays null when there is no
	 * stored top-level group yet, because a new group has neither students nor sub-groups.
	 */
	private StudentSubgroupAdapter studentSubgroupAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_db_studentgroup_edit);

		Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.setupToolbar(toolbar);

		ImageButton imgbtnCancel = this.findViewById(R.id.imgbtnCancel);
		TextView tvTitle = this.findViewById(R.id.tvTitle);
		this.nameInput = this.findViewById(R.id.etStudentGroupName);
		this.subgroupHint = this.findViewById(R.id.tvSubgroupHint);
		LinearLayout subgroupsLayout = this.findViewById(R.id.llSubgroups);
		LinearLayout membersLayout = this.findViewById(R.id.llSubgroupMembers);
		ListView subgroupList = this.findViewById(R.id.lvSubgroups);
		ListView memberList = this.findViewById(R.id.lvStudentSubgroups);
		Button addSubgroupButton = this.findViewById(R.id.btnAddSubgroup);

		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			int[] ids = intent.getExtras().getIntArray("com.drabenex.android.screens.db.StudentGroupFragmentEdit.studentgrouplist");
			if (ids != null && ids.length > 0) {
				this.group = StudentGroupDao.getById(ids[0]);
			}
		}

		if (this.group == null) {
			tvTitle.setText(R.string.db_studentgroup_create);
			// A new group starts without sub-groups; they are inserted under its id on save.
			this.groupListAdapter = new GroupListAdapter(this, 0);
			membersLayout.setVisibility(View.GONE);
		} else {
			tvTitle.setText(R.string.db_studentgroup_modify);
			this.nameInput.setText(this.group.name);
			this.groupListAdapter = new GroupListAdapter(this, this.group.id);
			if (this.group.parentId == 0) {
				this.studentSubgroupAdapter = new StudentSubgroupAdapter(this, this.group.id);
				memberList.setAdapter(this.studentSubgroupAdapter);
				buildSubgroupHeader(this.findViewById(R.id.flSubgroupHeader));
			} else {
				subgroupsLayout.setVisibility(View.GONE);
				membersLayout.setVisibility(View.GONE);
			}
		}
		subgroupList.setAdapter(this.groupListAdapter);

		addSubgroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddSubgroupDialog();
			}
		});

		imgbtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StudentGroupFragmentEdit.this.finish();
			}
		});
	}

	/**
	 * Puts a header above the membership rows: a row of the same layout, whose toggle area holds
	 * the names of the stored sub-groups in the order and with the sizes of the toggles.
	 */
	private void buildSubgroupHeader(FrameLayout container) {
		View header = View.inflate(this, R.layout.frag_db_studentgroup_studentsubgroup_item, null);
		LinearLayout namesLayout = header.findViewById(R.id.ll_subgroup);
		for (ClassroomStats subgroup : StudentGroupDao.getByParent(this.group.id)) {
			TextView nameView = new TextView(this);
			nameView.setText(subgroup.name);
			nameView.setSingleLine(true);
			nameView.setGravity(Gravity.CENTER_HORIZONTAL);
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(1, 1, 1, 1);
			nameView.setLayoutParams(params);
			namesLayout.addView(nameView);
		}
		container.addView(header);
	}

	/**
	 * Asks for the name of a new sub-group, unless the free edition's limit on student groups is
	 * reached. The count holds the stored groups and sub-groups, the sub-groups not saved yet and,
	 * for a new group, the group itself.
	 */
	private void showAddSubgroupDialog() {
		if (LaunchHelper.mode == LaunchHelper.Mode.INAPP_LIMITED) {
			int count = StudentGroupDao.getTree().size();
			for (ClassroomStats subgroup : this.groupListAdapter.groups) {
				if (subgroup.id == 0) {
					count++;
				}
			}
			if (this.group == null) {
				count++;
			}
			if (count >= 5) {
				Toast.makeText(this, R.string.freeedition_limit_studentgroup, Toast.LENGTH_LONG).show();
				return;
			}
		}

		EditText input = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(R.string.db_subgroup_add)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new AddGroupClickListener(this.groupListAdapter, input))
				.setNegativeButton(android.R.string.cancel, new CancelClickListener(this.groupListAdapter))
				.show();
	}

	/**
	 * The membership table shows the stored sub-groups only, so a pending change of the sub-groups
	 * is pointed out until it is saved.
	 */
	@Override
	public void onGroupsChanged() {
		this.subgroupHint.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_edit, menu);
		// Groups are deleted from the list screen.
		menu.findItem(R.id.submenu_db_del).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.submenu_db_save) {
			String name = this.nameInput.getText().toString();
			if (this.group == null) {
				ClassroomStats newGroup = new ClassroomStats(0, name, 0);
				newGroup.id = StudentGroupDao.insert(newGroup);
				this.groupListAdapter.saveGroups(newGroup.id);
			} else {
				this.group.name = name;
				StudentGroupDao.update(this.group);
				// Memberships are written before the sub-groups, so the links of a sub-group
				// removed in this edit are deleted with it and not written again.
				if (this.studentSubgroupAdapter != null) {
					this.studentSubgroupAdapter.saveChanges();
				}
				this.groupListAdapter.saveGroups(this.group.id);
			}
			setResult(RESULT_OK, new Intent());
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
