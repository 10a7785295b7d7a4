/*
 * Drives the classroom map editor under Robolectric. It starts the editor with a 2x2 map string,
 * where commas split cells and newlines split rows, then steps the column and row pickers as a tap
 * would. After each step it reads the map string that the save menu puts in the result intent.
 */
package com.drabenex.android.screens.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.widget.NumberPicker;
import com.teachertoolfree.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ClassroomMapFragmentEditTest {

	/**
	 * Set by the test before `step` and `save` run; both helpers read it.
	 */
	private ClassroomMapFragmentEdit activity;

	/**
	 * Runs both before and after each test, so no stored rows carry over between tests.
	 */
	@Before
	@After
	public void reset() throws Exception {
		TestDatabase.reset();
	}

	/** As the picker does on a tap: it takes the new value, then tells its listener. */
	private void step(int pickerId, int by) {
		NumberPicker picker = activity.findViewById(pickerId);
		int old = picker.getValue();
		// If the column picker holds 2, stepping by 1 sets 3 and the listener then gets (picker,
		// 2, 3).
		picker.setValue(old + by);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, old + by);
	}

	private String save() {
		// The result extra's key names ClassroomFragmentEdit, not the ClassroomMapFragmentEdit key
		// that the input used.
		shadowOf(activity).clickMenuItem(R.id.submenu_db_save);
		return shadowOf(activity).getResultIntent()
				.getStringExtra("com.drabenex.android.screens.db.ClassroomFragmentEdit.classroommap");
	}

	@Test
	public void pickersAddAndRemoveRowsAndColumns() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassroomMapFragmentEdit.class)
				.putExtra("com.drabenex.android.screens.db.ClassroomMapFragmentEdit.classroommap", "v,p\np,v");
		activity = Robolectric.buildActivity(ClassroomMapFragmentEdit.class, intent).setup().get();
		// Lets work posted during setup finish before the pickers are stepped.
		ShadowLooper.idleMainLooper();

		step(R.id.npNbCol, 1);
		step(R.id.npNbRow, 1);
		// New cells and the new row come as "p", so 2x2 grows to 3x3.
		assertEquals("v,p,p\np,v,p\np,p,p", save());

		step(R.id.npNbCol, -1);
		// Removing a column drops the last cell of every row, so three rows of two cells remain.
		assertEquals("v,p\np,v\np,p", save());
		step(R.id.npNbRow, -1);
		assertEquals("v,p\np,v", save());
	}
}
