/*
 * Reads classroomorganization rows (_id, orga, icon) into Attachment objects, either one row by id
 * or all rows. fromCursor depends on that column order. toValues maps an Attachment back to orga
 * and icon and leaves _id out, so a write can let the database assign the key.
 */
package com.drabenex.android.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.Attachment;

import java.util.ArrayList;
import java.util.List;

public final class ClassroomOrganizationDao {
    public static final String[] COLUMNS = new String[]{"_id", "orga", "icon"};

    public static ContentValues toValues(Attachment attachment) {
        ContentValues values = new ContentValues();
        values.put("orga", attachment.name);
        values.put("icon", attachment.data);
        return values;
    }

    /**
     * Returns null when no row has this id; the cursor is closed in finally whether or not a row
     * was found.
     */
    public static Attachment getById(long classRoomGroupId) {
        Cursor cursorClassroomGroup = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            String selectSql = "select _id,orga,icon from classroomorganization where _id= ? ";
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

    private static Attachment fromCursor(Cursor cDev) {
        // Column 1 becomes the name and column 2 the icon bytes.
        return new Attachment(cDev.getInt(0), cDev.getString(1), cDev.getBlob(2));
    }

    public static List<Attachment> getAll() {
        List<Attachment> classRoomGroups = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // No order by, so the list follows the database's row order.
        String selectSql = "select _id,orga,icon from classroomorganization";
        Cursor c = db.rawQuery(selectSql, new String[]{});
        while (c.moveToNext()) {
            classRoomGroups.add(ClassroomOrganizationDao.fromCursor(c));
        }
        c.close();
        return classRoomGroups;
    }
}
