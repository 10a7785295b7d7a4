/*
 * Drives the list screen of a started app through its views, as a user would, and checks the
 * values the DAO stores and the texts the views show. Each test starts from the fixture's group,
 * students and lists. Helpers find a student's seat and table cells by view tags, and give a list
 * the focus through a long click on its toolbar row. Values are read back through TtListEltDao,
 * from today's sub-list for session lists and from the list itself for the others.
 */
package com.drabenex.android.classroomui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.ClassFixture;
import com.drabenex.android.TestDatabase;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.DrabeNexActivity;
import com.teachertoolfree.android.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * J5: recording values from a seat, a table cell and a student's own toolbars.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryDialogsTest {

	private ClassFixture f;
	private DrabeNexActivity activity;

	/**
	 * The database is reset before the fixture is built, because the fixture's constructor opens
	 * the helper and inserts its rows. The menu click opens the list screen, and idle(0) runs the
	 * work it posts.
	 */
	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		f = new ClassFixture();
		activity = f.start();
		shadowOf(activity).clickMenuItem(R.id.menu_ttlist);
		ClassFixture.idle(0);
	}

	@Test
	public void sessionValuesFromSeatAndTableGoOnTodaysSubList() {
		current("Behaviour");
		showTab(1);
		// The first click stores 1 on today's Behaviour sub-list; the second click on the same
		// seat removes the value again.
		seat(f.alice).performClick();
		assertEquals(1f, today(f.behaviour).value, 0f);
		assertEquals(null, ((ImageView) seat(f.alice).findViewById(R.id.iv_ttlist_current)).getColorFilter());
		seat(f.alice).performClick();
		assertTrue(values(f.behaviour).isEmpty());

		current("Participation");
		showTab(0);
		// Each press reopens the counter dialog from the cell and clicks one button, so the value
		// runs 1, 2, then 1; one row is kept, updated each time.
		for (String button : new String[] {"+1", "+1", "-1"}) {
			cell(f.participation, f.alice).performClick();
			ClassFixture.withText(ClassFixture.dialog().getWindow().getDecorView(), button).performClick();
		}
		assertEquals(1f, today(f.participation).value, 0f);
		assertTrue(ClassFixture.texts(cell(f.participation, f.alice)).contains("1"));

		current("Oral");
		showTab(1);
		seat(f.alice).performClick();
		// 12 is above Oral's maximum of 10, so the field shows the error, the dialog stays open
		// and nothing is saved.
		AlertDialog mark = ClassFixture.enter("12");
		assertEquals("Enter a value between 0 and 10",
				String.valueOf(ClassFixture.find(mark.getWindow().getDecorView(), EditText.class).getError()));
		assertTrue(mark.isShowing() && values(f.oral).isEmpty());
		// A lone decimal separator is no number: the same error, nothing saved.
		ClassFixture.enter(".");
		assertTrue(mark.isShowing() && values(f.oral).isEmpty());
		ClassFixture.enter("8");
		assertEquals(8f, today(f.oral).value, 0f);
		assertEquals("8/10", ((TextView) seat(f.alice).findViewById(R.id.tv_ttlist_current)).getText().toString());
		// An empty mark removes it.
		seat(f.alice).performClick();
		ClassFixture.enter("");
		assertTrue(values(f.oral).isEmpty());
	}

	@Test
	public void valuesFromTheStudentsOwnToolbarsShowInTheTable() {
		// Skills had a fourth colour when this value was stored.
		f.record(f.skills, f.alice, "0;0;0;1", 0, ClassFixture.day(-1));
		// These four rows are clicked in the main list toolbar before Alice's own view is opened,
		// where the long clicks below look for the same lists.
		for (String list : new String[] {"Quiz", "Comment", "Mood", "Skills"}) {
			ClassFixture.row((RecyclerView) activity.findViewById(R.id.rvListToolbar), list).performClick();
		}
		ClassFixture.idle(0);
		// Alice's entry in the student list is found by her STUDENT_ID tag; get(0) fails the test
		// if it is missing.
		ClassFixture.tagged(activity.findViewById(R.id.rl_studentList), R.id.STUDENT_ID, f.alice.id).get(0).performClick();
		studentTab(1);
		longClick("Quiz");
		AlertDialog letters = ClassFixture.dialog();
		// Picks B- from the dialog's letter list, then confirms with OK.
		ClassFixture.row(ClassFixture.find(letters.getWindow().getDecorView(), RecyclerView.class), "B-").performClick();
		letters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		studentTab(2);
		longClick("Comment");
		ClassFixture.enter("Helps others");
		// Mood allows a single choice, so clicking circle 0 then circle 1 leaves only circle 1:
		// "0;1;0". Skills allows several, so circles 0 and 2 both stay marked: "1;0;1", three
		// entries even though the stored value had four.
		colours("Mood", 0, 1);
		colours("Skills", 0, 2);
		ClassFixture.idle(0);

		assertEquals("B-", value(f.quiz).text);
		assertEquals("Helps others", value(f.comment).text);
		assertEquals("0;1;0", value(f.mood).text);
		assertEquals("1;0;1", value(f.skills).text);
		assertTrue(ClassFixture.texts(activity.findViewById(R.id.rvOthers)).contains("Helps others"));

		// The home item leaves Alice's view; the table cells then show only the new letter and
		// comment.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		ClassFixture.idle(0);
		assertEquals(Arrays.asList("B-"), ClassFixture.texts(cell(f.quiz, f.alice)));
		assertEquals(Arrays.asList("Helps others"), ClassFixture.texts(cell(f.comment, f.alice)));
	}

	/** Marks the given circles of a colour-code list, one after the other. */
	private void colours(String list, int... circles) {
		// The circles are found by their TAG_CIRCLE_POSITION tag and clicked in the given order,
		// which matters for single-choice lists; OK then stores the result.
		longClick(list);
		AlertDialog dialog = ClassFixture.dialog();
		for (int circle : circles) {
			ClassFixture.tagged(dialog.getWindow().getDecorView(), R.id.TAG_CIRCLE_POSITION, circle).get(0).performClick();
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void studentTab(int tab) {
		((TabLayout) activity.findViewById(R.id.tabsStudent)).getTabAt(tab).select();
		ClassFixture.idle(0);
	}

	private void longClick(String list) {
		ClassFixture.row((RecyclerView) activity.findViewById(R.id.flStudent).findViewById(R.id.rvTTlistToolbar), list)
				.performLongClick();
	}

	/**
	 * Exactly one value is expected, so an edit must update the stored row rather than add
	 * another.
	 */
	private Assignment value(ListItem list) {
		List<Assignment> values = TtListEltDao.getByTtListAndStudent(list.id, f.alice.id);
		assertEquals(1, values.size());
		return values.get(0);
	}

	private void current(String list) {
		ClassFixture.row((RecyclerView) activity.findViewById(R.id.rvListToolbar), list).performLongClick();
		ClassFixture.idle(0);
	}

	/**
	 * The looper runs on for 500 ms after the tab is selected, so the views of that tab are in
	 * place before they are searched.
	 */
	private void showTab(int tab) {
		((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
		ClassFixture.idle(500);
	}

	/**
	 * Table cells and the student list also carry STUDENT_ID, so only a view that also has a
	 * PLACE_ID tag is taken as the seat.
	 */
	private View seat(Record student) {
		for (View v : ClassFixture.tagged(activity.getWindow().getDecorView(), R.id.STUDENT_ID, student.id)) {
			if (v.getTag(R.id.PLACE_ID) != null) {
				return v;
			}
		}
		throw new AssertionError("no seat");
	}

	private View cell(ListItem list, Record student) {
		for (View v : ClassFixture.tagged(activity.getWindow().getDecorView(), R.id.STUDENT_ID, student.id)) {
			// The list id is boxed to an Integer so that equals matches an Integer tag; no tag
			// gives null and no match.
			if (Integer.valueOf(list.id).equals(v.getTag(R.id.TTLIST_ID))) {
				return v;
			}
		}
		throw new AssertionError("no cell");
	}

	/** Alice's values on today's sub-list of a session list. */
	private List<Assignment> values(ListItem list) {
		return TtListEltDao.getByTtListAndStudent(TtListHelper.findOrCreateVariant(list, false).id, f.alice.id);
	}

	private Assignment today(ListItem list) {
		// A session list must hold one value for Alice on today's sub-list; both an empty list and
		// a duplicate fail here.
		List<Assignment> values = values(list);
		assertEquals(1, values.size());
		return values.get(0);
	}
}
