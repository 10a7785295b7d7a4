/*
 * Maintains the studentgroupttlist link table, which ties ttlist rows to student groups. Rows are
 * added from a GridOffset, read back as GridOffsets, tested for existence and deleted by either
 * key. In both insert and getByTtListId the GridOffset row carries the ttlist id and the column
 * carries the student group id, so offsets read back can be passed straight to insert.
 */
package com.drabenex.android.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.GridOffset;

import java.util.ArrayList;

public final class StudentGroupTtListDao {
    public static final String[] columns = new String[] {"studentgroupid", "ttlistid"};

    public static int deleteByStudentGroupId(long studentGroupId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        return db.delete("studentgroupttlist", "studentgroupid=?",
                new String[] { String.valueOf(studentGroupId)});
    }

    public static void insert(GridOffset gridOffset) {
        int startRow = gridOffset.row;
        int startCol = gridOffset.column;
        // The copy holds the same row and column as the argument, so ttlistid is stored from
        // gridOffset.row and studentgroupid from gridOffset.column.
        GridOffset normalized = new GridOffset(startRow, startCol);
        ContentValues values = new ContentValues();
        values.put("ttlistid", normalized.row);
        values.put("studentgroupid", normalized.column);
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.insert("studentgroupttlist", null, values);
    }

    public static boolean exists(int assignmentId, int groupId) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            // A link row with studentgroupid 0 also matches, so a ttlist linked to group 0 counts
            // as linked to every groupId; one matching row is enough for true.
            cursor = db.rawQuery(
                    "select ttlistid,studentgroupid from studentgroupttlist where ttlistid=? and (studentgroupid=? or studentgroupid=0)",
                    new String[]{ String.valueOf(assignmentId), String.valueOf(groupId)});

            return cursor.moveToNext();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static int deleteByTtListId(long assignmentId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        return db.delete("studentgroupttlist", "ttlistid=?",
                new String[] { String.valueOf(assignmentId)});
    }

    public static ArrayList<GridOffset> getByTtListId(long assignmentId) {
        ArrayList<GridOffset> platforms = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Cursor cursor = db.rawQuery(
                "select ttlistid,studentgroupid from studentgroupttlist where ttlistid=?",
                new String[] { String.valueOf(assignmentId)});

        while (cursor.moveToNext()) {
            // Column 0 is ttlistid and column 1 is studentgroupid, the same row/column mapping
            // that insert uses.
            platforms.add(new GridOffset(cursor.getInt(0), cursor.getInt(1)));
        }
        cursor.close();
        return platforms;
    }
}
