/*
 * Robolectric tests of the student-group dialog that a tap on the footer's group label opens,
 * built on the SchoolData helpers for setup, idling and reading shown texts. Each test starts the
 * main activity, opens the dialog through openGroups and acts on its rows by position. Picking a
 * row closes the dialog and changes the footer and the pages; the delete button asks for
 * confirmation; the edit and add buttons start StudentGroupFragmentEdit. Texts are compared in the
 * bracketed form SchoolData.shown returns, such as "[Class A][Room 1]".
 */
package com.drabenex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.screens.db.StudentGroupFragmentEdit;
import com.teachertoolfree.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J11: the student-group dialog, opened from the footer that names the current group. */
@RunWith(RobolectricTestRunner.class)
public class StudentGroupDialogFragmentTest {

	/**
	 * Each call taps the footer again and returns the list of the dialog then shown; after a pick
	 * closes the dialog, tests call it again instead of reusing the old RecyclerView.
	 */
	private static RecyclerView openGroups(DrabeNexActivity activity) throws Exception {
		activity.findViewById(R.id.tvFooterGroup).performClick();
		SchoolData.idle();
		return SchoolData.dialog(activity).findViewById(R.id.rvStudentGroup);
	}

	/** Deletes the first group of the open dialog, confirming the warning. */
	private static void deleteFirst(RecyclerView groups) throws Exception {
		// Row 0 is the first attached row; its delete button only opens a confirmation alert, and
		// the positive button performs the delete.
		groups.getChildAt(0).findViewById(R.id.fabDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work that follows the delete finish before the caller checks the
		// database or the views.
		SchoolData.idle();
	}

	private static String footer(DrabeNexActivity activity) {
		// The footer is read through SchoolData.shown, so every label inside llFooter appears in
		// order.
		return SchoolData.shown(activity.findViewById(R.id.llFooter));
	}

	@Test
	public void pickingAGroupShowsItWithItsClassroom() throws Exception {
		SchoolData data = SchoolData.create();
		// The third argument is the parent group id, so this row is a sub-group of group A and is
		// listed right after it.
		StudentGroupDao.insert(new ClassroomStats(0, "A - Lab", data.groupA));
		DrabeNexActivity activity = SchoolData.start();
		assertEquals("[Class A][Room 1]", footer(activity));

		RecyclerView groups = openGroups(activity);
		assertEquals("[Class A][A - Lab][Class B]", SchoolData.shown(groups));
		// The sub-group is marked as such.
		assertNotNull(((TextView) groups.getChildAt(1).findViewById(R.id.tvName)).getCompoundDrawables()[0]);
		// A group without a classroom shows none of the former group's students; back to Class A shows them.
		groups.getChildAt(1).performClick();
		SchoolData.idle();
		// The sub-group has no classroom, so the footer shows the no-classroom text in place of a
		// room.
		assertEquals("[A - Lab][No classroom selected.]", footer(activity));
		assertFalse(SchoolData.shown(activity.findViewById(R.id.viewpager)).contains("[Martin]"));
		// Row 0 is Class A, whose students come back on the pages.
		openGroups(activity).getChildAt(0).performClick();
		SchoolData.idle();
		assertTrue(SchoolData.shown(activity.findViewById(R.id.viewpager)).contains("[Anna][Martin]"));
		groups = openGroups(activity);
		// Row 2 is Class B, after Class A and its sub-group.
		groups.getChildAt(2).performClick();
		SchoolData.idle();

		// A null dialog shows that picking a group closes it.
		assertNull(SchoolData.dialog(activity));
		assertEquals("[Class B][Room 2]", footer(activity));
		assertTrue(SchoolData.shown(activity.findViewById(R.id.viewpager)).contains("[Lea DURAND]"));
	}

	@Test
	public void deleteAsksFirstAndAGroupPickedAfterwardsStays() throws Exception {
		SchoolData data = SchoolData.create();
		DrabeNexActivity activity = SchoolData.start();
		RecyclerView groups = openGroups(activity);

		groups.getChildAt(0).findViewById(R.id.fabDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.txtWarningDeleteStudentGroup), shadowOf(confirm).getMessage());
		// The negative button cancels, so group A must still exist.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNotNull(StudentGroupDao.getById(data.groupA));

		deleteFirst(groups);
		assertNull(StudentGroupDao.getById(data.groupA));
		// Its students stay, in no group.
		assertEquals(0, StudentDao.getByClass(data.groupA).size());
		assertEquals(2, StudentDao.getByClass(0).size());
		// The open dialog's list shrinks to the one remaining group without being reopened.
		assertEquals(1, groups.getAdapter().getItemCount());

		// Picking the remaining group after a delete still works and sets it as current.
		groups.getChildAt(0).performClick();
		SchoolData.idle();
		assertEquals("[Class B][Room 2]", footer(activity));
	}

