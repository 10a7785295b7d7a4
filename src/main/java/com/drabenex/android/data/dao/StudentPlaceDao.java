/*
 * Reads and writes StudentPlace rows, each tying a student, a classroom and a student group to a
 * placeid. find, exists and updatePlace pick a row by the student, classroom and group ids
 * together. The delete methods clear rows by classroom, by student, or by classroom limited to one
 * class's students. insert and replace both build their values through toContentValues, so they
 * store the same four columns.
 */
package com.drabenex.android.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.StudentPlace;

public final class StudentPlaceDao {
    public static final String[] columns = new String[] {
            "studentid",
            "classroomid",
            "placeid"};

    public static int deleteByClassroomAndClass(int classId, int classroomId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();

        // Only rows in the given classroom whose student belongs to the given class are removed;
        // the subquery turns the class into student ids through the Student table. Returns the
        // number of rows deleted.
        return db.delete("StudentPlace", "classroomid=? and studentid in (select _id from Student where classid= ?)",
                new String[] { String.valueOf(classroomId), String.valueOf(classId)});
    }

    public static int deleteByStudentId(long studentId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();

        return db.delete("StudentPlace", "studentid = ?",
                new String[] { String.valueOf(studentId)});
    }

    public static long insert(StudentPlace place) {
        ContentValues values = toContentValues(place);
        SQLiteDatabase db = DatabaseHelper.getDatabase();

        // Returns the new rowid, or -1 if SQLite rejects the insert.
        return db.insert("StudentPlace", null, values);
    }

    public static StudentPlace find(int studentId, int groupId, int classroomId) {
        StudentPlace place = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();

            cursor = db.rawQuery("select studentid,classroomid,placeid,studentgroupid " +
                            "from StudentPlace where studentid= ? and studentgroupid=? and classroomid=?",
                    new String[]{String.valueOf(studentId), String.valueOf(groupId), String.valueOf(classroomId)});

            // Only the first matching row is used, and with no match the method returns null.
            // Constructor arguments follow the select order: studentid, classroomid, placeid,
            // studentgroupid.
            if (cursor.moveToNext())
                place = new StudentPlace(cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(3)
                );
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return place;
    }

    public static int updatePlace(StudentPlace place) {
        ContentValues values = new ContentValues();
        values.put("placeid", place.seatId);
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Only placeid changes; the three ids select the row. The return value is the number of
        // rows matched, 0 when no place exists yet for that student, classroom and group.
        return db.update("StudentPlace", values, "studentid = ? and classroomid=? and studentgroupid=?",
                new String[] { String.valueOf(place.studentId), String.valueOf(place.classroomId),
                        String.valueOf(place.studentGroupId)});
    }

    /**
     * Every place in the classroom is deleted.
     */
    public static void deleteByClassroomId(long classroomId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.delete("StudentPlace", "classroomid = ?", new String[] { String.valueOf(classroomId)});
    }

    public static boolean exists(int studentId, int classroomId, int studentGroupId) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = db.rawQuery(
                    "select studentid,classroomid,placeid,studentgroupid from StudentPlace where studentid= ? and classroomid=? and " +
                            "studentgroupid=?",
                    new String[] { String.valueOf(studentId), String.valueOf(classroomId), String.valueOf(studentGroupId)});

            // Returns true as soon as one row matches all three ids; the finally block closes the
            // cursor either way.
            return cursor.moveToNext();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static void replace(StudentPlace place) {
        ContentValues values = toContentValues(place);
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // SQLite REPLACE removes any existing row whose values clash with a unique or primary key
        // constraint, then inserts this one.
        db.replace("StudentPlace", null, values);
    }

    private static ContentValues toContentValues(StudentPlace place) {
        ContentValues values = new ContentValues();
        values.put("studentid", place.studentId);
        values.put("classroomid", place.classroomId);
        // The model's seatId is stored in the placeid column.
        values.put("placeid", place.seatId);
        values.put("studentgroupid", place.studentGroupId);
        return values;
    }
}
