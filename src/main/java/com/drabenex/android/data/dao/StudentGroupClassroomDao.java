/*
 * Manages the studentgroupclassroom link table, whose rows pair a classroomid with a
 * studentgroupid and have no key of their own. GridCell carries the pair, with row holding the
 * classroom id and column holding the group id. Rows are added one at a time and removed by group,
 * by classroom, or by the classroomid -1 marker.
 */
package com.drabenex.android.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.GridCell;

import java.util.ArrayList;

public final class StudentGroupClassroomDao {
    public static final String[] COLUMNS = new String[]{"classroomid", "studentgroupid"};

    /**
     * Removes only this group's rows whose classroomid is -1; its other classroom links stay.
     */
    public static int deleteUnassigned(long studentGroupId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        return db.delete("studentgroupclassroom", "classroomid=? and studentgroupid=?", new String[]{"-1", String.valueOf(studentGroupId)});
    }

    /**
     * classroomid is aliased as _id for cursor consumers. The inner joins drop links whose
     * classroom or group row is missing. The caller must close the returned cursor.
     */
    public static Cursor getAllWithNames() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String selectSql = "select sgcr.classroomid as _id,sgcr.studentgroupid,"
                + "tsg.name as studentgroupname,tcr.name as classroomname from studentgroupclassroom sgcr "
                + "inner join classroom tcr on (sgcr.classroomid=tcr._id) "
                + " inner join studentgroup tsg on (sgcr.studentgroupid=tsg._id) ";
        return db.rawQuery(selectSql, new String[]{});
    }

    public static void insert(int classroomId, int studentGroupId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        GridCell gridCell = new GridCell(classroomId, studentGroupId);
        ContentValues values = new ContentValues();
        // COLUMNS[0] is classroomid and COLUMNS[1] is studentgroupid, matching row and column as
        // set by the constructor above.
        values.put(COLUMNS[0], gridCell.row);
        values.put(COLUMNS[1], gridCell.column);
        // Nothing stops the same pair from being inserted twice here.
        db.insert("studentgroupclassroom", null, values);
    }

    public static int deleteByGroup(long studentGroupId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        return db.delete("studentgroupclassroom", "studentgroupid=?", new String[]{String.valueOf(studentGroupId)});
    }

    /**
     * Removes every group link of the classroom.
     */
    public static int deleteByClassroom(long classroomId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        return db.delete("studentgroupclassroom", "classroomid=?", new String[]{String.valueOf(classroomId)});
    }

    /**
     * Each GridCell again holds classroomid as row and studentgroupid as column.
     */
    public static ArrayList<GridCell> getByGroup(long studentGroupId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String selectSql = "select classroomid,studentgroupid from studentgroupclassroom where studentgroupid=?";
        Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(studentGroupId)});
        ArrayList<GridCell> gridCells = new ArrayList<GridCell>();
        while (cursor.moveToNext()) {
            gridCells.add(new GridCell(cursor.getInt(0), cursor.getInt(1)));
        }
        cursor.close();
        return gridCells;
    }
}
