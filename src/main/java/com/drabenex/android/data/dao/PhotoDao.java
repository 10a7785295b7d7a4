/*
 * Stores image blobs in the Photo table keyed by _id. toValues includes _id, so insert writes the
 * caller's id instead of letting the database choose one. getByGroup matches Photo._id against
 * Student._id, so a photo's id is the id of its student. Both reads catch every exception and
 * return what was gathered so far: null, or a partly filled array.
 */
package com.drabenex.android.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.Thumbnail;

public final class PhotoDao {
    public static final String[] COLUMNS = new String[]{"_id", "image"};

    public static int deleteById(int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        return db.delete("Photo", "_id = ?", new String[]{String.valueOf(id)});
    }

    private static Thumbnail fromCursor(Cursor cPhotos) {
        return new Thumbnail(cPhotos.getInt(0), cPhotos.getBlob(1));
    }

    /**
     * The row id returned by insert is discarded, so the caller cannot tell whether it succeeded.
     */
    public static void insert(Thumbnail thumbnail) {
        ContentValues values = toValues(thumbnail);
        DatabaseHelper.getDatabase().insert("Photo", null, values);
    }

    public static int update(Thumbnail thumbnail) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        ContentValues values = toValues(thumbnail);
        // _id is written as well, but it is set to the same value the where clause matches.
        return db.update("Photo", values, "_id = ?", new String[]{String.valueOf(thumbnail.id)});
    }

    /**
     * The argument is matched against Photo._id; the result is null when nothing matches or the
     * read throws.
     */
    public static Thumbnail getById(int studentId) {
        Cursor cPhotos = null;
        Thumbnail thumbnail = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            String selectSql = "select _id,image from Photo where _id= ? ";
            cPhotos = db.rawQuery(selectSql, new String[]{String.valueOf(studentId)});

            if (cPhotos.moveToNext()) {
                thumbnail = fromCursor(cPhotos);
            }
        } catch (Exception e) {
            // errors are ignored; the photo read so far, if any, is returned
        } finally {
            if (cPhotos != null) {
                cPhotos.close();
            }
        }
        return thumbnail;
    }

    private static ContentValues toValues(Thumbnail thumbnail) {
        ContentValues values = new ContentValues();
        values.put("_id", thumbnail.id);
        values.put("image", thumbnail.data);
        return values;
    }

    /**
     * The id is bound twice: once compared with Student.classid and once with the group link. For
     * example, id 7 returns photos of students with classid 7 and of students linked to group 7.
     * The left join keeps students with no link, so the class match still works for them.
     */
    public static SparseArray<Thumbnail> getByGroup(int id) {
        SparseArray<Thumbnail> avatars = new SparseArray<>();
        Cursor cAvatars = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            String selectSql = "select _id,image from Photo where _id " +
                    "in (select Student._id from Student left join StudentGroupStudentLink on Student._id=StudentGroupStudentLink.studentid where classid=? or StudentGroupStudentLink.studentgroupid= ?)";
            cAvatars = db.rawQuery(selectSql, new String[]{String.valueOf(id), String.valueOf(id)});


            while (cAvatars.moveToNext()) {
                Thumbnail avatar = fromCursor(cAvatars);
                // Entries are keyed by photo id; the in subquery yields each photo at most once.
                avatars.put(avatar.id, avatar);
            }
        } catch (Exception e) {
            // errors are ignored; the photos read so far are returned
        } finally {
            if (cAvatars != null) {
                cAvatars.close();
            }
        }
        return avatars;
    }
}
