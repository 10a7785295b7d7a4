/*
 * Exercises the DAOs and StudentList.getStudents directly on a real database, with no screen. Each
 * test starts from a new database: open() drops any earlier helper and opens one for this test's
 * application, and close() drops it again. Rows are made through the DAO inserts, and the results
 * are checked through the same DAOs, with students matched to their seats through the LessonItem
 * entries that getStudents returns.
 */
package com.drabenex.android.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.classroomui.StudentList;
import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.lesson.LessonItem;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.GridPosition;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.Record;
import com.drabenex.android.model.StudentPlace;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Students, their seats, their groups and sub-groups, and their values on the lists. */
@RunWith(RobolectricTestRunner.class)
public class StudentDataTest {

	/**
	 * No classroom row is made for this id; seats are stored and looked up by the number alone.
	 */
	private static final int ROOM = 7;

	@Before
	public void open() throws Exception {
		// The helper is dropped first, so the DAOs in this test use a database made for this test.
		TestDatabase.reset();
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() throws Exception {
		TestDatabase.reset();
	}

	private static int student(String lastName, int classId) {
		return (int) StudentDao.insert(new Record(0, lastName, "Anne", "01/02/2012", classId, false));
	}

	/**
	 * Finds the seat that getStudents gave a student, failing the test if the student is not
	 * listed.
	 */
	private static int seatOf(List<LessonItem> items, int studentId) {
		for (LessonItem item : items) {
			if (item.card.id == studentId) {
				return item.info.seatId;
			}
		}
		throw new AssertionError("student " + studentId + " not listed");
	}

	@Test
	public void classStudentsComeWithTheirSeatInTheClassroom() {
		int classId = StudentGroupDao.insert(new ClassroomStats(0, "6A", 0));
		int durand = student("Durand", classId);
		int martin = student("Martin", classId);
		// Petit is in another group, so the two-item count shows getStudents keeps to the group
		// asked for.
		student("Petit", StudentGroupDao.insert(new ClassroomStats(0, "5B", 0)));

		StudentPlaceDao.replace(new StudentPlace(durand, ROOM, 3, classId));
		// replace on the same student, room and group leaves one seat: 5, not 3.
		StudentPlaceDao.replace(new StudentPlace(durand, ROOM, 5, classId)); // moved to another seat
		StudentPlaceDao.replace(new StudentPlace(durand, ROOM + 1, 1, classId)); // another classroom

		ArrayList<LessonItem> items = StudentList.getStudents(ROOM, classId);
		assertEquals(2, items.size());
		assertEquals(5, seatOf(items, durand));
		// Martin has no seat row in this room and is still listed, with seat 0.
		assertEquals(0, seatOf(items, martin));
		Record record = StudentDao.getById(durand);
		assertEquals("Durand", record.name);
		assertEquals("Anne", record.firstName);
		assertEquals(classId, record.classId);
	}

	@Test
	public void subGroupListsOnlyItsMembersWithTheirOwnSeats() {
		int classId = StudentGroupDao.insert(new ClassroomStats(0, "6A", 0));
		int latinId = StudentGroupDao.insert(new ClassroomStats(0, "Latin", classId));
		StudentGroupDao.insert(new ClassroomStats(0, "5B", 0));
		int durand = student("Durand", classId);
		int martin = student("Martin", classId);

		StudentGroupStudentLinkDao.insert(new GridPosition(latinId, durand));
		// Durand holds one seat per group in the same room: 4 in the class, 2 in Latin, and each
		// group's list returns its own.
		StudentPlaceDao.replace(new StudentPlace(durand, ROOM, 4, classId));
		StudentPlaceDao.replace(new StudentPlace(durand, ROOM, 2, latinId));

		List<LessonItem> latin = StudentList.getStudents(ROOM, latinId);
		assertEquals(1, latin.size());
		assertEquals(2, seatOf(latin, durand));
		assertEquals(4, seatOf(StudentList.getStudents(ROOM, classId), durand));
		assertNotNull(StudentGroupStudentLinkDao.getLink(latinId, durand));
		assertNull(StudentGroupStudentLinkDao.getLink(latinId, martin));

		// The group tree lists each class by name, followed by its sub-groups.
		List<ClassroomStats> tree = StudentGroupDao.getTree();
		// Expected order: the classes by name, 5B before 6A, with Latin right after 6A, its
		// parent.
		assertEquals("5B", tree.get(0).name);
		assertEquals("6A", tree.get(1).name);
		assertEquals("Latin", tree.get(2).name);
		assertEquals(3, tree.size());

		// Once the link is deleted, Latin lists nobody, even though Durand's Latin seat row was
		// not deleted.
		StudentGroupStudentLinkDao.deleteLink(latinId, durand);
		assertTrue(StudentList.getStudents(ROOM, latinId).isEmpty());
	}

	@Test
	public void studentValuesAreSavedUpdatedAndFoundByList() {
		// Group id 1 is never inserted; the values below only need the student row.
		int durand = student("Durand", 1);
		int test = TtListDao.insert(list("Test", 0));
		Assignment mark = new Assignment(0, test, durand, null, 12.5f, "05/03/2021");
		// The id from insert is set on the object, so that update changes that row and adds no
		// second one.
		mark.id = (int) TtListEltDao.insert(mark);
		mark.value = 14f;
		TtListEltDao.update(mark);

		ArrayList<Assignment> marks = TtListEltDao.getByTtListAndStudent(test, durand);
		assertEquals(1, marks.size());
		assertEquals(14f, marks.get(0).value, 0f);
		assertEquals("05/03/2021", marks.get(0).date);

		// A session list keeps one child list per day; its values are found through the parent.
		int behaviour = TtListDao.insert(list("Behaviour", 0));
		int day1 = TtListDao.insert(list("day 1", behaviour));
		int day2 = TtListDao.insert(list("day 2", behaviour));
		TtListEltDao.insert(new Assignment(0, day1, durand, null, 1f, "05/03/2021"));
		TtListEltDao.insert(new Assignment(0, day2, durand, "late", 1f, "06/03/2021"));
		SparseArray<Assignment> days = TtListEltDao.getByStudentAndParent(behaviour, durand);
		assertEquals(2, days.size());
		assertEquals("late", days.get(day2).text);
		// Three values in all: the mark on Test and the two day values.
		assertEquals(3, TtListEltDao.getByStudent(durand).size());

		TtListEltDao.deleteByStudentId(durand);
		assertEquals(0, TtListEltDao.getByStudent(durand).size());
	}

	/**
	 * A list with no parent is marked as having children; each list is a number out of 20 with
	 * weight 1.
	 */
	private static ListItem list(String name, int parentId) {
		return new ListItem(0, name, ListItem.FieldType.TYPE_NUMBER, "", "", parentId == 0, false, parentId,
				0, null, "05/03/2021", ListItem.ItemState.EVALUATION, 20, 1f, "", false);
	}
}
