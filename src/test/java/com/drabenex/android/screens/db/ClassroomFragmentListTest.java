package com.drabenex.android.screens.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.classroomui.TableGrid;
import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.data.dao.ClassroomOrganizationDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.Attachment;
import com.drabenex.android.model.Classroom;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.StudentPlace;
import com.drabenex.android.screens.DrabeNexActivity;
import com.drabenex.android.screens.FromStart;
import com.drabenex.android.widget.NumberPicker;
import com.teachertoolfree.android.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J14 and J15: classrooms from the main menu's database tools, on predefined layouts or on a grid
 * of the seat-layout editor; the main screen shows the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomFragmentListTest {

	private int group6a;
	private DrabeNexActivity main;
	private ToolsScreenChoiceFragment hub;
	private ClassroomFragmentList list;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		group6a = AdminFlow.groups("6A", "6B");
		// The user works in 6A and allows 9 columns at most.
		AdminFlow.prefs().putInt("studentgroupid", group6a).putString("classroom_col_max", "9").commit();
	}

	/** J14: added with their groups, modified one and two at a time, deleted two ways. */
	@Test
	public void classroomsOnPredefinedLayouts() throws Exception {
		main = FromStart.launch();
		open();
		// Modify with nothing checked is refused.
		shadowOf(list).clickMenuItem(R.id.submenu_db_modify);
		assertEquals(list.getString(R.string.messageErrorSelection), AdminFlow.message());
		AdminFlow.confirm();

		List<Attachment> layouts = ClassroomOrganizationDao.getAll();
		ClassroomFragmentEdit edit = edit(R.id.submenu_db_add, "Room A");
		// A holder that showed the custom entry shows a layout with its place count and no custom label.
		RecyclerView.Adapter choices = ((RecyclerView) edit.findViewById(R.id.rvOrganization)).getAdapter();
		RecyclerView.ViewHolder holder = choices.createViewHolder(edit.findViewById(R.id.rvOrganization), 0);
		choices.bindViewHolder(holder, choices.getItemCount() - 1);
		choices.bindViewHolder(holder, 1);
		assertEquals(View.GONE, holder.itemView.findViewById(R.id.tvCustomOrga).getVisibility());
		assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tvPlacesCount).getVisibility());
		AdminFlow.tap((RecyclerView) edit.findViewById(R.id.rvOrganization), 1);
		save(edit);
		edit = edit(R.id.submenu_db_add, "Room B");
		AdminFlow.tick((ViewGroup) edit.findViewById(R.id.gvStudentgroup), "6A");
		save(edit);
		assertEquals(Arrays.asList("Room A", "Room B"), AdminFlow.rows(rows));
		Classroom roomB = ClassroomDao.getAll().get(1);
		assertEquals(layouts.get(1).id, ClassroomDao.getAll().get(0).organizationId);
		assertEquals("6B", StudentGroupDao.getByClassroom(roomB.id).get(0).name);

		AdminFlow.tap(rows, "Room A");
		edit = AdminFlow.menu(list, R.id.submenu_db_modify, ClassroomFragmentEdit.class);
		EditText name = edit.findViewById(R.id.classroomname);
		assertEquals("Room A", name.getText().toString());
		name.setText("Room A1");
		save(edit);
		// Both: each keeps its name, both get the third layout and 6A alone.
		AdminFlow.tap(rows, "Room B");
		edit = edit(R.id.submenu_db_modify, null);
		assertEquals("Room A1\nRoom B\n", ((TextView) edit.findViewById(R.id.tvSelected)).getText().toString());
		AdminFlow.tap((RecyclerView) edit.findViewById(R.id.rvOrganization), 2);
		AdminFlow.tick((ViewGroup) edit.findViewById(R.id.gvStudentgroup), "6B");
		save(edit);
		assertEquals(Arrays.asList("Room A1", "Room B"), AdminFlow.rows(rows));
		for (Classroom room : ClassroomDao.getAll()) {
			assertEquals(layouts.get(2).id, room.organizationId);
			List<ClassroomStats> groups = StudentGroupDao.getByClassroom(room.id);
			assertEquals(1, groups.size());
			assertEquals(group6a, groups.get(0).id);
		}
		close();
		choose(1);
		assertEquals("Room B", footer());
		assertEquals(TableGrid.countCells(layouts.get(2).name), FromStart.map(main).seatViews.size());

		// Room B deleted from its edit screen with its seats, Room A1 from the list.
		StudentPlaceDao.insert(new StudentPlace(7, roomB.id, 1, group6a));
		open();
		AdminFlow.tap(rows, "Room B");
		edit = edit(R.id.submenu_db_modify, null);
		shadowOf(edit).clickMenuItem(R.id.submenu_db_del);
		AdminFlow.confirm();
		AdminFlow.back(list, edit);
		assertNull(StudentPlaceDao.find(7, group6a, roomB.id));
		AdminFlow.tap(rows, "Room A1");
		shadowOf(list).clickMenuItem(R.id.submenu_db_del);
		AdminFlow.confirm();
		assertEquals(0, AdminFlow.rows(rows).size());
		close();
		assertEquals(main.getString(R.string.no_classroom), footer());
	}

	/** J15: rows and columns changed within bounds, seats and aisles toggled; kept and drawn. */
	@Test
	public void customGridIsKeptAndDrawn() throws Exception {
		main = FromStart.launch();
		open();
		ClassroomFragmentEdit edit = edit(R.id.submenu_db_add, "Lab");
		// The editor starts from the layout chosen so far, the first: 5 rows of 8 cells.
		ClassroomMapFragmentEdit grid = openGrid(edit);
		NumberPicker cols = grid.findViewById(R.id.npNbCol);
		step(cols, 1);
		step(cols, 1);
		step((NumberPicker) grid.findViewById(R.id.npNbRow), -1);
		// The second step went past the 9 columns allowed.
		assertEquals(9, cols.getValue());
		ViewGroup cells = grid.findViewById(R.id.llRows);
		assertEquals(4, cells.getChildCount());
		assertEquals(9, ((ViewGroup) cells.getChildAt(0)).getChildCount());
		// The first seat becomes an aisle, the aisle in third place a seat.
		cells.findViewWithTag("1").performClick();
		cells.findViewWithTag("3").performClick();
		AdminFlow.save(edit, grid);
		save(edit);
		assertEquals(0, ClassroomDao.getAll().get(0).organizationId);
		assertEquals("v,p,p,p,p,v,p,p,p\np,p,v,p,p,v,p,p,p\np,p,v,p,p,v,p,p,p\np,p,v,p,p,v,p,p,p",
				ClassroomDao.getAll().get(0).customOrganization);
		close();
		// 7 seats on each of the 4 rows.
		choose(0);
		assertEquals(28, FromStart.map(main).seatViews.size());
	}

	/** After a custom grid, a tap on the first layout still chooses that layout. */
	@Test
	public void firstLayoutStaysAfterACustomGrid() throws Exception {
		DatabaseHelper.insertDefaultData(RuntimeEnvironment.getApplication(), DatabaseHelper.getDatabase());
		ClassroomFragmentEdit edit = Robolectric.buildActivity(ClassroomFragmentEdit.class).setup().get();
		ClassroomMapFragmentEdit grid = openGrid(edit);
		AdminFlow.save(edit, grid);
		AdminFlow.tap((RecyclerView) edit.findViewById(R.id.rvOrganization), 0);
		assertNull(shadowOf(edit).getNextStartedActivity());
		shadowOf(edit).clickMenuItem(R.id.submenu_db_save);
		assertEquals(ClassroomOrganizationDao.getAll().get(0).id, ClassroomDao.getAll().get(0).organizationId);
	}

	private void open() {
		hub = AdminFlow.openTools(main);
		hub.findViewById(R.id.tv_dbClassroom).performClick();
		list = FromStart.next(hub, ClassroomFragmentList.class);
		rows = list.findViewById(R.id.listview);
	}

	/** Opens the editor from the list's menu and types the name, if any. */
	private ClassroomFragmentEdit edit(int menuItem, String name) {
		ClassroomFragmentEdit edit = AdminFlow.menu(list, menuItem, ClassroomFragmentEdit.class);
		if (name != null) {
			((EditText) edit.findViewById(R.id.classroomname)).setText(name);
		}
		return edit;
	}

	private void save(ClassroomFragmentEdit edit) {
		AdminFlow.save(list, edit);
	}

	/** Closes the list and the hub, back to the main screen, which loads the lesson again. */
	private void close() throws Exception {
		list.findViewById(R.id.imgbtnCancel).performClick();
		AdminFlow.back(hub, list);
		hub.findViewById(R.id.imgbtnCancel).performClick();
		AdminFlow.back(main, hub);
		AdminFlow.idle(10);
	}

	/** Chooses a classroom for 6A from the footer of the main screen. */
	private void choose(int position) throws Exception {
		main.findViewById(R.id.tvFooterClassroom).performClick();
		AdminFlow.tap((RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), position);
		AdminFlow.idle(5);
	}

	private String footer() {
		return ((TextView) main.findViewById(R.id.tvFooterClassroom)).getText().toString();
	}

	/** Taps the "custom" entry, the last of the layouts, which opens the seat-layout editor. */
	private static ClassroomMapFragmentEdit openGrid(ClassroomFragmentEdit edit) throws Exception {
		RecyclerView layouts = edit.findViewById(R.id.rvOrganization);
		AdminFlow.tap(layouts, layouts.getAdapter().getItemCount() - 1);
		ClassroomMapFragmentEdit grid = FromStart.next(edit, ClassroomMapFragmentEdit.class);
		// The grid is built once its rows layout has a size.
		AdminFlow.idle(2);
		return grid;
	}

	/** Steps a picker as its arrows do: within its bounds, telling its listener of a change. */
	private static void step(NumberPicker picker, int delta) {
		int old = picker.getValue();
		picker.setValue(old + delta);
		if (picker.getValue() != old) {
			shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, picker.getValue());
		}
	}
}