	@Test
	public void closingAfterDeletingTheCurrentGroupLeavesNone() throws Exception {
		SchoolData data = SchoolData.create();
		DrabeNexActivity activity = SchoolData.start();
		RecyclerView groups = openGroups(activity);
		groups.getChildAt(0).findViewById(R.id.fabEdit).performClick();
		// The edit button starts an activity instead of changing the dialog, so the intent is read
		// from the shadow.
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(StudentGroupFragmentEdit.class.getName(), edit.getComponent().getClassName());
		// The extra is an int array whose first element is the id of the group edited.
		assertEquals(data.groupA, edit.getIntArrayExtra(
				"com.drabenex.android.screens.db.StudentGroupFragmentEdit.studentgrouplist")[0]);

		groups = openGroups(activity);
		deleteFirst(groups);
		// Back closes the dialog.
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().onBackPressed();
		SchoolData.idle();
		// With the current group deleted, neither a group nor a classroom is left to show.
		assertEquals("[No student group yet.][No classroom selected.]", footer(activity));
	}

	@Test
	public void noGroupShowsTheNoDataTextAndAGroupAddedShowsInTheOpenDialog() throws Exception {
		// empty() gives no groups, so the adapter starts with zero items.
		SchoolData.empty();
		DrabeNexActivity activity = SchoolData.start();
		RecyclerView groups = openGroups(activity);
		View dialog = SchoolData.dialog(activity);
		assertEquals(0, groups.getAdapter().getItemCount());
		// isShown needs the view and all its ancestors visible, so the no-data text is really on
		// screen.
		assertTrue(dialog.findViewById(R.id.tvNoData).isShown());

		dialog.findViewById(R.id.fabAdd).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(StudentGroupFragmentEdit.class.getName(), add.getComponent().getClassName());
		// The editor is built from the very intent the add button sent, so its result can be
		// handed back against that request.
		StudentGroupFragmentEdit editor = Robolectric.buildActivity(StudentGroupFragmentEdit.class, add).setup().get();
		((EditText) editor.findViewById(R.id.etStudentGroupName)).setText("Class C");
		shadowOf(editor).clickMenuItem(R.id.submenu_db_save);
		// receiveResult delivers the editor's result to the main activity as the system would on
		// return.
		shadowOf(activity).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		SchoolData.idle();
		// The list held since the dialog opened now shows the new group, so the open dialog
		// refreshes itself.
		assertEquals("[Class C]", SchoolData.shown(groups));
		assertFalse(dialog.findViewById(R.id.tvNoData).isShown());
		// Deleting the last group in the open dialog shows the text again.
		deleteFirst(groups);
		// Deleting down to zero groups brings the no-data text back.
		assertTrue(dialog.findViewById(R.id.tvNoData).isShown());
	}

	@Test
	public void addIsRefusedAtTheFreeEditionLimitOfFiveGroupsWithSubGroups() throws Exception {
		SchoolData data = SchoolData.create();
		StudentGroupDao.insert(new ClassroomStats(0, "Class C", 0));
		StudentGroupDao.insert(new ClassroomStats(0, "A - Lab", data.groupA));
		// Two groups from create plus these three make five, the count at which the free edition
		// refuses an add.
		StudentGroupDao.insert(new ClassroomStats(0, "B - Lab", data.groupB));
		DrabeNexActivity activity = SchoolData.start();
		openGroups(activity);

		SchoolData.dialog(activity).findViewById(R.id.fabAdd).performClick();
		assertEquals(activity.getString(R.string.freeedition_limit_studentgroup), ShadowToast.getTextOfLatestToast());
		// The refusal is a toast only; no editor is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
