/*
 * Checks the group list's add menu against the free edition's group limit. Sub-groups count
 * towards it: with 6A, 6B, Latin under 6B and 5A stored, four in all, the editor opens. Once 5B
 * makes five, the menu shows the limit toast and starts nothing.
 */
package com.drabenex.android.screens.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.ClassroomStats;
import com.teachertoolfree.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudentGroupFragmentListTest {

	@Before
	@After
	public void reset() throws Exception {
		TestDatabase.reset();
	}

	@Test
	public void freeEditionRefusesASixthGroup() {
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		StudentGroupDao.insert(new ClassroomStats(0, "6A", 0));
		// The returned id becomes Latin's third argument, making Latin a sub-group of 6B;
		// top-level groups pass 0.
		int classId = StudentGroupDao.insert(new ClassroomStats(0, "6B", 0));
		StudentGroupDao.insert(new ClassroomStats(0, "Latin", classId));
		StudentGroupDao.insert(new ClassroomStats(0, "5A", 0));
		StudentGroupFragmentList activity = Robolectric.buildActivity(StudentGroupFragmentList.class).setup().get();
		ShadowActivity screen = shadowOf(activity);

		screen.clickMenuItem(R.id.submenu_db_add);
		// Four stored groups still allow adding, so the editor is the next started activity.
		assertEquals(StudentGroupFragmentEdit.class.getName(),
				screen.getNextStartedActivity().getComponent().getClassName());

		// Fifth stored group, which reaches the limit.
		StudentGroupDao.insert(new ClassroomStats(0, "5B", 0));
		screen.clickMenuItem(R.id.submenu_db_add);
		assertEquals(activity.getString(R.string.freeedition_limit_studentgroup), ShadowToast.getTextOfLatestToast());
		// The first started activity was already taken off the queue above, so null here means the
		// refused click started nothing.
		assertNull(screen.getNextStartedActivity());
	}
}
