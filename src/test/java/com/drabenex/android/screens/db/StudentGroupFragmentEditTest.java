/*
 * Runs the group list and group editor under Robolectric through small helpers around AdminFlow.
 * `edit()` opens the editor from a list menu item and types a name, `addSubgroup()` fills the
 * dialog that the add button opens, and `save()` hands the editor back to the list. The `list`
 * field is shared by `edit()` and `save()`, so it must be set before they run. Only the first test
 * sets it; the limit test uses `addSubgroup()` alone.
 */
package com.drabenex.android.screens.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentGroupStudentLinkDao;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.FromStart;
import com.teachertoolfree.android.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J16 through the group editor of issue 8: groups added with sub-groups, students put in the
 * sub-groups, a group renamed, a sub-group removed, a group deleted from the list with its
 * sub-groups, its students left without a group.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentGroupFragmentEditTest {

	/**
	 * Assigned only in `groupsAndSubgroupsFromTheMainMenu`; `edit()` and `save()` read it.
	 */
	private StudentGroupFragmentList list;

	/**
	 * Each test starts from a reset database, so the groups counted against the limit are only
	 * those the test adds.
	 */
	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
	}

	@Test
	public void groupsAndSubgroupsFromTheMainMenu() throws Exception {
		ToolsScreenChoiceFragment hub = AdminFlow.openTools(FromStart.launch());
		hub.findViewById(R.id.tv_dbstudentgroup).performClick();
		list = FromStart.next(hub, StudentGroupFragmentList.class);
		// One flat list holds groups and their sub-groups, each sub-group right after its parent,
		// as the row assertions show.
		ListView rows = list.findViewById(R.id.listview);
		// Delete with nothing checked is refused.
		shadowOf(list).clickMenuItem(R.id.submenu_db_del);
		assertEquals(list.getString(R.string.messageErrorSelection), AdminFlow.message());
		AdminFlow.confirm();

		StudentGroupFragmentEdit edit = edit(R.id.submenu_db_add, "6A");
		addSubgroup(edit, "Half 1");
		addSubgroup(edit, "Half 2");
		save(edit);
		save(edit(R.id.submenu_db_add, "6B"));
		assertEquals(Arrays.asList("6A", "Half 1", "Half 2", "6B"), AdminFlow.rows(rows));
		// Tree order matches the rows: index 0 is 6A, 1 and 2 are its halves, 3 is 6B.
		List<ClassroomStats> groups = StudentGroupDao.getTree();
		List<ClassroomStats> halves = StudentGroupDao.getByParent(groups.get(0).id);
		// Ann and Bob go straight into 6A and Cid into 6B, so 6A's editor lists Ann and Bob as
		// members.
		int ann = (int) StudentDao.insert(new Record(0, "Doe", "Ann", "1/1/2012", groups.get(0).id, true));
		int bob = (int) StudentDao.insert(new Record(0, "Roe", "Bob", "1/1/2012", groups.get(0).id, false));
		int cid = (int) StudentDao.insert(new Record(0, "Poe", "Cid", "1/1/2012", groups.get(3).id, false));

		// 6A renamed, Ann put in Half 1 and Bob in Half 2.
		AdminFlow.tap(rows, "6A");
		edit = edit(R.id.submenu_db_modify, "6A blue");
		ListView members = edit.findViewById(R.id.lvStudentSubgroups);
		// Each member row holds one toggle per sub-group in the same order: child 0 is Half 1,
		// which the link check on `halves.get(0)` confirms.
		ViewGroup annToggles = AdminFlow.row(members, "Doe Ann").findViewById(R.id.ll_subgroup);
		annToggles.getChildAt(0).performClick();
		// Her row bound again, as after a scroll, shows the change still to be saved.
		members.getAdapter().getView(members.getPositionForView(annToggles), AdminFlow.row(members, "Doe Ann"), members);
		assertTrue(annToggles.getChildAt(0).isSelected());
		((ViewGroup) AdminFlow.row(members, "Roe Bob").findViewById(R.id.ll_subgroup)).getChildAt(1).performClick();
		save(edit);
		assertEquals(Arrays.asList("6A blue", "Half 1", "Half 2", "6B"), AdminFlow.rows(rows));
		assertNotNull(StudentGroupStudentLinkDao.getLink(halves.get(0).id, ann));
		assertNotNull(StudentGroupStudentLinkDao.getLink(halves.get(1).id, bob));

		// Half 2 removed, with Bob's membership.
		edit = edit(R.id.submenu_db_modify, "6A blue");
		// The delete icon asks for confirmation first. The sub-group and its links are gone only
		// after the save that follows.
		AdminFlow.row((ListView) edit.findViewById(R.id.lvSubgroups), "Half 2").findViewById(R.id.iv_delete).performClick();
		AdminFlow.confirm();
		save(edit);
		assertEquals(Arrays.asList("6A blue", "Half 1", "6B"), AdminFlow.rows(rows));
		assertNull(StudentGroupStudentLinkDao.getLink(halves.get(1).id, bob));

		// 6A deleted: its sub-group goes, its students stay without a group.
		shadowOf(list).clickMenuItem(R.id.submenu_db_del);
		// No new tap is made: 6A, checked before the two edits, is still the selection. The
		// warning lists each checked name on its own line.
		assertEquals(list.getString(R.string.txtWarningDeleteStudentGroup) + "\n6A blue\n", AdminFlow.message());
		AdminFlow.confirm();
		assertEquals(Arrays.asList("6B"), AdminFlow.rows(rows));
		// A class id of 0 marks a student with no group. Cid, in 6B, keeps his group.
		assertEquals(0, StudentDao.getById(ann).classId);
		assertEquals(0, StudentDao.getById(bob).classId);
		assertEquals(groups.get(3).id, StudentDao.getById(cid).classId);
	}

	/** A new group and its sub-groups count towards the free edition's 5 groups. */
	@Test
	public void subgroupsOfANewGroupCountTowardsTheLimit() throws Exception {
		// Three groups plus the new one and Half 1 reach five, so a second sub-group is refused.
		AdminFlow.groups("6A", "6B", "6C");
		StudentGroupFragmentEdit edit = Robolectric.buildActivity(StudentGroupFragmentEdit.class).setup().get();
		addSubgroup(edit, "Half 1");
		edit.findViewById(R.id.btnAddSubgroup).performClick();
		assertEquals(edit.getString(R.string.freeedition_limit_studentgroup), ShadowToast.getTextOfLatestToast());
		// Only Half 1 made it into the sub-group list; the refused one was never added.
		assertEquals(1, ((ListView) edit.findViewById(R.id.lvSubgroups)).getAdapter().getCount());
	}

	private StudentGroupFragmentEdit edit(int menuItem, String name) {
		StudentGroupFragmentEdit edit = AdminFlow.menu(list, menuItem, StudentGroupFragmentEdit.class);
		((EditText) edit.findViewById(R.id.etStudentGroupName)).setText(name);
		return edit;
	}

	/**
	 * The dialog's view is the EditText that takes the sub-group name.
	 */
	private static void addSubgroup(StudentGroupFragmentEdit edit, String name) {
		edit.findViewById(R.id.btnAddSubgroup).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
		AdminFlow.confirm();
	}

	private void save(StudentGroupFragmentEdit edit) {
		AdminFlow.save(list, edit);
	}
}
