/*
 * Reads and writes the Student table as Record objects, and joins it with StudentPlace and
 * StudentGroupStudentLink to build LessonItem lists. Every query selects _id, lastname, firstname,
 * birthdate, classid and gender first, in that order, because fromCursor reads those six columns
 * by position. The place queries add placeid as column 6. Writes go through toValues, which leaves
 * _id to the database on insert.
 */
package com.drabenex.android.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.Record;
import com.drabenex.android.model.StudentPlace;
import com.drabenex.android.lesson.LessonItem;

import java.util.ArrayList;
import java.util.List;

public final class StudentDao {
    public static final String[] COLUMNS = new String[]{"_id", "lastname", "firstname", "birthdate", "classid", "gender"};

    /**
     * Returns the number of deleted rows; links and places for the student are not touched here.
     */
    public static int deleteById(long id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        return db.delete("Student", "_id = ?", new String[]{String.valueOf(id)});
    }

    public static long insert(Record student) {
        ContentValues values = toValues(student);
        // Returns the new row id, or -1 if the insert fails.
        return DatabaseHelper.getDatabase().insert("Student", null, values);
    }

    /**
     * Returns null when no student has this id; the cursor is closed in finally either way.
     */
    public static Record getById(int studentId) {
        Cursor cStudent = null;
        Record record = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            String selectSql = "select _id,lastname,firstname,birthdate,classid,gender from Student where _id= ?";
            cStudent = db.rawQuery(selectSql, new String[]{String.valueOf(studentId)});

            if (cStudent.moveToNext()) {
                record = fromCursor(cStudent);
            }
        } finally {
            if (cStudent != null) {
                cStudent.close();
            }
        }
        return record;
    }

    private static Record fromCursor(Cursor cStudent) {
        return new Record(cStudent.getInt(0),
                cStudent.getString(1),
                cStudent.getString(2),
                cStudent.getString(3),
                cStudent.getInt(4),
                cStudent.getInt(5) == 1);
    }

    public static ArrayList<Record> getAll() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Students whose classid equals a studentgroup id are left out, so only those with a plain
        // class value remain.
        String selectSql = "select _id,lastname,firstname,birthdate,classid,gender from Student where classid not in (select _id from studentgroup)";
        Cursor c = db.rawQuery(selectSql, new String[]{});
        ArrayList<Record> students = new ArrayList<Record>();
        while (c.moveToNext()) {
            students.add(StudentDao.fromCursor(c));
        }
        c.close();
        return students;
    }


    /**
     * Lists every student linked to the group, each with its seat from StudentPlace for this
     * classroom and group. The left outer join keeps students with no seat row.
     */
    public static ArrayList<LessonItem> getGroupStudentPlaces(int classroomId, int studentGroupId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String sql = "select " +
                "Student._id,Student.lastname,Student.firstname,Student.birthdate,Student.classid,Student.gender," +
                "StudentPlace.placeid " +
                "from Student " +
                "left outer join " +
                "StudentPlace on Student._id=StudentPlace.studentid and StudentPlace.classroomid=? and StudentPlace.studentgroupid=? " +
                "inner join StudentGroupStudentLink on StudentGroupStudentLink.studentgroupid=? and Student._id=StudentGroupStudentLink.studentid";
        // Arguments bind in placeholder order: classroomId, studentGroupId for the place join, and
        // studentGroupId again for the link join.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(classroomId), String.valueOf(studentGroupId), String.valueOf(studentGroupId)});
        ArrayList<LessonItem> students = new ArrayList<LessonItem>();
        while (c.moveToNext()) {
            // select table placeId
            Record record = StudentDao.fromCursor(c);
            // Column 6 is StudentPlace.placeid, the only column beyond the six read by fromCursor.
            StudentPlace studentPlace = new StudentPlace(record.id, classroomId, c.getInt(6), studentGroupId);
            LessonItem item = new LessonItem(record, studentPlace);
            students.add(item);
        }
        c.close();
        return students;
    }

    public static int update(Record record) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        ContentValues values = toValues(record);
        return db.update("Student", values, "_id = ?", new String[]{String.valueOf(record.id)});
    }

    public static ArrayList<Record> getByClass(int classId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // COLLATE LOCALIZED makes Android sort last names by the device locale.
        String selectSql = "select _id,lastname,firstname,birthdate,classid,gender from Student where classid= ? order by lastname COLLATE LOCALIZED";
        Cursor c = db.rawQuery(selectSql, new String[]{String.valueOf(classId)});
        ArrayList<Record> students = new ArrayList<Record>();
        while (c.moveToNext()) {
            students.add(StudentDao.fromCursor(c));
        }
        c.close();
        return students;
    }

    /**
     * Same shape as getGroupStudentPlaces, but students are picked by Student.classid instead of a
     * link row.
     */
    public static ArrayList<LessonItem> getClassStudentPlaces(int classroomId, int studentGroupId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String sql = "select " +
                "Student._id,Student.lastname,Student.firstname,Student.birthdate,Student.classid,Student.gender," +
                "StudentPlace.placeid " +
                "from Student " +
                "left outer join " +
                "StudentPlace on Student._id=StudentPlace.studentid and StudentPlace.classroomid=? and StudentPlace.studentgroupid=? " +
                "where Student.classid=?";
        // The third argument, which is compared with Student.classid, is studentGroupId.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(classroomId), String.valueOf(studentGroupId), String.valueOf(studentGroupId)});
        ArrayList<LessonItem> students = new ArrayList<LessonItem>();
        while (c.moveToNext()) {
            // selected placeId
            Record student = StudentDao.fromCursor(c);
            StudentPlace studentPlace = new StudentPlace(student.id, classroomId, c.getInt(6), studentGroupId);
            LessonItem item = new LessonItem(student, studentPlace);
            students.add(item);
        }
        c.close();
        return students;
    }

    /**
     * Record fields map to columns as name to lastname, firstName to firstname, birthDate to
     * birthdate, classId to classid and female to gender.
     */
    private static ContentValues toValues(Record record) {
        // _id is not put here, so insert leaves it to the database and update keeps the existing
        // key.
        ContentValues values = new ContentValues();
        values.put("lastname", record.name);
        values.put("firstname", record.firstName);
        values.put("birthdate", record.birthDate);
        values.put("classid", record.classId);
        // The boolean is written to gender, and fromCursor reads it back by comparing with 1.
        values.put("gender", record.female);
        return values;
    }

    /**
     * Students are kept and only detached: every student in the class gets classid 0.
     */
    public static void removeFromClass(int classId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        ContentValues values = new ContentValues();
        values.put("classid", 0);
        db.update("Student", values, "classid = ?", new String[]{String.valueOf(classId)});
    }

    /**
     * The inner join keeps only students linked to the group, sorted by last name in the device
     * locale.
     */
    public static List<Record> getByGroup(int studentGroupId) {
        List<Record> students = new ArrayList<Record>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String selectSql = "select _id,lastname,firstname,birthdate,classid,gender from Student inner join StudentGroupStudentLink on Student._id=StudentGroupStudentLink.studentid and StudentGroupStudentLink.studentgroupid= ? order by lastname COLLATE LOCALIZED";
        Cursor c = db.rawQuery(selectSql, new String[]{String.valueOf(studentGroupId)});
        while (c.moveToNext()) {
            students.add(StudentDao.fromCursor(c));
        }
        c.close();
        return students;
    }
}
