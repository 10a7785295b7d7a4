/*
 * Reads and writes studentgroup rows (_id, name, parentid) as ClassroomStats objects, with
 * fromCursor reading those columns by position. A parentid of 0 marks a root group. getTree
 * flattens roots and their direct children into one list, and getByClassroom follows the
 * studentgroupclassroom links. toValues writes name and parentid only, so inserts get a key from
 * the database.
 */
package com.drabenex.android.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.ClassroomStats;

import java.util.ArrayList;
import java.util.List;

public final class StudentGroupDao {
    public static final String[] COLUMNS = new String[]{"_id", "name", "parentid"};

    public static int deleteById(long id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        return db.delete("studentgroup", "_id = ?", new String[]{String.valueOf(id)});
    }

    public static int insert(ClassroomStats classRoomGroup) {
        ContentValues values = toValues(classRoomGroup);
        // The long row id is narrowed to int; a failed insert gives -1.
        return (int) DatabaseHelper.getDatabase().insert("studentgroup", null, values);
    }

    /**
     * The cursor is returned open and must be closed by the caller.
     */
    public static Cursor getAllRaw() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String selectSql = "select _id,name,parentid from studentgroup";
        return db.rawQuery(selectSql, new String[]{});
    }

    public static ClassroomStats fromCursor(Cursor cDev) {
        return new ClassroomStats(cDev.getInt(0), cDev.getString(1), cDev.getInt(2));
    }

    public static ArrayList<ClassroomStats> getByClassroom(int classroomId) {
        ArrayList<ClassroomStats> classRoomGroups = new ArrayList<ClassroomStats>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // The join with studentgroupclassroom keeps only groups linked to this classroom, sorted
        // by name.
        String selectSql = "select _id,name,parentid from studentgroup inner join studentgroupclassroom on _id=studentgroupid where classroomid=? order by name";
        Cursor c = db.rawQuery(selectSql, new String[]{String.valueOf(classroomId)});
        while (c.moveToNext()) {
            classRoomGroups.add(fromCursor(c));
        }
        c.close();
        return classRoomGroups;
    }

    public static int update(ClassroomStats classRoomGroup) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        ContentValues values = toValues(classRoomGroup);
        return db.update("studentgroup", values, "_id = ?", new String[]{String.valueOf(classRoomGroup.id)});
    }

    /**
     * Returns null when no group has this id; the cursor is closed in finally.
     */
    public static ClassroomStats getById(long classRoomGroupId) {
        Cursor cursorClassroomGroup = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            String selectSql = "select _id,name,parentid from studentgroup where _id= ?";
            cursorClassroomGroup = db.rawQuery(selectSql, new String[]{String.valueOf(classRoomGroupId)});
            if (cursorClassroomGroup.moveToNext()) {
                return fromCursor(cursorClassroomGroup);
            }
        } finally {
            if (cursorClassroomGroup != null) {
                cursorClassroomGroup.close();
            }
        }
        return null;
    }

    /**
     * get student group tree: each root group (parentid 0, ordered by name) followed by its direct subgroups
     *
     * @return tree
     */
    public static ArrayList<ClassroomStats> getTree() {
        ArrayList<ClassroomStats> classRoomGroups = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String selectSql = "select _id,name,parentid from studentgroup where parentid=0 order by name";
        Cursor c = db.rawQuery(selectSql, new String[]{});
        while (c.moveToNext()) {
            ClassroomStats classroomGroup = fromCursor(c);
            classRoomGroups.add(classroomGroup);
            // Children are added right after their root, one level deep only. For example, roots A
            // (id 1) and B (id 2) with child C of A give A, C, B, and a child of C is not
            // included. getByParent opens a second cursor while this one is still open.
            classRoomGroups.addAll(getByParent(classroomGroup.id));
        }
        c.close();
        return classRoomGroups;
    }

    public static List<ClassroomStats> getByParent(int parentId) {
        ArrayList<ClassroomStats> classRoomGroups = new ArrayList<ClassroomStats>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Any id can be passed, so getByParent(0) returns all roots sorted by name.
        String selectSql = "select _id,name,parentid from studentgroup where parentid=? order by name";
        Cursor c = db.rawQuery(selectSql, new String[]{String.valueOf(parentId)});
        while (c.moveToNext()) {
            classRoomGroups.add(fromCursor(c));
        }
        c.close();
        return classRoomGroups;
    }

    private static ContentValues toValues(ClassroomStats classRoomGroup) {
        ContentValues values = new ContentValues();
        values.put("name", classRoomGroup.name);
        values.put("parentid", classRoomGroup.parentId);
        return values;
    }
}
