/*
 * Drives the database tools hub with Robolectric, starting from a reset test database. The main
 * screen opens the hub through AdminFlow. A loop then clicks each of four entries, checks the
 * title of the list screen that opens, cancels it and hands its result back to the hub. Last, the
 * hub's cancel finishes it with RESULT_OK, that result goes back to the main screen, and the test
 * checks that the main session has loaded.
 */
package com.drabenex.android.screens.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.screens.DrabeNexActivity;
import com.drabenex.android.screens.FromStart;
import com.teachertoolfree.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J13: the main menu's database tools open the hub, which opens each of the four list screens;
 * each closes back to it, and the hub closes back to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsScreenChoiceFragmentTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from the same reset data, so the list screens open on a known database.
		TestDatabase.reset();
	}

	@Test
	public void hubOpensEachListScreenAndCloses() throws Exception {
		DrabeNexActivity main = FromStart.launch();
		ToolsScreenChoiceFragment hub = AdminFlow.openTools(main);

		// The three arrays are parallel: index i pairs a hub entry with the list screen it must
		// open and the title that screen shows. A new entry must be added to all three, in the
		// same place.
		int[] entries = {R.id.tv_dbClassroom, R.id.tv_dbstudentgroup, R.id.tv_dbstudent, R.id.tv_dbttlist};
		Class<?>[] screens = {ClassroomFragmentList.class, StudentGroupFragmentList.class,
				StudentFragmentList.class, TTListFragmentList.class};
		int[] titles = {R.string.sdbClassroomDescription, R.string.sdbStudentGroupDescription,
				R.string.sdbStudentDescription, R.string.tracking_lists};
		for (int i = 0; i < entries.length; i++) {
			hub.findViewById(entries[i]).performClick();
			// asSubclass checks at run time that each listed class is an Activity, so
			// FromStart.next gets a typed class.
			Activity list = FromStart.next(hub, screens[i].asSubclass(Activity.class));
			assertEquals(hub.getString(titles[i]), ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
			list.findViewById(R.id.imgbtnCancel).performClick();
			// Handing the cancelled list's result back to the hub lets the next pass of the loop
			// click on the hub again.
			AdminFlow.back(hub, list);
		}

		hub.findViewById(R.id.imgbtnCancel).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
		AdminFlow.back(main, hub);
		// Pending work runs before the check that the main session has loaded.
		AdminFlow.idle(5);
		assertTrue(main.getSession().loaded);
	}
}
