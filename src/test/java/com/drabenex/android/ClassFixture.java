package com.drabenex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentGroupTtListDao;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.Classroom;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.GridOffset;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.ListItem.FieldType;
import com.drabenex.android.model.ListItem.ItemState;
import com.drabenex.android.model.Record;
import com.drabenex.android.model.StudentPlace;
import com.drabenex.android.screens.DrabeNexActivity;
import com.drabenex.android.screens.FromStart;
import com.drabenex.android.tools.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test data of a teacher's first weeks, made through the DAOs: one group with two students on two
 * seats of a four-seat classroom, and lists of each kind (session: a yes/no, a counter and a mark
 * out of 10; evaluation: a term mark made of two weighted tests, and a letter; others: a comment
 * and two colour codes, single and multiple choice). start() runs the launcher as a user starts
 * the app, past the free-edition notice and the database load.
 */
public final class ClassFixture {

	public final Context context = RuntimeEnvironment.getApplication();
	public int group, classroom;
	public Record alice, bob;
	public ListItem behaviour, participation, oral, term, test1, test2, quiz, comment, mood, skills;

	public ClassFixture() {
		DatabaseHelper.getInstance(context);
		group = StudentGroupDao.insert(new ClassroomStats(0, "6A", 0));
		classroom = (int) ClassroomDao.insert(new Classroom(0, "Room 12", 0, "p,p\np,p", null));
		alice = student("Martin", "Alice", "5/3/2012", true, 1);
		bob = student("Durand", "Bob", "20/11/2011", false, 2);
		behaviour = list("Behaviour", FieldType.TYPE_BOOLEAN, ItemState.SESSION, true, 0, 0, 1, null, false);
		participation = list("Participation", FieldType.TYPE_COUNT, ItemState.SESSION, true, 0, 0, 1, null, false);
		oral = list("Oral", FieldType.TYPE_NUMBER, ItemState.SESSION, true, 0, 10, 1, null, false);
		term = list("Term", FieldType.TYPE_NUMBER, ItemState.EVALUATION, true, 0, 20, 1, null, false);
		test1 = list("Test 1", FieldType.TYPE_NUMBER, ItemState.EVALUATION, false, term.id, 20, 1, null, false);
		test2 = list("Test 2", FieldType.TYPE_NUMBER, ItemState.EVALUATION, false, term.id, 10, 2, null, false);
		quiz = list("Quiz", FieldType.TYPE_LETTER, ItemState.EVALUATION, false, 0, 0, 1, null, false);
		comment = list("Comment", FieldType.TYPE_TEXT, ItemState.OTHERS, false, 0, 0, 1, null, false);
		mood = list("Mood", FieldType.TYPE_EVALUATIONBYCOLORCODE, ItemState.OTHERS, false, 0, 0, 1,
				"#FF0000;#00FF00;#0000FF", true);
		skills = list("Skills", FieldType.TYPE_EVALUATIONBYCOLORCODE, ItemState.OTHERS, false, 0, 0, 1,
				"#FF0000;#00FF00;#0000FF", false);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("studentgroupid", group)
				.putInt("classroomid" + group, classroom).commit();
	}

	private Record student(String lastName, String firstName, String birth, boolean girl, int seat) {
		Record r = new Record(0, lastName, firstName, birth, group, girl);
		r.id = (int) StudentDao.insert(r);
		StudentPlaceDao.insert(new StudentPlace(r.id, classroom, seat, group));
		return r;
	}

	public ListItem list(String name, FieldType type, int state, boolean children, int parent, int max,
			float weight, String colors, boolean single) {
		ListItem item = new ListItem(0, name, type, "", "", children, false, parent, 0, null, day(-40), state,
				max, weight, colors, single);
		item.id = TtListDao.insert(item);
		StudentGroupTtListDao.insert(new GridOffset(item.id, group));
		return item;
	}

	/** The day so many days from today, as the app writes dates. */
	public static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return DateUtils.formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** Checks lists as the list toolbar keeps them, in the group's sgprefs_ file. */
	public void check(ListItem... items) {
		for (ListItem item : items) {
			context.getSharedPreferences("sgprefs_" + group, Context.MODE_PRIVATE).edit()
					.putBoolean(String.valueOf(item.id), true).commit();
		}
	}

	/** A value recorded earlier; session lists take it on their dated sub-list of that day. */
	public void record(ListItem item, Record student, String text, float value, String date) {
		int listId = item.id;
		if (item.state == ItemState.SESSION) {
			ListItem variant = new ListItem(0, item.name, item.type, "", "", false, false, item.id, 0, null, date,
					item.state, item.maxValue, 0, item.colorCodes, item.colorCoded);
			List<ListItem> found = TtListDao.getByParentAndDate(item.id, date);
			listId = found.isEmpty() ? TtListDao.insert(variant) : found.get(0).id;
		}
		TtListEltDao.insert(new Assignment(0, listId, student.id, text, value, date));
	}

	/** Starts the launcher as a user does and runs past the notice and the loads. */
	public DrabeNexActivity start() throws Exception {
		// The loads run at once on the executor; their results still come back through the main
		// looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return FromStart.launch();
	}

	/** Runs the main looper on for so many milliseconds. */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		ShadowLooper.idleMainLooper();
	}

	/** The texts shown under a view, in order. */
	public static List<String> texts(View view) {
		List<String> result = new ArrayList<>();
		collect(view, result);
		return result;
	}

	private static void collect(View view, List<String> result) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			result.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), result);
			}
		}
	}

	/** The item view of a list whose texts hold the given text; the list is laid out first. */
	public static View row(RecyclerView list, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	/** Lays a list out on a tall area, so that its items are bound. */
	public static void layout(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 600, 5000);
	}

	/** The views under a view whose tag of the given key equals the value. */
	public static List<View> tagged(View view, int key, Object value) {
		List<View> result = new ArrayList<>();
		if (value.equals(view.getTag(key))) {
			result.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				result.addAll(tagged(((ViewGroup) view).getChildAt(i), key, value));
			}
		}
		return result;
	}

	/** The view under a view that shows exactly this text. */
	public static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The dialog last shown. */
	public static AlertDialog dialog() {
		idle(0);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types into the field of the dialog on screen and presses its OK button. */
	public static AlertDialog enter(String text) {
		AlertDialog dialog = dialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		return dialog;
	}

	/** The first view of the class under a view. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
