/*
 * Data access for the ttlist table, whose rows become ListItem objects arranged as a tree through
 * parentid, where 0 marks a top-level item. Every ListItem read selects the same sixteen columns
 * in the same order and passes each cursor row to fromCursor; writes go through toContentValues.
 * Several queries join studentgroupttlist to keep only items linked to a given student group or to
 * group 0. The category column holds the item's state minus one, and the category filters in the
 * top-level queries subtract one in the same way.
 */
package com.drabenex.android.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.tools.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public final class TtListDao {
    public static final String[] columns = new String[] {
     "_id",
     "name",
     "type",
     "description",
     "color",
     "havechildren",
     "archived",
     "parentid",
     "iconid",
     "customicon",
     "date",
     "category",
     "maxvalue",
     "coef"
     };

    public static int deleteById(int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();

        // Only the ttlist row itself is deleted; rows in studentgroupttlist and ttlistelt are not
        // touched here. Returns the number of rows removed.
        return db.delete("ttlist", "_id = ?",
                new String[] { String.valueOf(id) });
    }

    public static int insert(ListItem item) {
        ContentValues values = toContentValues(item);
        SQLiteDatabase db = DatabaseHelper.getDatabase();

        // db.insert returns the new rowid as a long, or -1 on failure; the cast keeps -1 as -1.
        return (int) db.insert("ttlist", null, values);
    }

    public static ListItem getById(long id) {
        ListItem item = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase();

            cursor = db.rawQuery("select _id,name,type,description,color,havechildren,archived,"
                    + "parentid,iconid,customicon,date,category,maxvalue,coef,coloredcircles,coloredcirclesdisp from ttlist where _id= ?",
                    new String[] { String.valueOf(id) });

            // Returns null when no row has this id.
            if (cursor.moveToNext()) {
                item = fromCursor(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return item;
    }

    private static ListItem fromCursor(Cursor cursor) {
        // Positions must match the select list. Index 2 is the FieldType ordinal, 5, 6 and 15 are
        // flags stored as 1 for true, and 9 is the icon blob. Index 11 is used directly as an
        // index into ItemState.values(). A stored ordinal or category outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        return new ListItem(cursor.getInt(0), cursor.getString(1),
                ListItem.FieldType.values()[cursor.getInt(2)], cursor.getString(3),
                cursor.getString(4), cursor.getInt(5)== 1, cursor.getInt(6)==1, cursor.getInt(7),
                cursor.getInt(8), cursor.getBlob(9), cursor.getString(10), ListItem.ItemState.values()[cursor.getInt(11)],
                cursor.getInt(12), cursor.getFloat(13), cursor.getString(14), cursor.getInt(15) == 1);
    }

    public static ArrayList<ListItem> getAll() {
        ArrayList<ListItem> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Cursor cursor = db.rawQuery("select _id,name,type,description,color,havechildren,archived,"
                + "parentid,iconid,customicon,date,category,maxvalue,coef,coloredcircles,coloredcirclesdisp from ttlist", new String[0]);

        while (cursor.moveToNext()) {
            ListItem item = fromCursor(cursor);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public static ArrayList<ListItem> getByParentAndGroup(int groupId, int parentId) {
        ArrayList<ListItem> assignments = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Returns the non-archived children of parentId that are linked to groupId or to group 0.
        // The ORDER BY builds a sort key from the date text: for 05/03/2021 it joins 2021, 03 and
        // 05 into 20210305, so under DESC later dates come first.
        Cursor cursor = db.rawQuery("select _id,name,type,description,color,havechildren,archived,parentid,iconid," +
                        "customicon,date,category,maxvalue,coef,coloredcircles,coloredcirclesdisp from ttlist inner join " +
                        "studentgroupttlist on ttlist._id=studentgroupttlist.ttlistid and parentid=? and " +
                        "(studentgroupid=? or studentgroupid=0)  and archived=0 " +
                        "order by substr(date,7)||substr(date,4,2)||substr(date,1,2)  DESC",
                new String[] { String.valueOf(parentId), String.valueOf(groupId) } );

        while (cursor.moveToNext()) {
            assignments.add(fromCursor(cursor));
        }
        cursor.close();
        return assignments;
    }

    public static ArrayList<ListItem> getByParentAndDate(int parentId, String date) {
        ArrayList<ListItem> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // The date is compared as text, so it must be passed in exactly the form stored in the
        // column.
        Cursor cursor = db.rawQuery("select _id,name,type,description,color,havechildren,archived,parentid,iconid," +
                        "customicon,date,category,maxvalue,coef,coloredcircles,coloredcirclesdisp from ttlist where parentid=? and date=?",
                new String[] { String.valueOf(parentId), date} );

        while (cursor.moveToNext()) {
            items.add(fromCursor(cursor));
        }
        cursor.close();
        return items;
    }

    public static int update(ListItem item) {
        ContentValues values = toContentValues(item);
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Every column from toContentValues is rewritten for the row with item.id. Returns the
        // number of rows changed, which is 0 if the id does not exist.
        return db.update("ttlist", values, "_id = ?",
                new String[] { String.valueOf(item.id) });
    }

    public static ArrayList<ListItem> getLeaves() {
        ArrayList<ListItem> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Top-level items (parentid 0) that have no children, whatever their archived state or
        // group.
        Cursor cursor = db.rawQuery("select _id,name,type,description,color,havechildren,archived,parentid," +
                        "iconid,customicon,date,category,maxvalue,coef,coloredcircles,coloredcirclesdisp from ttlist where parentid=0 and havechildren=0",
                new String[0]);

        while (cursor.moveToNext()) {
            items.add(fromCursor(cursor));
        }
        cursor.close();
        return items;
    }

    public static ArrayList<ListItem> getTopLevelSessions(int groupId) {
        ArrayList<ListItem> assignments = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // The category value is written into the SQL from a constant rather than bound, with the
        // same minus-one offset as toContentValues. Only top-level items linked to groupId or
        // group 0 are returned, sorted by name; archived items are not excluded.
        Cursor cursor = db.rawQuery("select _id,name,type,description,color,havechildren,archived,parentid,iconid," +
                        "customicon,date,category,maxvalue,coef,coloredcircles,coloredcirclesdisp from ttlist inner join studentgroupttlist on ttlist._id=studentgroupttlist.ttlistid and " +
                        "category=" + (ListItem.ItemState.SESSION-1) +
                        "  and parentid=0 and (studentgroupid=? or studentgroupid=0)  " +
                        "order by name",
                new String[] { String.valueOf(groupId) } );

        while (cursor.moveToNext()) {
            assignments.add(fromCursor(cursor));
        }
        cursor.close();
        return assignments;
    }

    /**
     * _id is left out, so insert lets SQLite assign the id and update never changes it.
     */
    public static ContentValues toContentValues(ListItem item) {
        ContentValues values = new ContentValues();
        values.put("name", item.name);
        values.put("type", item.type.ordinal());
        values.put("description", item.description);
        values.put("color", item.color);
        // Booleans are stored as SQLite integers 1 or 0, which fromCursor reads back by comparing
        // with 1.
        values.put("havechildren", item.hasChildren);
        values.put("archived", item.archived);
        values.put("parentid", item.parentId);
        values.put("iconid", item.icon);
        values.put("customicon", item.iconData);
        values.put("date", item.date);
        // The stored category is one lower than item.state; fromCursor uses the stored number
        // as-is when it indexes ItemState.values().
        values.put("category", item.state-1);
        values.put("maxvalue", item.maxValue);
        values.put("coef", item.weight);
        values.put("coloredcircles", item.colorCodes);
        values.put("coloredcirclesdisp", item.colorCoded);
        return values;
    }

    public static ArrayList<ListItem> getWithChildren() {
        ArrayList<ListItem> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Every item flagged as having children, at any level and in any group.
        Cursor cursor = db.rawQuery("select _id,name,type,description,color,havechildren,archived,parentid,iconid," +
                        "customicon,date,category,maxvalue,coef,coloredcircles,coloredcirclesdisp from ttlist where havechildren=1",
                new String[0]);

        while (cursor.moveToNext()) {
            items.add(fromCursor(cursor));
        }
        cursor.close();
        return items;
    }

    public static ArrayList<ListItem> getTopLevelEvaluations(int groupId) {
        ArrayList<ListItem> assignments = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Same filters as getTopLevelSessions but for the evaluation category. Results are sorted
        // by the raw date text, so the order follows the characters of the stored string.
        Cursor cursor = db.rawQuery("select _id,name,type,description,color,havechildren,archived,parentid,iconid," +
                        "customicon,date,category,maxvalue,coef,coloredcircles,coloredcirclesdisp from ttlist inner join studentgroupttlist on ttlist._id=studentgroupttlist.ttlistid and category=" + (ListItem.ItemState.EVALUATION -1) +
                        " and parentid=0 and (studentgroupid=? or studentgroupid=0)  " +
                        "order by date",
                new String[] { String.valueOf(groupId) } );

        while (cursor.moveToNext()) {
            assignments.add(fromCursor(cursor));
        }
        cursor.close();
        return assignments;
    }

    public static ArrayList<ListItem> getTopLevelOthers(int groupId) {
        ArrayList<ListItem> assignments = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Same filters as getTopLevelSessions but for the OTHERS category, sorted by name.
        Cursor cursor = db.rawQuery("select _id,name,type,description,color,havechildren,archived,parentid,iconid," +
                        "customicon,date,category,maxvalue,coef,coloredcircles,coloredcirclesdisp from ttlist inner join studentgroupttlist on ttlist._id=studentgroupttlist.ttlistid and category=" + (ListItem.ItemState.OTHERS-1) +
                        " and parentid=0 and (studentgroupid=? or studentgroupid=0)  " +
                        "order by name",
                new String[] { String.valueOf(groupId) } );

        while (cursor.moveToNext()) {
            assignments.add(fromCursor(cursor));
        }
        cursor.close();
        return assignments;
    }

    public static ArrayList<ListItem> getByParent(int assignmentId) {
        ArrayList<ListItem> assignments = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Direct children of the given item, archived ones included, with no ORDER BY.
        Cursor cursor = db.rawQuery("select _id,name,type,description,color,havechildren,archived,"
                        + "parentid,iconid,customicon,date,category,maxvalue,coef,coloredcircles,coloredcirclesdisp from ttlist where parentid=?",
                new String[] { String.valueOf(assignmentId) } );

        while (cursor.moveToNext()) {
            assignments.add(fromCursor(cursor));
        }
        cursor.close();
        return assignments;
    }

    public static Date getEarliestDate(int studentGroupId) {
        Date result = null;
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Unlike the other group queries, this join matches only the exact studentgroupid and not
        // group 0. Sorting is on the date text, and only the first row is parsed; with no linked
        // items the result is null.
        Cursor cursor = db.rawQuery("select date from ttlist INNER JOIN studentgroupttlist on ttlist._id=studentgroupttlist.ttlistid " +
                "where studentgroupttlist.studentgroupid=? order by date ASC",
                new String[] { String.valueOf(studentGroupId) } );
        if (cursor.moveToNext()) {
            result = DateUtils.parseDate(cursor.getString(cursor.getColumnIndex("date")));
        }
        cursor.close();
        return  result;
    }
}
