/*
 * Opens the display options dialog on a screen seeded by SchoolData and toggles three switches. It
 * checks that the student table and the seats show the change as soon as OK is tapped. It also
 * checks that the choices are saved in the default shared preferences.
 */
package com.drabenex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.teachertoolfree.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: the display options of the seats and of the student table. */
@RunWith(RobolectricTestRunner.class)
public class DisplayOptionsDialogFragmentTest {

	@Before
	public void setUp() throws Exception {
		SchoolData.create();
	}

	@Test
	public void switchesChangeSeatsAndTableAtOnceAndAreKept() throws Exception {
		DrabeNexActivity activity = SchoolData.start();
		View pages = activity.findViewById(R.id.viewpager);
		// Table: photo, first name, last name under their headers; seats: photo and names.
		assertTrue(SchoolData.shown(pages), SchoolData.shown(pages).startsWith(
				"[Students][Photo][First name][Last name][Paul][Bernard][Anna][Martin]"
				+ "[photo][Anna MARTIN][photo][Paul BERNARD]"));

		// Each click toggles a switch: photo and first name go off, age goes on, and last name
		// stays on.
		View dialog = SchoolData.menu(activity, R.id.menu_display);
		dialog.findViewById(R.id.cbPhoto).performClick();
		dialog.findViewById(R.id.cbFirstname).performClick();
		dialog.findViewById(R.id.cbAge).performClick();
		dialog.findViewById(R.id.btnOK).performClick();
		SchoolData.idle();

		assertNull(SchoolData.dialog(activity));
		// The table now has only the last name and age columns, and each seat shows its student as
		// "MARTIN 14 yrs".
		assertEquals("[Students][Last name][Age][Bernard][14][Martin][14][MARTIN 14 yrs][BERNARD 14 yrs]",
				SchoolData.shown(pages));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Each default is the opposite of the expected value, so a key that was never written
		// fails.
		assertFalse(prefs.getBoolean("pref_student_picture", true));
		assertFalse(prefs.getBoolean("pref_student_firstname", true));
		assertTrue(prefs.getBoolean("pref_student_lastname", false));
		assertTrue(prefs.getBoolean("pref_student_age", false));
	}
}
