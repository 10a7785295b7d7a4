package com.drabenex.android.screens.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.data.dao.StudentGroupTtListDao;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.ListItem.FieldType;
import com.drabenex.android.screens.FromStart;
import com.teachertoolfree.android.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J18 through the list editor of issue 8: lists of two kinds added with their options and one
 * sub-list, one list modified, one deleted with its values and links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TTListFragmentEditTest {

	private int group6a;
	private TTListFragmentList list;

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		group6a = AdminFlow.groups("6A", "6B");
	}

	@Test
	public void listsFromTheMainMenu() throws Exception {
		ToolsScreenChoiceFragment hub = AdminFlow.openTools(FromStart.launch());
		hub.findViewById(R.id.tv_dbttlist).performClick();
		list = FromStart.next(hub, TTListFragmentList.class);
		ExpandableListView rows = list.findViewById(R.id.elv);
		// The first start made three lists; the two that hold sub-lists head groups.
		assertEquals(Arrays.asList("Single lists", "Glass", "Evaluation", "Behaviour"), AdminFlow.rows(rows));
		// Delete with nothing checked is refused.
		shadowOf(list).clickMenuItem(R.id.submenu_db_del);
		assertEquals(list.getString(R.string.messageErrorSelection), AdminFlow.message());
		AdminFlow.confirm();

		// A mark out of 10 weighing 2, an evaluation, for 6A only, in the third colour.
		TTListFragmentEdit edit = edit(R.id.submenu_db_add, "Quiz");
		choose(edit, R.id.spTTListType, FieldType.TYPE_NUMBER.ordinal());
		choose(edit, R.id.spTTListCategory, 1);
		((EditText) edit.findViewById(R.id.etMaxValue)).setText("10");
		((EditText) edit.findViewById(R.id.etCoefficient)).setText("2");
		edit.findViewById(R.id.cbAllGroups).performClick();
		AdminFlow.tick((ViewGroup) edit.findViewById(R.id.gvStudentgroup), "6B");
		AdminFlow.tap((RecyclerView) edit.findViewById(R.id.rvColor), 2);
		save(edit);
		// Two colour codes, among the others, for all groups.
		edit = edit(R.id.submenu_db_add, "Lights");
		choose(edit, R.id.spTTListType, FieldType.TYPE_EVALUATIONBYCOLORCODE.ordinal());
		assertEquals(View.GONE, edit.findViewById(R.id.llMaxValue).getVisibility());
		AdminFlow.tap((RecyclerView) edit.findViewById(R.id.rvColorCodePalette), 0);
		AdminFlow.tap((RecyclerView) edit.findViewById(R.id.rvColorCodePalette), 1);
		choose(edit, R.id.spTTListCategory, 2);
		save(edit);
		// A sub-list of Evaluation takes its kind.
		edit = edit(R.id.submenu_db_add, "Test 1");
		choose(edit, R.id.spParent, 1);
		save(edit);
		assertEquals(Arrays.asList("Single lists", "Glass", "Quiz", "Lights", "Evaluation", "Test 1", "Behaviour"),
				AdminFlow.rows(rows));
		List<ListItem> lists = TtListDao.getAll();
		ListItem quiz = lists.get(3);
		ListItem lights = lists.get(4);
		assertEquals(ListItem.ItemState.EVALUATION, quiz.state);
		assertEquals(10, quiz.maxValue);
		assertEquals(2f, quiz.weight, 0f);
		assertEquals(list.getResources().getStringArray(R.array.primary_colors)[2], quiz.color);
		assertEquals(group6a, StudentGroupTtListDao.getByTtListId(quiz.id).get(0).column);
		assertEquals(ListItem.ItemState.OTHERS, lights.state);
		assertEquals("#F44336;#FF9800", lights.colorCodes);
		assertEquals(0, StudentGroupTtListDao.getByTtListId(lights.id).get(0).column);
		assertEquals(lists.get(0).id, lists.get(5).parentId);
		assertEquals(FieldType.TYPE_NUMBER, lists.get(5).type);

		// Quiz becomes a letter grade, without highest mark; its group stays.
		AdminFlow.tap(rows, "Quiz");
		edit = edit(R.id.submenu_db_modify, "Quiz B");
		assertEquals("10", ((EditText) edit.findViewById(R.id.etMaxValue)).getText().toString());
		choose(edit, R.id.spTTListType, FieldType.TYPE_LETTER.ordinal());
		assertEquals(View.GONE, edit.findViewById(R.id.llMaxValue).getVisibility());
		save(edit);
		assertEquals(FieldType.TYPE_LETTER, TtListDao.getById(quiz.id).type);
		assertEquals(1, StudentGroupTtListDao.getByTtListId(quiz.id).size());

		// Quiz B deleted from its edit screen, with its value and its link.
		TtListEltDao.insert(new Assignment(0, quiz.id, 1, "B", 0, "1/1/2024"));
		AdminFlow.tap(rows, "Quiz B");
		edit = edit(R.id.submenu_db_modify, "Quiz B");
		shadowOf(edit).clickMenuItem(R.id.submenu_db_del);
		AdminFlow.confirm();
		AdminFlow.back(list, edit);
		assertNull(TtListDao.getById(quiz.id));
		assertEquals(0, StudentGroupTtListDao.getByTtListId(quiz.id).size());
		assertEquals(0, TtListEltDao.getByTtListAndStudent(quiz.id, 1).size());
		assertEquals(Arrays.asList("Single lists", "Glass", "Lights", "Evaluation", "Test 1", "Behaviour"),
				AdminFlow.rows(rows));
	}

	/**
	 * Opening a list with many sub-lists, then one above it, gives the first rows of the lower one
	 * to the upper one's sub-lists; checking the lower one then marks only the rows of its own.
	 */
	@Test
	public void checkingAGroupMarksOnlyTheRowsOfItsLists() throws Exception {
		int upper = TtListDao.insert(list("Upper", 0));
		int lower = TtListDao.insert(list("Lower", 0));
		for (int i = 1; i <= 3; i++) {
			TtListDao.insert(list("Up " + i, upper));
		}
		for (int i = 1; i <= 20; i++) {
			TtListDao.insert(list("Low " + i, lower));
		}
		ExpandableListView rows = Robolectric.buildActivity(TTListFragmentList.class).setup().get().findViewById(R.id.elv);
		AdminFlow.checkLowerGroupOverItsRows(rows, "Lower", "Low");
	}

	private static ListItem list(String name, int parentId) {
		return new ListItem(0, name, FieldType.TYPE_NUMBER, "", "", parentId == 0, false, parentId,
				0, null, "05/03/2021", ListItem.ItemState.EVALUATION, 20, 1f, "", false);
	}

	private TTListFragmentEdit edit(int menuItem, String name) {
		TTListFragmentEdit edit = AdminFlow.menu(list, menuItem, TTListFragmentEdit.class);
		((EditText) edit.findViewById(R.id.etTTListName)).setText(name);
		return edit;
	}

	private static void choose(TTListFragmentEdit edit, int spinner, int position) throws Exception {
		((Spinner) edit.findViewById(spinner)).setSelection(position);
		AdminFlow.idle(1);
	}

	private void save(TTListFragmentEdit edit) {
		AdminFlow.save(list, edit);
	}
}
