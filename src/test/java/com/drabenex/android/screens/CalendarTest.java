/*
 * Drives one student's calendar of session lists on screen. ClassFixture seeds records for two
 * students, starts the app and opens Alice's page. The test then checks how many months are
 * listed, which values each day cell shows for the checked lists, recording a value by tapping a
 * day, and the zoomed layout. Last it rebuilds the page's view and checks the calendar again. The
 * helpers find a day cell by its TAG_DATE tag and read its texts.
 */
package com.drabenex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drabenex.android.ClassFixture;
import com.drabenex.android.TestDatabase;
import com.drabenex.android.tools.DateUtils;
import com.teachertoolfree.android.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J7: a student's calendar of session lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	private DrabeNexActivity activity;
	private RecyclerView calendar;

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
	}

	@Test
	public void calendarShowsTheStudentsDaysAndRecordsOnATappedDay() throws Exception {
		ClassFixture f = new ClassFixture();
		// Arguments are list, student, an unused null, value and date. Bob's record on day 5 must
		// not show on Alice's calendar.
		f.record(f.participation, f.alice, null, 3, day(3));
		f.record(f.participation, f.bob, null, 5, day(5));
		f.record(f.oral, f.alice, null, 7, day(5));
		activity = f.start();
		ClassFixture.tagged(activity.findViewById(R.id.rl_studentList), R.id.STUDENT_ID, f.alice.id).get(0).performClick();
		ClassFixture.idle(0);
		calendar = (RecyclerView) activity.findViewById(R.id.rvCalendar);
		RecyclerView toolbar = (RecyclerView) activity.findViewById(R.id.flStudent).findViewById(R.id.rvTTlistToolbar);

		// Months from the September of the school year of the lists' first day to this month.
		Calendar first = Calendar.getInstance();
		first.setTime(DateUtils.parseDate(ClassFixture.day(-40)));
		// A school year starts in September. A first day in March 2021 belongs to the year
		// starting September 2020, and one in October 2021 to 2021.
		int year = first.get(Calendar.MONTH) < Calendar.SEPTEMBER ? first.get(Calendar.YEAR) - 1 : first.get(Calendar.YEAR);
		Calendar now = Calendar.getInstance();
		// For example, with year 2020 and now March 2021: (2021 - 2020) * 12 + 2 - 8 + 1 = 7
		// months, September to March.
		assertEquals((now.get(Calendar.YEAR) - year) * 12 + now.get(Calendar.MONTH) - Calendar.SEPTEMBER + 1,
				calendar.getAdapter().getItemCount());
		// Lays the recycler out so its child views exist before they are read.
		ClassFixture.layout(calendar);
		assertEquals("September " + year, ClassFixture.texts(calendar.getChildAt(0)).get(0));

		ClassFixture.row(toolbar, "Participation").performClick();
		ClassFixture.row(toolbar, "Oral").performClick();
		// Day 3 shows its label and Participation 3. Day 5 shows only Oral, as 7/10, because Bob's
		// 5 is not Alice's.
		assertEquals(List.of("03", "3"), texts(day(3)));
		assertEquals(List.of("05", "7/10"), texts(day(5)));

		// The current list alone, and a value recorded on a tapped day.
		ClassFixture.row(toolbar, "Participation").performLongClick();
		// With Participation current alone, day 5 keeps only its label, since Alice has no
		// Participation that day.
		assertEquals(List.of("05"), texts(day(5)));
		dayCell(day(7)).performClick();
		ClassFixture.withText(ClassFixture.dialog().getWindow().getDecorView(), "+1").performClick();
		ClassFixture.idle(0);
		// The "+1" tapped on an empty day 7 shows there as 1.
		assertEquals(List.of("07", "1"), texts(day(7)));

		activity.findViewById(R.id.fabZoom).performClick();
		assertEquals(1, ((GridLayoutManager) calendar.getLayoutManager()).getSpanCount());

		// The page's view made again (detached, then attached) shows the calendar again, no list checked.
		Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.flStudent);
		activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
		// The rebuilt view holds a new recycler, so the old reference would read stale cells.
		calendar = (RecyclerView) activity.findViewById(R.id.rvCalendar);
		assertEquals(List.of("05"), texts(day(5)));
	}

	private static String day(int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, so 1 is added for formatDate. Days 3, 5 and 7 exist in
		// every month.
		return DateUtils.formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, dayOfMonth);
	}

	private View dayCell(String date) {
		ClassFixture.layout(calendar);
		List<View> cells = ClassFixture.tagged(calendar, R.id.TAG_DATE, date);
		// Exactly one cell must carry the date, so a missing or doubled day fails here.
		assertTrue(cells.size() == 1);
		return cells.get(0);
	}

	private List<String> texts(String date) {
		return ClassFixture.texts(dayCell(date));
	}
}
