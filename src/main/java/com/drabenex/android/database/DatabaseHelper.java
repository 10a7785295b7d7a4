/*
 * Owns the app's single SQLite file "database.db" at schema version 15. getInstance lazily creates
 * one helper and opens a writable connection, kept in the public database field that getDatabase
 * and close use. A fresh file gets the full schema from createTables through onCreate, and older
 * files are brought forward by onUpgrade, whose steps accumulate for every version the file is
 * behind. Static helpers copy the raw database file to public downloads storage and back in, and
 * an import first checks that every table has the columns its DAO lists. Default lists and seating
 * layouts come from insertDefaultData, which onCreate does not call; ClassroomPrefs.loadSettings
 * calls it once, on the first start.
 */
package com.drabenex.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.data.dao.ClassroomOrganizationDao;
import com.drabenex.android.data.dao.PhotoDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupClassroomDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentGroupStudentLinkDao;
import com.drabenex.android.data.dao.StudentGroupTtListDao;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.Attachment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.Thumbnail;
import com.drabenex.android.tools.DateUtils;
import com.drabenex.android.tools.ImageTools;
import com.teachertoolfree.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getName();

    /**
     * Set once by getInstance; getDatabase, close and createTables with a null argument all use
     * this connection.
     */
    public SQLiteDatabase database = null;

    private static DatabaseHelper instance = null;

    /** The application context, for the default data that setDatabase inserts. */
    private final Context context;

    /**
     * Requires an earlier getInstance call; otherwise instance is null and this throws
     * NullPointerException. A connection closed by close is opened again, as getInstance does.
     */
    public static SQLiteDatabase getDatabase(){
        return getInstance(instance.context).database;
    }
    
    /**
     * Only the first call's context builds the helper, and later calls get the same object
     * whatever context they pass, until close: the next call then builds a new helper. The helper
     * is kept only once its connection is open, so a failed open is tried again on the next call.
     * getWritableDatabase is what triggers onCreate, onUpgrade or onDowngrade.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null || !instance.database.isOpen()) {
            DatabaseHelper helper = new DatabaseHelper(context, defaultDatabaseName());
            helper.database = helper.getWritableDatabase();
            instance = helper;
        }
        return instance;
    }

    /** The name of the database file, also used for the backup made when the database is reset. */
    public static String defaultDatabaseName() {
        return "database.db";
    }

    /**
     * Replaces the connection that getDatabase hands out. With null, the current connection is
     * closed with its version set to 0 and reopened, so onCreate builds the tables again, and the
     * default data is inserted: the file starts over as the default database.
     */
    public void setDatabase(SQLiteDatabase db) {
        if (db == null) {
            database.setVersion(0);
            database.close();
            db = getWritableDatabase();
            insertDefaultData(context, db);
        }
        database = db;
    }

    private DatabaseHelper(Context context, String name) {
        // SQLiteOpenHelper compares 15 with the version stored in the file to choose onCreate,
        // onUpgrade or onDowngrade.
        super(context, name, null, 15);
        this.context = context.getApplicationContext();
    }

    /**
     * With a null argument, the stored connection is used. This schema must produce the same
     * tables that onUpgrade builds, so fresh and upgraded files match.
     */
    public void createTables(SQLiteDatabase db) {
        if (db == null) {
            db = database;
        }

        db.execSQL("CREATE TABLE studentgroup (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT," + " parentid INTEGER" + ");");

        db.execSQL("CREATE TABLE Student("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + " lastname TEXT,"
                + " firstname TEXT," + " birthdate TEXT," + " classid INTEGER," + " gender BOOLEAN"
                + ");");

        // The icon column has no declared type here, while onUpgrade adds it as BLOB; SQLite
        // accepts both.
        db.execSQL("CREATE TABLE classroom (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT," + " organization_id INTEGER,"
                + "customorganization TEXT,"
                + "icon" + ");");

        // The composite key allows one place row per student, classroom and group, and inserting
        // the same triple twice fails.
        db.execSQL("CREATE TABLE StudentPlace(" + "studentid INTEGER," + " classroomid INTEGER,"
                + " placeid INTEGER,"
                + " studentgroupid INTEGER, PRIMARY KEY (studentid, classroomid, studentgroupid)"
                + ");");
        // create join table
        db.execSQL("CREATE TABLE studentgroupclassroom (" + "studentgroupid INTEGER,"
                + " classroomid INTEGER" + ");");
        // This column list matches the ttlist rebuilt in upgrade step 14, including category and
        // customicon.
        db.execSQL("CREATE TABLE ttlist (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT," + " type INTEGER,"
                + "description TEXT," + " color INTEGER,"
                + "havechildren BOOLEAN,"
                + "archived BOOLEAN," + "parentid INTEGER," + "iconid INTEGER,"
                + "customicon BLOB,"
                + "date TEXT," + " category INTEGER," + "maxvalue INTEGER," + "coef FLOAT,"
                + "coloredcircles TEXT," + " coloredcirclesdisp BOOLEAN" + ");");
        db.execSQL("CREATE TABLE ttlistelt (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " idTTList INTEGER," + " idStudent INTEGER," + "txtvalue TEXT,"
                + "nbvalue FLOAT," + "date TEXT" + "); ");

        db.execSQL("CREATE TABLE studentgroupttlist (" + "studentgroupid INTEGER,"
                + " ttlistid INTEGER" + ");");

        db.execSQL("CREATE TABLE Photo(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " image BLOB" + ");");

        db.execSQL("CREATE TABLE StudentGroupStudentLink(" + "studentgroupid INTEGER,"
                + " studentid INTEGER" + ");");

        db.execSQL("CREATE TABLE classroomorganization ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + " orga TEXT," + " icon BLOB" + ");");
    }

    @Override
    public void close() {
        database.close();
    }

    /** Called on first call to getWriteableDatabase or getReadableDatabase */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only tables are created here; no default rows are written.
        createTables(db);
    }

    /** called when the version number changes */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps below accumulate. For example, a version 10 file runs the blocks for 11, 12,
        // 13, 14 and 15, in that order, within one call.
        Log.i(this.getClass().getName(), "Upgrading database from version "
                + oldVersion + " to "
                + newVersion + ", which will destroy all old data !");

        if (oldVersion < 4) {
            db.execSQL("CREATE INDEX ttlistelti1 ON ttlistelt(idTTList, idStudent)");
        }
        if (oldVersion < 5) {
            db.execSQL("CREATE INDEX ttlistelti2 ON ttlistelt(idStudent)");
        }
        if (oldVersion < 6) {
            // The text '101' becomes '118' wherever it occurs inside customorganization strings.
            db.execSQL("update classroom set customorganization = replace(customorganization,'101' ,'118')");
        }
        if (oldVersion < 7) {
            // On ajoute une colonne "parentid" dans studentgroup
            db.execSQL("ALTER TABLE studentgroup ADD COLUMN parentid INTEGER");
        }
        // StudentPlace rows are copied to a temporary table, and the table is recreated with the
        // group column. studentgroupid is filled from Student.classid through an inner join, so
        // place rows whose student no longer exists are not copied back.
        if (oldVersion < 11) {
            // rebuild StudentPlace with a studentgroupid column, filled from the
            // student's class, and create StudentGroupStudentLink
            db.execSQL("CREATE TABLE StudentPlacetmp(" + "studentid INTEGER,"
                    + " classroomid INTEGER," + " placeid INTEGER" + ");");
            db.execSQL("insert into StudentPlacetmp select "
                    + "studentid,classroomid,placeid from StudentPlace");
            db.execSQL("DROP TABLE IF EXISTS StudentPlace;");
            db.execSQL("CREATE TABLE StudentPlace(" + "studentid INTEGER," + " classroomid INTEGER,"
                    + " placeid INTEGER," + " studentgroupid INTEGER, PRIMARY KEY (studentid, classroomid, studentgroupid)" + ");");
            db.execSQL("insert into StudentPlace select studentid,classroomid,placeid,classid from StudentPlacetmp  inner join Student on studentid=_id");
            db.execSQL("drop table StudentPlacetmp");
            db.execSQL("CREATE TABLE StudentGroupStudentLink(" + "studentgroupid INTEGER,"
                    + " studentid INTEGER" + ");");
        }
        if (oldVersion < 12) {
            // The organization table is created and seeded with the three default layouts in the
            // same step, so existing files get the same rows as insertDefaultData.
            db.execSQL("CREATE TABLE classroomorganization ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + " orga TEXT," + " icon BLOB" + ");");

            insertDefaultOrganizations(db);
            db.execSQL("ALTER TABLE classroom ADD COLUMN icon BLOB");
        }
        if (oldVersion < 13) {
            db.execSQL("ALTER TABLE ttlist ADD COLUMN coloredcircles TEXT");
            db.execSQL("ALTER TABLE ttlist ADD COLUMN coloredcirclesdisp BOOLEAN");
        }
        if (oldVersion < 14) {
            // replace the autochildcreate column by a category column
            db.beginTransaction();
            // The old rows go into a temporary backup table, then ttlist is rebuilt and refilled
            // in three selections that set category. A row with autochildcreate=1, or whose parent
            // has it, gets 0. A type 3 row outside that case gets 1, and a type 4 row gets 2.
            // customicon is filled with NULL.
            db.execSQL("CREATE TEMPORARY TABLE ttlist_backup(_id,name,type,description,color,havechildren,archived,parentid,iconid,date,autochildcreate,maxvalue,coef,coloredcircles,coloredcirclesdisp);");
            db.execSQL("INSERT INTO ttlist_backup SELECT _id,name,type,description,color,havechildren,archived,parentid,iconid,date,autochildcreate,maxvalue,coef,coloredcircles,coloredcirclesdisp FROM ttlist;");
            db.execSQL("DROP TABLE ttlist;");
            db.execSQL("CREATE TABLE ttlist(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name TEXT," + "type INTEGER, " + "description TEXT," + "color INTEGER,"
                    + "havechildren BOOLEAN," + "archived BOOLEAN," + "parentid INTEGER,"
                    + "iconid INTEGER, " + "customicon BLOB," + "date TEXT," + "category INTEGER,"
                    + "maxvalue INTEGER," + "coef FLOAT," + "coloredcircles TEXT,"
                    + "coloredcirclesdisp BOOLEAN" + ");");
            db.execSQL("INSERT INTO ttlist SELECT _id,name,type,description,color,havechildren,archived,parentid,iconid,NULL,date,"
                    + 0
                    + ",maxvalue,coef,coloredcircles,coloredcirclesdisp FROM ttlist_backup WHERE autochildcreate=1 or parentid in (select _id from ttlist_backup where autochildcreate=1);");
            db.execSQL("INSERT INTO ttlist SELECT _id,name,type,description,color,havechildren,archived,parentid,iconid,NULL,date,"
                    + 1
                    + ",maxvalue,coef,coloredcircles,coloredcirclesdisp FROM ttlist_backup WHERE autochildcreate=0 AND type IN (2,3,5) and parentid not in (select _id from ttlist_backup where autochildcreate=1);");
            db.execSQL("INSERT INTO ttlist SELECT _id,name,type,description,color,havechildren,archived,parentid,iconid,NULL,date,"
                    + 2
                    + ",maxvalue,coef,coloredcircles,coloredcirclesdisp FROM ttlist_backup WHERE autochildcreate=0 AND type NOT IN (2,3,5) and parentid not in (select _id from ttlist_backup where autochildcreate=1);");
            db.execSQL("DROP TABLE ttlist_backup;");
            // Marking success before endTransaction makes the rebuild commit; without it
            // endTransaction would roll the whole step back.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        // Every photo is read into memory and the cursor is closed before any update, so rows are
        // not rewritten while the query is still being iterated.
        if (oldVersion < 15) {
            // change thumbnails
            List<Thumbnail> thumbnails = new ArrayList<Thumbnail>();
            Cursor cr = null;
            try {
                cr = db.rawQuery("select _id,image from Photo", new String[] {});
                while (cr.moveToNext()) {
                    Thumbnail tn = new Thumbnail(cr.getInt(0), cr.getBlob(1));
                    thumbnails.add(tn);
                }

            } finally {
                if (cr != null) {
                    cr.close();
                }
            }

            db.beginTransaction();
            for (Thumbnail tn : thumbnails) {
                byte[] rawData = tn.data;
                // Each stored image is decoded and encoded again with ImageTools.toJpegBytes, then
                // written back under the same _id. The _id value put into the update leaves the
                // key unchanged. A row without an image, or whose image does not decode, is left
                // as it is.
                Bitmap thumbnail = rawData == null ? null : BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
                if (thumbnail == null) {
                    continue;
                }
                tn.data = ImageTools.toJpegBytes(thumbnail);

                ContentValues values = new ContentValues();
                values.put("_id", tn.id);
                values.put("image", tn.data);

                db.update("Photo", values, "_id=?", new String[] { String.valueOf(tn.id) });
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades only log and leave the schema as it is. Overriding this keeps
        // SQLiteOpenHelper's default, which throws on a downgrade, from running.
        Log.i(this.getClass().getName(), "Downgrading database from version "
                + oldVersion + " to "
                + newVersion + ", which will destroy all old data !");
    }

    /**
     * Export database to the public downloads directory, in the drabenex
     * folder, under the given file name.
     * 
     * @param context
     * @return Message describing the result of the export
     */
    public static String backupDatabase(Context context, String fileName) {
        // The target is Downloads/drabenex, created when missing. A failed mkdirs skips the
        // copy and falls through to the generic error message.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "drabenex"
                + File.separator);
        boolean success = true;
        if (!directory.exists()) {
            success = directory.mkdirs();
        }

        if (success) {
            // This is the same file that getInstance opens.
            File currentDB = context.getDatabasePath(defaultDatabaseName());
            File backupDB = new File(directory, fileName);

            try {
                // createNewFile returns false when the name already exists, so an existing backup
                // is never overwritten and "File cannot be created." is returned instead.
                success = backupDB.createNewFile();
                if (success) {

                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                            FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        // The whole file is copied in one call, from position 0 up to the source size.
                        dst.transferFrom(src, 0, src.size());
                    }
                    Log.d("DatabaseHandler", "backup path:" + backupDB.getAbsolutePath());
                    Toast.makeText(context.getApplicationContext(), "Please wait", Toast.LENGTH_SHORT).show();
                    // On success the caller receives the txtDbExport text with the absolute backup
                    // path filled into it.
                    return String.format(context.getResources().getText(R.string.txtDbExport).toString(), backupDB.getAbsolutePath());
                } else {
                    return "File cannot be created.";
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when the directory cannot be created or the copy throws IOException.
        return "error : file cannot be created";
    }

    private static void checkColumns(SQLiteDatabase db, String tablename, String[] columns) {
        // Column names come from the cursor's metadata, so the check works even when the table has
        // no rows. A missing table makes the query throw instead.
        Cursor c = db.query(true, tablename, null, null, null, null, null, null, null);

        try {
            // throws IllegalArgumentException when a column is missing
            for (String col : columns) {
                c.getColumnIndexOrThrow(col);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Opens the file read-only and checks each table against its DAO column list. A missing column
     * (IllegalArgumentException), an unreadable file or missing table (SQLiteException), or any
     * other exception makes the result false.
     */
    private static boolean isValidDatabase(File databasePath) {
        boolean isValid = true;

        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(databasePath.getPath(), null, SQLiteDatabase.OPEN_READONLY);

            checkColumns(db, "studentgroupclassroom", StudentGroupClassroomDao.COLUMNS);
            checkColumns(db, "studentgroup", StudentGroupDao.COLUMNS);
            checkColumns(db, "classroom", ClassroomDao.COLUMNS);
            checkColumns(db, "Student", StudentDao.COLUMNS);
            checkColumns(db, "StudentPlace", StudentPlaceDao.columns);
            checkColumns(db, "ttlist", TtListDao.columns);
            checkColumns(db, "ttlistelt", TtListEltDao.columns);
            checkColumns(db, "studentgroupttlist", StudentGroupTtListDao.columns);
            checkColumns(db, "Photo", PhotoDao.COLUMNS);
            checkColumns(db, "StudentGroupStudentLink", StudentGroupStudentLinkDao.COLUMNS);
            checkColumns(db, "classroomorganization", ClassroomOrganizationDao.COLUMNS);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            isValid = false;
        } catch (SQLiteException sle) {
            sle.printStackTrace();
            isValid = false;
        } catch (Exception e) {
            e.printStackTrace();
            isValid = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isValid;
    }

    /**
     * dbName is a full file path. Nothing happens unless external storage is mounted, the file
     * exists and it passes isValidDatabase. The file is then copied over the live database.db, and
     * true is returned only when the copy finishes without IOException.
     */
    public static boolean importDatabase(final Context context, final String dbName) {
        boolean isSuccess = false;
        String cs = Environment.getExternalStorageState();
        if (!cs.equals(Environment.MEDIA_MOUNTED)) {
            Log.e("FILE", "SD Card not found");
        } else {
            File newDbPath = new File(dbName);
            File currentDbPath = context.getDatabasePath(defaultDatabaseName());

            if (newDbPath.exists()) {

                if (!isValidDatabase(newDbPath)) {
                    Log.e(TAG, "Database to import is not valid.");
                } else {

                    // Both streams are closed even when the second one cannot be opened.
                    try (FileInputStream fis = new FileInputStream(newDbPath);
                            FileOutputStream fos = new FileOutputStream(currentDbPath)) {

                        FileChannel src = fis.getChannel();
                        FileChannel dst = fos.getChannel();

                        try {
                            // The finally block closes both channels and both streams even when
                            // the transfer throws, and the IOException still reaches the outer
                            // catch.
                            src.transferTo(0, src.size(), dst);
                        } finally {
                            if (src != null) {
                                src.close();
                            }
                            dst.close();
                            fis.close();
                            fos.close();
                        }

                        isSuccess = true;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return isSuccess;
    }

    private static void insertDefaultOrganizations(final SQLiteDatabase db) {
        // each organization is a grid: one line per row, comma separated cells

        db.insert(
                "classroomorganization",
                null,
                ClassroomOrganizationDao
                        .toValues(new Attachment(
                                1,
                                "p,p,v,p,p,v,p,p\n" +
                                        "p,p,v,p,p,v,p,p\n" +
                                        "p,p,v,p,p,v,p,p\n" +
                                        "p,p,v,p,p,v,p,p\n" +
                                        "p,p,v,p,p,v,p,p",
                                        null)));

        // The grids have different sizes: the first has 5 rows of 8 cells, this one 7 rows of 6,
        // and the next 5 rows of 9.
        db.insert("classroomorganization", null,
                ClassroomOrganizationDao
                        .toValues(new Attachment(2, "p,p,p,p,p,p\n"
                            + "p,p,p,p,p,p\n"
                            + "p,p,v,v,p,p\n"
                            + "p,p,v,v,p,p\n"
                            + "p,p,v,v,p,p\n"
                            + "p,p,v,v,p,p\n"
                            + "p,p,v,v,p,p", null)));

        db.insert("classroomorganization", null,
                ClassroomOrganizationDao.toValues(new Attachment(3,
                        "p,v,p,v,p,v,p,v,p\n" +
                        "p,v,p,v,p,v,p,v,p\n" +
                        "p,v,p,v,p,v,p,v,p\n" +
                        "p,v,p,v,p,v,p,v,p\n" +
                        "p,v,p,v,p,v,p,v,p", null)));

    }

    /**
     * Inserts three default lists with today's date, links them to group 0, then seeds the
     * organizations. The links name ttlist ids 1, 2 and 3, which match these rows only when ttlist
     * was empty and autoincrement starts at 1.
     */
    public static void insertDefaultData(final Context context, final SQLiteDatabase db) {
        db.insert("ttlist", null, TtListDao.toContentValues(new ListItem(0, context
                .getResources().getString(R.string.default_ttlist_evaluation),
                ListItem.FieldType.TYPE_NUMBER, "", "", true, false, 0, 0, null, DateUtils
                        .today(), ListItem.ItemState.EVALUATION, 20, 1, "", false)));
        db.insert("ttlist", null, TtListDao.toContentValues(new ListItem(0, context
                .getResources().getString(R.string.default_ttlist_behavior), ListItem.FieldType.TYPE_BOOLEAN,
                "", "", true, false, 0, 0, null, DateUtils.today(),
                ListItem.ItemState.SESSION, 0, 0, "", false)));
        db.insert("ttlist", null,
                TtListDao.toContentValues(new ListItem(0, context.getResources().getString(
                        R.string.default_ttlist_glass), ListItem.FieldType.TYPE_BOOLEAN, "", "", false,
                        false, 0, 3, null, DateUtils.today(),
                        ListItem.ItemState.OTHERS, 0, 0, "", false)));

        // These link rows always name studentgroupid 0, whatever groups exist.
        db.execSQL("insert into studentgroupttlist(ttlistid,studentgroupid) values(1,0)");
        db.execSQL("insert into studentgroupttlist(ttlistid,studentgroupid) values(2,0)");
        db.execSQL("insert into studentgroupttlist(ttlistid,studentgroupid) values(3,0)");

        insertDefaultOrganizations(db);
    }

}
