package com.drabenex.android.screens.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.screens.DrabeNexActivity;
import com.drabenex.android.screens.FromStart;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the screens as a user does: the main menu's database tools, each screen that a screen
 * starts and the result it hands back.
 */
final class AdminFlow {

	private static final int[] LABELS = {R.id.tv_name, R.id.textViewChildName, R.id.textViewGroupName,
			R.id.cb_item, R.id.tv_lastname};

	private AdminFlow() {
	}

	/** Opens the database and adds top-level groups; returns the id of the first. */
	static int groups(String... names) {
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		int first = 0;
		for (String name : names) {
			int id = StudentGroupDao.insert(new ClassroomStats(0, name, 0));
			first = first == 0 ? id : first;
		}
		return first;
	}

	static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/** Runs the main looper in steps of 100 ms, giving the background loads time to end. */
	static void idle(int steps) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}

	/** Opens the hub from the main menu, whose item shows once the lesson is loaded. */
	static ToolsScreenChoiceFragment openTools(DrabeNexActivity main) {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_dbtools).isVisible());
		main.onOptionsItemSelected(menu.findItem(R.id.menu_dbtools));
		return FromStart.next(main, ToolsScreenChoiceFragment.class);
	}

	/** Taps an item of a screen's menu; returns the screen that it starts. */
	static <T extends Activity> T menu(Activity from, int item, Class<T> type) {
		shadowOf(from).clickMenuItem(item);
		return FromStart.next(from, type);
	}

	/** Saves from an editor's menu, back to the screen that started it. */
	static void save(Activity from, Activity editor) {
		shadowOf(editor).clickMenuItem(R.id.submenu_db_save);
		back(from, editor);
	}

	/** Hands the result of a finished screen back to the one that started it. */
	static void back(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Presses OK in the dialog on screen. */
	static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The texts of the rows of a list (a list of groups all expanded), each up to any " - ". */
	static List<String> rows(ViewGroup list) {
		if (list instanceof ExpandableListView) {
			for (int group = 0; group < ((ExpandableListView) list).getExpandableListAdapter().getGroupCount(); group++) {
				((ExpandableListView) list).expandGroup(group);
			}
		}
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			for (int id : LABELS) {
				TextView label = list.getChildAt(i).findViewById(id);
				if (label != null) {
					texts.add(label.getText().toString().split(" - ")[0]);
					break;
				}
			}
		}
		return texts;
	}

	/** The row of a list that shows the given text. */
	static View row(ViewGroup list, String text) {
		int index = rows(list).indexOf(text);
		assertTrue(text, index >= 0);
		return list.getChildAt(index);
	}

	/** Taps the row of a list: checks or unchecks it. */
	static void tap(AbsListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Checks or unchecks a box of a grid of student groups. */
	static void tick(ViewGroup grid, String name) {
		row(grid, name).findViewById(R.id.cb_item).performClick();
	}

	static void tap(RecyclerView list, int position) {
		list.scrollToPosition(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/**
	 * Opens the third row's group, then the second above it, which hands the lower group's first
	 * rows to the upper one's children; long-presses the group whose name starts so, then checks
	 * that a child row is marked exactly when its name starts with the prefix.
	 */
	static void checkLowerGroupOverItsRows(ExpandableListView rows, String group, String prefix)
			throws InterruptedException {
		rows.expandGroup(2);
		idle(1);
		rows.expandGroup(1);
		idle(1);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = rows.getChildAt(i).findViewById(R.id.textViewGroupName);
			if (name != null && name.getText().toString().startsWith(group)) {
				rows.getChildAt(i).performLongClick();
			}
		}
		idle(1);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = rows.getChildAt(i).findViewById(R.id.textViewChildName);
			if (name != null) {
				assertEquals(name.getText().toString(), name.getText().toString().startsWith(prefix),
						((CheckBox) rows.getChildAt(i).findViewById(R.id.cbSelected)).isChecked());
			}
		}
	}
}
