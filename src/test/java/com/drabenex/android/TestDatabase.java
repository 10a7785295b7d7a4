package com.drabenex.android;

import java.lang.reflect.Field;

import com.drabenex.android.database.DatabaseHelper;

/**
 * DatabaseHelper keeps one helper for the process, while Robolectric gives each test a new
 * application and a new files folder: reset() drops the helper, so each test opens its own
 * new database.
 */
public final class TestDatabase {

	private TestDatabase() {
	}

	public static void reset() throws Exception {
		Field field = DatabaseHelper.class.getDeclaredField("instance");
		field.setAccessible(true);
		DatabaseHelper helper = (DatabaseHelper) field.get(null);
		if (helper != null) {
			helper.close();
		}
		field.set(null, null);
	}
}
