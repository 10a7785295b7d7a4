/*
 * Builds a class with ClassFixture, records marks and starts the main activity on a 640 by 300 dp
 * screen. The first test reads the texts of the table's fixed left part and its body, and checks
 * that the two scroll together. It also checks that the add button starts the student editor for
 * the group, and that import, with read permission, shows the file picker dialog. The second test
 * checks TtListHelper.weightedAverage for a sub-list with no maximum.
 */
package com.drabenex.android.widget.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.drabenex.android.ClassFixture;
import com.drabenex.android.TestDatabase;
import com.drabenex.android.classroomui.TtListHelper;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.ListItem.FieldType;
import com.drabenex.android.model.ListItem.ItemState;
import com.drabenex.android.screens.DrabeNexActivity;
import com.drabenex.android.screens.db.StudentFragmentEdit;
import com.drabenex.android.widget.FilePickerDialog;
import com.teachertoolfree.android.R;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J4: the student table tab, as a teacher sees it after the start with marks recorded earlier.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h300dp")
public class StudentTableTest {

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
	}

	@Test
	public void tableShowsStudentsTheirValuesAndAddsOrImports() throws Exception {
		ClassFixture f = new ClassFixture();
		// The age preference is turned on, so the left part shows an Age column.
		PreferenceManager.getDefaultSharedPreferences(f.context).edit().putBoolean("pref_student_age", true).commit();
		// Exam is shown out of 20, as its "Exam (/20)" header in the body expects.
		ListItem exam = f.list("Exam", FieldType.TYPE_NUMBER, ItemState.EVALUATION, false, 0, 20, 1, null, false);
		f.check(f.behaviour, f.participation, f.term, f.quiz, exam, f.comment, f.mood);
		// Alice's 12 appears under Exam; Bob has no mark, so he shows "-".
		f.record(exam, f.alice, null, 12, ClassFixture.day(-3));
		// Alice's behaviour is recorded on two days, giving her count "(2)"; Bob's count is "(0)".
		f.record(f.behaviour, f.alice, null, 1, ClassFixture.day(-1));
		f.record(f.behaviour, f.alice, null, 1, ClassFixture.day(0));
		f.record(f.test1, f.alice, null, 10, ClassFixture.day(-3));
		// Alice's term: 20 × (0.5 + 1.5) / 3 = 13.33.
		f.record(f.test2, f.alice, null, 7.5f, ClassFixture.day(-3));
		// Bob has only test1 at 20, and his expected term is 20, so his missing test2 does not
		// count.
		f.record(f.test1, f.bob, null, 20, ClassFixture.day(-3));
		// Quiz takes text: the value "B+" with 0 as its number.
		f.record(f.quiz, f.alice, "B+", 0, ClassFixture.day(-3));
		f.record(f.comment, f.alice, "Good work", 0, ClassFixture.day(-3));
		DrabeNexActivity activity = f.start();

		// Searches the whole window for the table view.
		StudentGridView grid = ClassFixture.find(activity.getWindow().getDecorView(), StudentGridView.class);
		// Rows by last name, each column under its own label.
		assertEquals(Arrays.asList("Students", "Photo", "First name", "Last name", "Age",
				"Bob", "Durand", age(2011, 11, 20), "Alice", "Martin", age(2012, 3, 5)),
				ClassFixture.texts(grid.leftView));
		// Column by column, Bob's cell then Alice's: today's yes/no with the count of all days,
		// the weighted term average 20 * (1 * 10/20 + 2 * 7.5/10) / 3, the letter, the mark (none
		// for Bob) and the comment.
		assertEquals(Arrays.asList("Session", "Behaviour", "Participation", "Evaluation", "Term (/20)", "Term",
				"Quiz", "Exam (/20)", "Others", "Comment", "Mood",
				"-", "(0)", "-", "(2)", "-", "(0)", "-", "(0)", "20", "13.33", "-", "B+", "-", "12",
				"-", "Good work", "-", "-"),
				ClassFixture.texts(grid.bodyView));

		// The two parts scroll together.
		grid.bodyView.bodyScroll.scrollTo(0, 40);
		// After the body scrolls down by 40, the left part must show the same offset.
		assertTrue(grid.bodyView.bodyScroll.getScrollY() > 0);
		assertEquals(grid.bodyView.bodyScroll.getScrollY(), grid.leftView.leftScroll.getScrollY());

		activity.findViewById(R.id.fabAdd).performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(StudentFragmentEdit.class.getName(), editor.getComponent().getClassName());
		// The extra carries the group's id; the default of -1 makes a missing extra fail the
		// check.
		assertEquals(f.group, editor.getIntExtra("com.drabenex.android.screens.db.StudentFragmentEdit.StudentGroup", -1));

		// The read permission is granted before the click, so import opens the picker.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		activity.findViewById(R.id.fabImport).performClick();
		// Pending work runs before the dialog is looked up by its tag.
		ClassFixture.idle(0);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof FilePickerDialog);
	}

	@Test
	public void aSubListWithoutMaximumCountsOnTheScaleOfTwenty() {
		ClassFixture f = new ClassFixture();
		// Test 3 sits under the term and has 0 as its maximum.
		ListItem test3 = f.list("Test 3", FieldType.TYPE_NUMBER, ItemState.EVALUATION, false, f.term.id, 0, 1, null, false);
		SparseArray<Assignment> marks = new SparseArray<>();
		marks.put(f.test1.id, new Assignment(0, f.test1.id, f.alice.id, null, 10, ""));
		// Alice's 0 on Test 3 still counts, which halves her average.
		marks.put(test3.id, new Assignment(0, test3.id, f.alice.id, null, 0, ""));
		// 20 * (10/20 + 0/20) / 2
		assertEquals(5f, TtListHelper.weightedAverage(Arrays.asList(f.test1, test3), marks), 0.001f);
	}

	/**
	 * The age is in whole years from the birth date to today, so the expected ages follow the
	 * current date.
	 */
	private static String age(int year, int month, int day) {
		return String.valueOf(Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears());
	}
}
