/*
 * Checks that loading the classroom settings on a new database seeds three default lists, one per
 * section, and three classroom layouts, and that later loads add no more, even once the default
 * preferences are cleared.
 */
package com.drabenex.android.classroomui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.data.dao.ClassroomOrganizationDao;
import com.drabenex.android.data.dao.TtListDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassroomPrefsTest {

	/**
	 * Runs before and after the test, so the test opens a new database and leaves no helper open.
	 */
	@Before
	@After
	public void reset() throws Exception {
		TestDatabase.reset();
	}

	@Test
	public void firstStartSeedsDefaultListsAndLayoutsOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		ClassroomPrefs.loadSettings(activity);

		// Every group sees the three default lists, each in its own section.
		int anyGroup = 9;
		// No group 9 was ever made, so these lookups only pass if the default lists are returned
		// for a group number no data names.
		assertEquals("Behaviour", TtListDao.getTopLevelSessions(anyGroup).get(0).name);
		assertEquals("Evaluation", TtListDao.getTopLevelEvaluations(anyGroup).get(0).name);
		assertEquals("Glass", TtListDao.getTopLevelOthers(anyGroup).get(0).name);
		assertEquals(3, ClassroomOrganizationDao.getAll().size());

		ClassroomPrefs.loadSettings(activity);
		// Lost preferences do not seed a database that already holds lists.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
		// The third load runs with the preferences cleared, so it sees only the lists already in
		// the database.
		ClassroomPrefs.loadSettings(activity);

		// Still three lists and three layouts after the three loads, and one evaluation list, not
		// two.
		assertEquals(3, TtListDao.getAll().size());
		assertEquals(3, ClassroomOrganizationDao.getAll().size());
		assertEquals(1, TtListDao.getTopLevelEvaluations(anyGroup).size());
	}
}
