/*
 * Robolectric test of the list toolbar on the main screen's second tab, driven through
 * ClassFixture. It checks lists one by one and watches for the note that appears once a fifth list
 * is checked. It then unchecks one list and long-clicks another to make it current. Finally it
 * compares the grid's first eight header texts and the group's preference keys, and restarts the
 * activity to see the same headers again.
 */
package com.drabenex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import com.drabenex.android.ClassFixture;
import com.drabenex.android.TestDatabase;
import com.drabenex.android.widget.table.StudentGridView;
import com.teachertoolfree.android.R;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J6: checking lists in the list toolbar, making one current, and the choice kept across a
 * restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ListChoiceTest {

	/**
	 * Compared as an exact string against every text under the window, so it has to match the
	 * shown note word for word.
	 */
	private static final String NOTE = "A seat shows at most 4 lists.";

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
	}

	@Test
	public void checkedListsShowAndAreKeptPerGroup() throws Exception {
		ClassFixture f = new ClassFixture();
		DrabeNexActivity activity = f.start();
		shadowOf(activity).clickMenuItem(R.id.menu_ttlist);
		((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
		ClassFixture.idle(0);
		RecyclerView toolbar = (RecyclerView) activity.findViewById(R.id.rvListToolbar);

		// Four checked lists stay within the limit; the fifth, Comment, is what brings up the
		// note.
		for (String list : new String[] {"Behaviour", "Participation", "Term", "Quiz"}) {
			ClassFixture.row(toolbar, list).performClick();
		}
		ClassFixture.idle(0);
		assertFalse(ClassFixture.texts(activity.getWindow().getDecorView()).contains(NOTE));
		ClassFixture.row(toolbar, "Comment").performClick();
		ClassFixture.idle(0);
		assertTrue(ClassFixture.texts(activity.getWindow().getDecorView()).contains(NOTE));

		// A second click unchecks Participation, and the long click makes Quiz current, which
		// shows as the accent background colour.
		ClassFixture.row(toolbar, "Participation").performClick();
		ClassFixture.row(toolbar, "Quiz").performLongClick();
		ClassFixture.idle(0);
		assertEquals(ContextCompat.getColor(activity, R.color.accent),
				((ColorDrawable) ClassFixture.row(toolbar, "Quiz").getBackground()).getColor());
		List<String> columns = Arrays.asList("Session", "Behaviour", "Evaluation", "Term (/20)", "Term", "Quiz",
				"Others", "Comment");
		assertEquals(columns, headers(activity));
		// The group's own preference file holds one key per checked list id; after Participation
		// is unchecked, those are Behaviour, Term, Quiz and Comment. TreeSets make the order
		// irrelevant.
		assertEquals(new TreeSet<>(Arrays.asList(String.valueOf(f.behaviour.id), String.valueOf(f.term.id),
				String.valueOf(f.quiz.id), String.valueOf(f.comment.id))),
				new TreeSet<>(f.context.getSharedPreferences("sgprefs_" + f.group, Context.MODE_PRIVATE).getAll().keySet()));

		// A new start shows the same lists.
		assertEquals(columns, headers(f.start()));
	}

	private static List<String> headers(DrabeNexActivity activity) {
		StudentGridView grid = ClassFixture.find(activity.getWindow().getDecorView(), StudentGridView.class);
		// The first eight texts in the grid body are its column headers, the same sequence the
		// test compares.
		return ClassFixture.texts(grid.bodyView).subList(0, 8);
	}
}
