/*
 * Reads and writes the preference values behind the classroom screens: the selected classroom per
 * class, the seating map display settings, the current display index, the list toolbar flag and
 * per-group sets of list items. Most values live in the default SharedPreferences.
 * loadCheckedItems instead uses a private file per student group and prunes it against the
 * database as it reads. loadSettings also runs a one-time first-start step that can fill an empty
 * database with default data.
 */
package com.drabenex.android.classroomui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.data.dao.StudentGroupTtListDao;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.lesson.DisplaySettings;
import com.drabenex.android.model.Classroom;
import com.drabenex.android.model.ListItem;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ClassroomPrefs
{
	/**
	 * Numeric settings are stored as strings, so the default is turned into a string and the
	 * result parsed back. Example: with the key absent and a default of 5 this gives "5", then 5.
	 * A stored value that is not a decimal integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private static int readIntPref(SharedPreferences shPref, String name, int defaultValue) {
		return Integer.parseInt(shPref.getString(name, String.valueOf(defaultValue)));
	}

	public static Classroom getClassroom(Context context, int classId) {
		long selectedClassroomId;	
		Classroom c = null;
		// The id is stored as an int under "classroomid" plus the class id, for example
		// "classroomid3", and reads as 0 when absent; the method returns whatever
		// ClassroomDao.getById gives for it, which may be null.
		selectedClassroomId = PreferenceManager.getDefaultSharedPreferences(context).getInt("classroomid" + classId, 0);
		c = ClassroomDao.getById(selectedClassroomId);
		if (null == c)
			c = null;
		return c;
	}

	public static DisplaySettings loadSettings(Activity activity) {
		// With readAgain false, the defaults from pref_pres are written only if they were never
		// applied before, so values the user changed are kept. The resource defaults passed below
		// still cover any key that is absent.
		PreferenceManager.setDefaultValues(activity, R.xml.pref_pres, false);
		DisplaySettings settings = new DisplaySettings();
		SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(activity);
		settings.colCount = readIntPref(shPref, "classroom_col_nb", activity.getResources().getInteger(R.integer.default_classroom_col_nb));
		settings.colMax = readIntPref(shPref, "classroom_col_max", activity.getResources().getInteger(R.integer.default_classroom_col_max));
		settings.colMin = readIntPref(shPref, "classroom_col_min", activity.getResources().getInteger(R.integer.default_classroom_col_min));
		settings.rowCount = readIntPref(shPref, "classroom_row_nb", activity.getResources().getInteger(R.integer.default_classroom_row_nb));
		settings.rowMax = readIntPref(shPref, "classroom_row_max", activity.getResources().getInteger(R.integer.default_classroom_row_max));
		settings.rowMin = readIntPref(shPref, "classroom_row_min", activity.getResources().getInteger(R.integer.default_classroom_row_min));
		settings.tableHorizontalSpace = readIntPref(shPref, "classroommap_table_horizontalspace", activity.getResources().getInteger(R.integer.default_classroommap_table_horizontalspace));
		settings.tableVerticalSpace = readIntPref(shPref, "classroommap_table_verticalspace", activity.getResources().getInteger(R.integer.default_classroommap_table_verticalspace));
		settings.tableRoadWidth= readIntPref(shPref, "classroommap_table_roadwith", activity.getResources().getInteger(R.integer.default_classroommap_table_roadwith));
		settings.showAge = shPref.getBoolean("pref_student_age", activity.getResources().getBoolean(R.bool.default_pref_student_age));
		settings.showFirstName = shPref.getBoolean("pref_student_firstname", activity.getResources().getBoolean(R.bool.default_pref_student_firstname));
		settings.showLastName = shPref.getBoolean("pref_student_lastname", activity.getResources().getBoolean(R.bool.default_pref_student_lastname));
		settings.showGender = shPref.getBoolean("pref_student_gender", activity.getResources().getBoolean(R.bool.default_pref_student_gender));
		settings.showPicture = shPref.getBoolean("pref_student_picture", activity.getResources().getBoolean(R.bool.default_pref_student_picture));
		// A missing key (read as -1) marks the first start: an empty database then gets the
		// default lists and seat layouts, and the schema version is written so that this runs
		// only once.
		int version = shPref.getInt("version_code", -1);
		if (-1 == version) {
			// The returned instance is not kept; the call comes before TtListDao and getDatabase
			// are used below.
			DatabaseHelper.getInstance(activity);
			if (TtListDao.getAll().size() == 0) {
				DatabaseHelper.insertDefaultData(activity, DatabaseHelper.getDatabase());
			}
			// apply updates the in-memory value at once and writes to disk in the background, so
			// the next call already sees a version and skips this block.
			shPref.edit().putInt("version_code", DatabaseHelper.getDatabase().getVersion()).apply();
		}			
		return settings;
	}	

	public static boolean isListToolbarVisible(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isTTListToolbarDisp", false);
	}

	public static int getCurrentDisplay(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("currentDisplay", 0);
	}
	
	public static void setCurrentDisplay(Context context, int value) {
		// apply makes the new value visible to getCurrentDisplay immediately; the disk write
		// happens later.
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putInt("currentDisplay", value);
		edit.apply();
	}

	/**
	 * Reads the per-group preference file whose keys are list item ids; keys whose item is
	 * gone or no longer linked to this student group are removed from the file.
	 */
	public static SparseArray<ListItem> loadCheckedItems(Context context, int studentGroupId) {
		SparseArray<ListItem> result = new SparseArray<ListItem>();
		final SharedPreferences preferences = context.getSharedPreferences("sgprefs_" + String.valueOf(studentGroupId), Activity.MODE_PRIVATE);
		final Map<String, ?> prefMap = preferences.getAll();
		// Removals are collected here and written through one editor after the loop, rather than
		// changing the file while its keys are being walked.
		List<String> delList = new ArrayList<String>();
		for (String key : prefMap.keySet()) {
			// Every key in this file must be a decimal item id, or parseInt throws. Stored values
			// are never read; only the presence of a key counts.
			final int itemId = Integer.parseInt(key);
			final ListItem listItem = TtListDao.getById(itemId);
			if (listItem == null || !StudentGroupTtListDao.exists(itemId, studentGroupId)) {
				delList.add(key);
			} else {
				// Variants are stored under the id of their parent, this item, as TtSelectionState does, and
				// are dropped if no variant is found.
				if (listItem.state == ListItem.ItemState.SESSION) {
					ListItem l = TtListHelper.findOrCreateVariant(listItem, false);
					if (l != null) {
						result.put(l.parentId, l);
					}
				} else {
					result.put(listItem.id, listItem);
				}		
			}
		}
		// Example: with keys "12" and "40", where item 40 is no longer linked to the group, the
		// result holds 12 and "40" is removed from the file. With nothing to remove, the empty
		// edit is still applied.
		final SharedPreferences.Editor edit = preferences.edit();
		for (String key : delList) {
			edit.remove(key);
		}
		edit.apply();
		return result;
	}
}
