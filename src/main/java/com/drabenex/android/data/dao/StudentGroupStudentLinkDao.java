/*
 * Manages StudentGroupStudentLink rows that record which student belongs to which group.
 * GridPosition carries the pair, with row holding the studentgroupid and column holding the
 * studentid. Links are added one at a time and removed either singly or for a whole group.
 */
package com.drabenex.android.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.GridPosition;

public final class StudentGroupStudentLinkDao {
    public static final String[] COLUMNS = new String[]{"studentgroupid", "studentid"};

    /**
     * Removes every membership of the group whose id is passed.
     */
    public static void deleteByGroup(int studentGroupId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.delete("StudentGroupStudentLink", "studentgroupid = ?", new String[]{String.valueOf(studentGroupId)});
    }

    /**
     * Removes the membership for exactly this group and student pair; other groups of the student
     * stay.
     */
    public static void deleteLink(int studentGroupId, int studentId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.delete("StudentGroupStudentLink", "studentgroupid=? and studentid = ?", new String[]{String.valueOf(studentGroupId), String.valueOf(studentId)});
    }

    public static void insert(GridPosition gridPosition) {
        ContentValues values = new ContentValues();
        // row is written as studentgroupid and column as studentid, the same order getLink reads
        // them back.
        values.put(COLUMNS[0], gridPosition.row);
        values.put(COLUMNS[1], gridPosition.column);
        // No duplicate check is made, so the same pair can be inserted again.
        DatabaseHelper.getDatabase().insert("StudentGroupStudentLink", null, values);
    }

    /**
     * Returns null when no link matches.
     */
    public static GridPosition getLink(int studentGroupId, int studentId) {
        Cursor cStudentGroupStudentLink = null;
        GridPosition gridPosition = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            String selectSql = "select studentgroupid,studentid from StudentGroupStudentLink where studentgroupid= ? and studentid=?";
            cStudentGroupStudentLink = db.rawQuery(selectSql, new String[]{String.valueOf(studentGroupId), String.valueOf(studentId)});
            // Only the first matching row is used, so duplicate pairs yield a single GridPosition.
            if (cStudentGroupStudentLink.moveToNext()) {
                gridPosition = new GridPosition(cStudentGroupStudentLink.getInt(0), cStudentGroupStudentLink.getInt(1));
            }
        } finally {
            if (cStudentGroupStudentLink != null) {
                cStudentGroupStudentLink.close();
            }
        }
        return gridPosition;
    }
}
