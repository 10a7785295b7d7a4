/*
 * Checks that DatabaseHelper leaves a version 15 schema whether it creates the database or
 * upgrades an older file. The upgrade tests write an old-version file with the framework's SQLite
 * API at the helper's default path and close it. Only then do they call
 * DatabaseHelper.getInstance, so the helper opens that file and upgrades it instead of creating a
 * new one. Every test runs between two calls to TestDatabase.reset.
 */
package com.drabenex.android.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.model.ListItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Having both annotations on one method resets before and after each test, whatever the
	 * previous test left behind.
	 */
	@Before
	@After
	public void reset() throws Exception {
		TestDatabase.reset();
	}

	@Test
	public void newDatabaseHasTheTablesAndColumnsTheDaosRead() {
		// The helper's open connection, reached through the field of the instance that getInstance
		// returns.
		SQLiteDatabase db = DatabaseHelper.getInstance(context).database;
		String[][] tables = {
				{"studentgroup", "_id", "name", "parentid"},
				{"Student", "_id", "lastname", "firstname", "birthdate", "classid", "gender"},
				{"classroom", "_id", "name", "organization_id", "customorganization", "icon"},
				{"StudentPlace", "studentid", "classroomid", "placeid", "studentgroupid"},
				{"studentgroupclassroom", "studentgroupid", "classroomid"},
				{"ttlist", "_id", "name", "type", "description", "color", "havechildren", "archived", "parentid",
						"iconid", "customicon", "date", "category", "maxvalue", "coef", "coloredcircles", "coloredcirclesdisp"},
				{"ttlistelt", "_id", "idTTList", "idStudent", "txtvalue", "nbvalue", "date"},
				{"studentgroupttlist", "studentgroupid", "ttlistid"},
				{"Photo", "_id", "image"},
				{"StudentGroupStudentLink", "studentgroupid", "studentid"},
				{"classroomorganization", "_id", "orga", "icon"}};
		// Null columns select every column. The assertion asks only that the listed columns are a
		// subset, so extra columns pass and a missing one fails with the table name. A missing
		// table makes query throw.
		for (String[] table : tables) {
			Cursor c = db.query(table[0], null, null, null, null, null, null);
			assertTrue(table[0], Arrays.asList(c.getColumnNames())
					.containsAll(Arrays.asList(table).subList(1, table.length)));
			c.close();
		}
		// 15 is the version every test expects the helper to reach.
		assertEquals(15, db.getVersion());
	}

	@Test
	public void upgradeFromVersion13GivesEachListItsCategory() {
		// The same name the helper uses, so the file built here is the one getInstance opens.
		File file = context.getDatabasePath(DatabaseHelper.defaultDatabaseName());
		// openOrCreateDatabase needs the databases folder to exist, and a fresh app may not have
		// it yet.
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// This ttlist still has autochildcreate and has no category or customicon columns, which a
		// new database's ttlist has.
		old.execSQL("CREATE TABLE ttlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER,"
				+ " description TEXT, color INTEGER, havechildren BOOLEAN, archived BOOLEAN, parentid INTEGER,"
				+ " iconid INTEGER, date TEXT, autochildcreate BOOLEAN, maxvalue INTEGER, coef FLOAT,"
				+ " coloredcircles TEXT, coloredcirclesdisp BOOLEAN)");
		old.execSQL("CREATE TABLE Photo (_id INTEGER PRIMARY KEY AUTOINCREMENT, image BLOB)");
		// The placeholders are, in order, _id, name, type, parentid and autochildcreate.
		String insert = "INSERT INTO ttlist (_id, name, type, havechildren, archived, parentid, iconid, date,"
				+ " autochildcreate, maxvalue, coef) VALUES (?, ?, ?, 0, 0, ?, 0, '05/03/2021', ?, 20, 1)";
		old.execSQL(insert, new Object[] {1, "Behaviour", 0, 0, 1}); // creates a child per session
		old.execSQL(insert, new Object[] {2, "Behaviour 05/03", 0, 1, 0}); // such a child
		old.execSQL(insert, new Object[] {3, "Test", 2, 0, 0}); // a mark
		old.execSQL(insert, new Object[] {4, "Homework", 4, 0, 0}); // a counter
		// The stored version is what makes the helper treat the file as an old schema and upgrade
		// from 13.
		old.setVersion(13);
		old.close();

		// The upgrade runs here, when the helper first opens the file.
		DatabaseHelper.getInstance(context);

		// Row 1 has autochildcreate 1, and row 2 is its child through parentid 1, although its own
		// flag is 0. Both are expected as sessions. Type 2 maps to an evaluation and type 4 to
		// others.
		assertEquals(ListItem.ItemState.SESSION, TtListDao.getById(1).state);
		assertEquals(ListItem.ItemState.SESSION, TtListDao.getById(2).state);
		assertEquals(ListItem.ItemState.EVALUATION, TtListDao.getById(3).state);
		ListItem counter = TtListDao.getById(4);
		assertEquals(ListItem.ItemState.OTHERS, counter.state);
		// The other fields must survive the upgrade. No custom icon was ever stored, so iconData
		// is null.
		assertEquals("Homework", counter.name);
		assertEquals(ListItem.FieldType.TYPE_COUNT, counter.type);
		assertEquals("05/03/2021", counter.date);
		assertNull(counter.iconData);
		assertEquals(15, DatabaseHelper.getDatabase().getVersion());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images as a device does
	public void upgradeFromVersion14KeepsPhotosThatDoNotDecode() {
		File file = context.getDatabasePath(DatabaseHelper.defaultDatabaseName());
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE Photo (_id INTEGER PRIMARY KEY AUTOINCREMENT, image BLOB)");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40 by 40 bitmap compressed to PNG gives bytes that decode as an image.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] notAnImage = {1, 2, 3};
		// Three photos: a null image, a decodable PNG and bytes that no decoder accepts.
		old.execSQL("INSERT INTO Photo (_id, image) VALUES (1, NULL)");
		old.execSQL("INSERT INTO Photo (_id, image) VALUES (2, ?)", new Object[] {png.toByteArray()});
		old.execSQL("INSERT INTO Photo (_id, image) VALUES (3, ?)", new Object[] {notAnImage});
		old.setVersion(14);
		old.close();

		SQLiteDatabase db = DatabaseHelper.getInstance(context).database;

		assertEquals(15, db.getVersion());
		Cursor c = db.rawQuery("SELECT image FROM Photo ORDER BY _id", null);
		c.moveToNext();
		assertTrue(c.isNull(0));
		c.moveToNext();
		// PNG data starts with 0x89 and JPEG data with 0xFF, so a first byte of 0xFF shows that
		// the photo was re-encoded.
		assertEquals((byte) 0xFF, c.getBlob(0)[0]); // now a JPEG
		c.moveToNext();
		// The bytes that do not decode stay in the table unchanged rather than being dropped or
		// emptied.
		assertArrayEquals(notAnImage, c.getBlob(0));
		c.close();
	}

	@Test
	public void closedDatabaseOpensAgainOnNextUse() {
		// After close, both getDatabase and the next getInstance must hand out an open database
		// again.
		DatabaseHelper.getInstance(context).close();
		assertEquals(15, DatabaseHelper.getDatabase().getVersion());
		DatabaseHelper.getInstance(context).close();
		assertTrue(DatabaseHelper.getInstance(context).database.isOpen());
	}
}
