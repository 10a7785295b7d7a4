/*
 * Builds per-student summaries of ttlistelt values by joining each element to its ttlist row. One
 * method groups elements by their parent item, the other returns the numeric values as a
 * comma-separated string.
 */
package com.drabenex.android.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.Assignment;

import java.util.ArrayList;
import java.util.List;

public final class TtListEltSummary {

    public static SparseArray<List<Assignment>> getByStudentGroupedByParent(int studentId) {
        SparseArray<List<Assignment>> elements = new SparseArray<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();

            // Column 5 is the ttlist date, so each Assignment carries the item's date rather than
            // the element's. Column 6, parentid, is the grouping key, and only items whose stored
            // category is 0 are read.
            cursor = db.rawQuery("select ttlistelt._id,idTTList,idStudent,txtvalue,nbvalue," +
                            "ttlist.date,ttlist.parentid from ttlistelt inner join ttlist on ttlist._id=idTTList where idStudent= ? and ttlist.category=0",
                    new String[] {String.valueOf(studentId) } );

            while (cursor.moveToNext()) {
                Assignment element = TtListEltDao.fromCursor(cursor);
                // A list is created the first time a parent id appears, so every key maps to a
                // non-empty list.
                if (elements.get(cursor.getInt(6)) == null) {
                    elements.append(cursor.getInt(6), new ArrayList<>());
                }
                elements.get(cursor.getInt(6)).add(element);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return elements;
    }

    public static String getValuesCsv(int studentId, int id, boolean cluster) {
        StringBuilder result = new StringBuilder();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            String request = "";
            // With cluster set, values come from all children of id; otherwise only from item id
            // itself.
            if (cluster)
                request = "select nbvalue from ttlistelt inner join ttlist on ttlist._id=idTTList where idStudent= ? and ttlist.parentid= ?";
            else
                request = "select nbvalue from ttlistelt inner join ttlist on ttlist._id=idTTList where idStudent= ? and ttlist._id= ?";
            cursor = db.rawQuery(request, new String[]{String.valueOf(studentId), String.valueOf(id)});

            while (cursor.moveToNext()) {
                // A comma goes before every value except the first, so values 12 and 15 give 12,15
                // and no rows give an empty string. getInt returns whole numbers, so 12.5 is
                // written as 12.
                if (!"".equals(result.toString()))
                    result.append(",");
                result.append(cursor.getInt(0));
            }

            return result.toString();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
