package com.drabenex.android.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.data.dao.PhotoDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupClassroomDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.Classroom;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.Record;
import com.drabenex.android.model.StudentPlace;
import com.drabenex.android.model.Thumbnail;
import com.drabenex.android.tools.ImageTools;
import com.teachertoolfree.android.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test data and the start for the main screen's dialogs: a fresh database, optionally with two
 * student groups, each with its own classroom (remembered as the one chosen for it) and seated
 * students with photos; then the launcher started as a new user starts it, run past the
 * free-edition notice and the database load.
 */
final class SchoolData {

	int groupA;
	int groupB;
	int room1;
	int room2;

	/** A fresh, empty database. */
	static void empty() throws Exception {
		TestDatabase.reset();
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A fresh database holding Class A in Room 1 and Class B in Room 2, with their students. */
	static SchoolData create() throws Exception {
		empty();
		SchoolData data = new SchoolData();
		data.groupA = StudentGroupDao.insert(new ClassroomStats(0, "Class A", 0));
		data.groupB = StudentGroupDao.insert(new ClassroomStats(0, "Class B", 0));
		data.room1 = (int) ClassroomDao.insert(new Classroom(0, "Room 1", 1, null, null));
		data.room2 = (int) ClassroomDao.insert(new Classroom(0, "Room 2", 2, null, null));
		StudentGroupClassroomDao.insert(data.room1, data.groupA);
		StudentGroupClassroomDao.insert(data.room2, data.groupB);
		student(data.groupA, data.room1, 1, "Martin", "Anna", Color.RED);
		student(data.groupA, data.room1, 2, "Bernard", "Paul", Color.BLUE);
		student(data.groupB, data.room2, 1, "Durand", "Lea", Color.GREEN);
		student(data.groupB, data.room2, 3, "Petit", "Hugo", Color.YELLOW);
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt("classroomid" + data.groupA, data.room1)
				.putInt("classroomid" + data.groupB, data.room2)
				.putInt("studentgroupid", data.groupA).commit();
		return data;
	}

	private static void student(int group, int room, int seat, String last, String first, int color) {
		int id = (int) StudentDao.insert(new Record(0, last, first, "01/09/2012", group, false));
		StudentPlaceDao.insert(new StudentPlace(id, room, seat, group));
		Bitmap photo = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		PhotoDao.insert(new Thumbnail(id, ImageTools.toJpegBytes(photo)));
	}

	/** Starts the launcher past the notice and the load, and lets the app's background work finish. */
	static DrabeNexActivity start() throws Exception {
		DrabeNexActivity activity = FromStart.launch();
		idle();
		return activity;
	}

	/** Lets the app's background work (its AsyncTasks and threads) finish. */
	static void idle() throws Exception {
		idleUntil(() -> false, 20);
	}

	/** Runs the main looper in 10 ms steps until done holds, at most the given number of steps. */
	static void idleUntil(BooleanSupplier done, int steps) throws Exception {
		for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}

	/** Chooses a menu item of the main screen; the dialog it opens is returned, if any. */
	static View menu(DrabeNexActivity activity, int itemId) throws Exception {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
		return dialog(activity);
	}

	/** The window of the dialog fragment on show, or null. */
	static View dialog(DrabeNexActivity activity) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing()
				? null : fragment.getDialog().getWindow().getDecorView();
	}

	/** The texts (and seat photos) shown under view, in order, each in brackets. */
	static String shown(View view) {
		StringBuilder texts = new StringBuilder();
		shown(view, texts);
		return texts.toString();
	}

	private static void shown(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append('[').append(((TextView) view).getText()).append(']');
		} else if (view instanceof ImageView && view.getId() == R.id.ivPicture) {
			texts.append("[photo]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
