/*
 * Robolectric tests of a student's evaluation-chart page and "others" page, built on a
 * ClassFixture that is new for each test. A test records values through the fixture, then
 * openStudent starts the activity, taps the row tagged with Alice's id and selects a tab. chart()
 * measures and draws the chart view onto an 800 by 600 canvas and reads back each text drawn with
 * its height. The student view's list toolbar is then tapped to uncheck lists and long-tapped to
 * enter values, and the chart or the others grid is read again.
 */
package com.drabenex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drabenex.android.ClassFixture;
import com.drabenex.android.TestDatabase;
import com.drabenex.android.model.ListItem.FieldType;
import com.drabenex.android.model.ListItem.ItemState;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/**
 * J8 and J9: a student's evaluation chart and "others" lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentPagesTest {

	/**
	 * A fresh fixture per test, made after the database reset so its rows are the only data.
	 */
	private ClassFixture f;
	/**
	 * Set by openStudent, which must run before toolbar or chart is used.
	 */
	private DrabeNexActivity activity;

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		f = new ClassFixture();
	}

	@Test
	public void evaluationChartDrawsMarksAndLettersOnOneScale() throws Exception {
		f.list("Homework", FieldType.TYPE_COUNT, ItemState.EVALUATION, false, 0, 0, 1, null, false);
		f.record(f.test1, f.alice, null, 15, ClassFixture.day(-3));
		f.record(f.test2, f.alice, null, 6, ClassFixture.day(-3));
		// A letter result on the quiz, recorded with 0 as its number.
		f.record(f.quiz, f.alice, "B+", 0, ClassFixture.day(-3));
		// Bob's mark must not reach Alice's chart, so three points are expected, not four.
		f.record(f.test1, f.bob, null, 4, ClassFixture.day(-3));
		openStudent(1);

		// Each point's value and height: B+ stands at 15, as the mark 15 does.
		Map<String, Float> points = chart();
		assertEquals(3, points.size());
		assertEquals(points.get("15.0"), points.get("B+"));
		// Canvas y grows downward, so the larger y of 6 places it lower than 15.
		assertEquals(true, points.get("6.0") > points.get("15.0"));
		// The other results: the counter, without a value.
		assertEquals(List.of("Homework", ClassFixture.day(-40), "-"),
				ClassFixture.texts(activity.findViewById(R.id.rvEvaluations)));

		// A holder that showed the term, which has sub-lists, shows a plain list as its own row does.
		RecyclerView.ViewHolder holder = toolbar().getAdapter().createViewHolder(toolbar(), 0);
		// A holder is bound first to the Term row, then reused for Quiz, to check that the bold
		// style is reset on rebinding.
		toolbar().getAdapter().bindViewHolder(holder, toolbar().getChildAdapterPosition(ClassFixture.row(toolbar(), "Term")));
		TextView name = holder.itemView.findViewById(R.id.tvName);
		assertEquals(Typeface.BOLD, name.getTypeface().getStyle());
		View quiz = ClassFixture.row(toolbar(), "Quiz");
		toolbar().getAdapter().bindViewHolder(holder, toolbar().getChildAdapterPosition(quiz));
		assertEquals(((TextView) quiz.findViewById(R.id.tvName)).getTypeface(), name.getTypeface());

		// A tap unchecks Quiz, so its B+ point leaves the chart and the marks keep their
		// left-to-right order.
		quiz.performClick();
		assertEquals(List.of("15.0", "6.0"), new ArrayList<>(chart().keySet()));
		// A mark recorded from the page shows on the chart.
		ClassFixture.row(toolbar(), "Test 2").performLongClick();
		// Entering 9 on Test 2 replaces its 6, so the chart redraws with the new mark.
		ClassFixture.enter("9");
		assertEquals(List.of("15.0", "9.0"), new ArrayList<>(chart().keySet()));
	}

	@Test
	public void othersListsShowTheStudentsValues() throws Exception {
		f.record(f.comment, f.alice, "Kind", 0, ClassFixture.day(-3));
		f.record(f.comment, f.bob, "Late", 0, ClassFixture.day(-3));
		f.record(f.skills, f.alice, "1;0;1", 0, ClassFixture.day(-3));
		openStudent(2);
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvOthers);
		// The grid is laid out before reading, so rows for the current data are attached.
		ClassFixture.layout(grid);
		String day = ClassFixture.day(-40);
		// Mood has no value and shows "-".
		assertEquals(List.of("Comment", day, "Kind", "Mood", day, "-", "Skills", day), ClassFixture.texts(grid));

		// A tap unchecks Comment, which removes its row from the grid.
		ClassFixture.row(toolbar(), "Comment").performClick();
		ClassFixture.layout(grid);
		assertEquals(List.of("Mood", day, "-", "Skills", day), ClassFixture.texts(grid));
		// A value entered on the unchecked list checks it again.
		ClassFixture.row(toolbar(), "Comment").performLongClick();
		ClassFixture.enter("Calm");
		ClassFixture.layout(grid);
		assertEquals(List.of("Comment", day, "Calm", "Mood", day, "-", "Skills", day), ClassFixture.texts(grid));
	}

	private void openStudent(int page) throws Exception {
		activity = f.start();
		// get(0) takes the first view tagged with Alice's id in the student list.
		ClassFixture.tagged(activity.findViewById(R.id.rl_studentList), R.id.STUDENT_ID, f.alice.id).get(0).performClick();
		((TabLayout) activity.findViewById(R.id.tabsStudent)).getTabAt(page).select();
		// Idling lets the student view and its selected tab load before the tests read them.
		ClassFixture.idle(0);
	}

	private RecyclerView toolbar() {
		// The search is limited to the flStudent subtree.
		return (RecyclerView) activity.findViewById(R.id.flStudent).findViewById(R.id.rvTTlistToolbar);
	}

	/** The texts the chart draws, each with the height it is drawn at, from left to right. */
	private Map<String, Float> chart() {
		View chart = activity.findViewById(R.id.lcEvaluations);
		chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		// Measuring and laying out at an exact size first gives the chart a non-zero area to draw
		// in.
		chart.layout(0, 0, 800, 600);
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// Keyed by text, so two points with the same text keep one entry at its first place with
		// the later height.
		Map<String, Float> points = new LinkedHashMap<>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			points.put(drawn.getDrawnTextEvent(i).text, drawn.getDrawnTextEvent(i).y);
		}
		return points;
	}
}
