package com.drabenex.android;

import com.drabenex.android.database.DatabaseHelper;

import java.lang.reflect.Field;

/** Drops DatabaseHelper's singleton (closing its connection) so that each test opens its own file. */
public final class TestDatabase {

	public static void reset() throws Exception {
		Field field = DatabaseHelper.class.getDeclaredField("instance");
		field.setAccessible(true);
		DatabaseHelper old = (DatabaseHelper) field.get(null);
		if (old != null) {
			old.close();
		}
		field.set(null, null);
	}

	private TestDatabase() {
	}
}
