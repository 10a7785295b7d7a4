/*
 * Data access for ttlistelt rows, each holding one student's text and numeric value for one ttlist
 * item, mapped to Assignment objects. Reads select six columns in a fixed order and convert each
 * row with fromCursor, which TtListEltSummary also calls on its own query. The two SparseArray
 * reads key each element by its ttlist id, so a caller can look up a student's entry for an item
 * directly.
 */
package com.drabenex.android.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.Assignment;

import java.util.ArrayList;

public final class TtListEltDao {
    public static final String[] columns = new String[] {
            "_id",
            "idTTList",
            "idStudent",
            "txtvalue",
            "nbvalue",
            "date"};

    public static int deleteById(int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Deletes one element by its own _id and returns the number of rows removed.
        return db.delete("ttlistelt", "_id = ?",
                new String[] { String.valueOf(id) });
    }

    public static long insert(Assignment element) {
        ContentValues values = toContentValues(element);
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Returns the new rowid, or -1 on failure; _id is not in the values, so SQLite assigns it.
        return db.insert("ttlistelt", null, values);
    }

    public static Assignment fromCursor(Cursor cursor) {
        // Callers must select _id, ttlist id, student id, text, numeric value and date in that
        // order. The numeric value is read as a float.
        return new Assignment(cursor.getInt(0), cursor.getInt(1),
                cursor.getInt(2), cursor.getString(3), cursor.getFloat(4), cursor.getString(5));
    }

    public static ArrayList<Assignment> getByTtListAndStudent(int assignmentId, int studentId) {
        Cursor cursor = null;

        try {
            ArrayList<Assignment> elements = new ArrayList<>();
            SQLiteDatabase db = DatabaseHelper.getDatabase();

            // Returns every element for one student on one ttlist item, which may be several rows,
            // or an empty list when there are none.
            cursor = db.rawQuery("select _id,idTTList,idStudent,txtvalue,nbvalue,date from ttlistelt " +
                            "where idTTList= ? and idStudent=?",
                    new String[] { String.valueOf(assignmentId),
                            String.valueOf(studentId) } );

            while (cursor.moveToNext()) {
                Assignment element = fromCursor(cursor);
                elements.add(element);
            }
            cursor.close();
            return elements;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static int deleteByStudentId(int studentId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();

        return db.delete("ttlistelt", "idStudent = ?",
                new String[] { String.valueOf(studentId) });
    }

    public static int update(Assignment element) {
        ContentValues values = toContentValues(element);
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Rewrites the ttlist id, student id, text, value and date of the row with element.id.
        return db.update("ttlistelt", values, "_id = ?",
                new String[] { String.valueOf(element.id) });
    }

    public static SparseArray<Assignment> getByStudentAndParent(int assignmentId, int studentId) {
        Cursor cursor = null;
        try {
            SparseArray<Assignment> elements = new SparseArray<>();
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            // Collects the student's elements on every direct child of the given ttlist item.
            // SparseArray keeps one element per key, and append falls back to put for keys that
            // are not increasing. So if a child has several elements for this student, the last
            // row read replaces the earlier ones.
            cursor = db.rawQuery("select _id,idTTList,idStudent,txtvalue,nbvalue,date from ttlistelt where idStudent=? " +
                            "and idTTList in (select _id from ttlist where parentid=?)",
                    new String[] { String.valueOf(studentId),
                            String.valueOf(assignmentId) } );

            while (cursor.moveToNext()) {
                Assignment element = fromCursor(cursor);
                elements.append(element.ttListId, element);
            }
            cursor.close();
            return elements;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static int deleteByTtListId(int assignmentId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Clears every element of one ttlist item, for all students.
        return db.delete("ttlistelt", "idTTList = ?",
                new String[] { String.valueOf(assignmentId) });
    }

    private static ContentValues toContentValues(Assignment element) {
        ContentValues values = new ContentValues();
        values.put("idTTList", element.ttListId);
        values.put("idStudent", element.studentId);
        values.put("txtvalue", element.text);
        values.put("nbvalue", element.value);
        values.put("date", element.date);
        return values;
    }

    public static SparseArray<Assignment> getByStudent(int studentId) {
        Cursor cursor = null;

        try {
            SparseArray<Assignment> elements = new SparseArray<>();
            SQLiteDatabase db = DatabaseHelper.getDatabase();

            // Every element of the student across all items, keyed by ttlist id; a later row with
            // the same ttlist id replaces an earlier one.
            cursor = db.rawQuery("select _id,idTTList,idStudent,txtvalue,nbvalue,date from ttlistelt where idStudent=?",
                    new String[] { String.valueOf(studentId) } );

            while (cursor.moveToNext()) {
                Assignment element = fromCursor(cursor);
                elements.put(element.ttListId, element);
            }
            cursor.close();
            return elements;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
