/*
 * Static helpers that read and write the classroom table on the shared database from
 * DatabaseHelper.getDatabase(). Every query selects _id, name, organization_id, customorganization
 * and icon in that order, and fromCursor reads them by position. Writes go through toValues, which
 * omits _id: insert lets the database assign the id, and update uses classroom.id in its where
 * clause. getById and getAll both build Classroom objects through fromCursor.
 */
package com.drabenex.android.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.Classroom;

import java.util.ArrayList;

public final class ClassroomDao {
    public static final String[] COLUMNS = new String[]{"_id", "name", "organization_id"};

    /**
     * Returns the number of rows removed, so 0 means no classroom had this id.
     */
    public static int deleteById(int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        return db.delete("classroom", "_id = ?", new String[]{String.valueOf(id)});
    }

    public static long insert(Classroom classroom) {
        ContentValues values = toValues(classroom);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return DatabaseHelper.getDatabase().insert("classroom", null, values);
    }


    /**
     * The cursor is returned open; the caller must close it, as getAll does.
     */
    public static Cursor getAllRaw() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String selectSql = "select _id,name,organization_id,customorganization,icon from classroom";
        return db.rawQuery(selectSql, new String[]{});
    }

    public static Classroom getById(long classRoomId) {
        Cursor cursorClassroom = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            String selectSql = "select _id,name,organization_id,customorganization,icon from classroom where _id= ? ";
            cursorClassroom = db.rawQuery(selectSql, new String[]{String.valueOf(classRoomId)});
            // Only the first matching row is read; with no match the method falls through and
            // returns null. The finally block closes the cursor on the return path too.
            if (cursorClassroom.moveToNext()) {
                return fromCursor(cursorClassroom);
            }
        } finally {
            if (cursorClassroom != null) {
                cursorClassroom.close();
            }
        }
        return null;
    }

    public static Classroom fromCursor(Cursor cursor) {
        // Indexes 0 to 4 follow the select order; index 4 is the icon blob.
        return new Classroom(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getBlob(4));
    }

    public static int update(Classroom classroom) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        ContentValues values = toValues(classroom);
        // Returns the count of updated rows, which is 0 when no row has classroom.id.
        return db.update("classroom", values, "_id = ?", new String[]{String.valueOf(classroom.id)});
    }

    public static ArrayList<Classroom> getAll() {
        ArrayList<Classroom> gardens = new ArrayList<>();
        Cursor cursor = getAllRaw();
        // Rows come in whatever order the database yields, since getAllRaw has no order by.
        while (cursor.moveToNext()) {
            gardens.add(ClassroomDao.fromCursor(cursor));
        }
        cursor.close();
        return gardens;
    }

    private static ContentValues toValues(Classroom classroom) {
        ContentValues values = new ContentValues();
        values.put("name", classroom.name);
        values.put("organization_id", classroom.organizationId);
        values.put("customorganization", classroom.customOrganization);
        values.put("icon", classroom.mapData);
        return values;
    }
}
