/*
 * Exercises the settings screen end to end with Robolectric. Private helpers open it from the main
 * menu, tap a header to show one preference page, find a row by its text, fill the latest edit
 * dialog, and hand the finished settings' result back to the main screen; the tests chain them in
 * that order. The tests check that display and column settings reach the classroom map and the
 * layout editor, that backup writes to Download/drabenex under the test storage root, that import
 * goes through nested file choosers, and that reset starts a fresh database. They also check that
 * DatabaseHelper refuses overwrites, incomplete databases and unmounted storage.
 */
package com.drabenex.android.screens.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.data.dao.ClassroomOrganizationDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.screens.ClassroomMapFragment;
import com.drabenex.android.screens.DrabeNexActivity;
import com.drabenex.android.screens.FromStart;
import com.drabenex.android.screens.db.ClassroomFragmentEdit;
import com.drabenex.android.screens.db.ClassroomMapFragmentEdit;
import com.drabenex.android.widget.NumberPicker;
import com.teachertoolfree.android.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J19–J22: the settings, opened from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestDatabase.reset();
    }

    /** Opens the settings from the main screen's menu. */
    private static SettingsActivity openSettings(final DrabeNexActivity main) {
        // The menu click starts the settings; FromStart.next returns the activity that the click
        // started.
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        return FromStart.next(main, SettingsActivity.class);
    }

    /** Hands the finished settings' result back to the main screen. */
    private static void closeSettings(final DrabeNexActivity main, final SettingsActivity settings) {
        // Call this only after a closing action, such as Up or the last back press; otherwise the
        // assertion fails here.
        assertTrue(settings.isFinishing());
        // The main screen receives the settings' own intent and result code with no data intent;
        // the tests then wait for the main screen to reload.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
    }

    /** Taps a header (0 display, 1 advanced, 2 data) and returns the page's view. */
    private static View openPage(final SettingsActivity settings, final int header) {
        final ListView headers = settings.getListView();
        // The header index is passed as the row's position and also as its id.
        headers.performItemClick(headers.getChildAt(header), header, header);
        // Idling the main looper lets the page fragment be added before it is looked up.
        ShadowLooper.idleMainLooper();
        // The first fragment in the manager is taken as the shown page.
        final PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        return page.getView();
    }

    /** Taps the row of the page's preference list that shows the title. */
    private static void tapPreference(final View page, final String title) {
        // Only rows that are laid out as children are searched, so a preference scrolled out of
        // view is not found.
        final ListView list = (ListView) page.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            final ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // The first row that shows the title is clicked, at its own index.
                list.performItemClick(list.getChildAt(i), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No visible row shows the title, so the test fails and names the missing preference.
        throw new AssertionError("no preference " + title);
    }

    /** Types the value into the open preference dialog and confirms. */
    private static void typeAndConfirm(final String value) {
        // The dialog opened by the last preference tap is the latest one shown; its text field has
        // the id android.R.id.edit.
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(android.R.id.edit)).setText(value);
        // The positive button stores the typed value; idling then lets the change take effect.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the text of the first visible seat label on the main screen's classroom map. It
     * returns null when no ClassroomMapFragment is present, and throws when the map shows no seat,
     * because seats.get(0) then fails.
     */
    private static String seatText(final DrabeNexActivity main) {
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ClassroomMapFragment) {
                final List<View> seats = new ArrayList<>();
                collect(fragment.getView(), seats);
                return ((TextView) seats.get(0)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Depth-first walk in child order. A matching label is added without searching inside it, and
     * hidden labels are skipped, so only shown seats count.
     */
    private static void collect(final View view, final List<View> seats) {
        if (view.getId() == R.id.tv_text && view.getVisibility() == View.VISIBLE) {
            seats.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), seats);
            }
        }
    }

    /** J19: the display and advanced pages change what the map and the layout editor show. */
    @Test
    public void displayAndAdvancedPagesReachTheMapAndTheLayoutEditor() throws Exception {
        FromStart.classWithTwoStudents();
        final DrabeNexActivity main = FromStart.launch();
        // Before any change, the seat shows the first name followed by the last name in capitals.
        assertEquals("L\u00e9a MARTIN", seatText(main));
        final SettingsActivity settings = openSettings(main);

        View page = openPage(settings, 0);
        // Tapping this row toggles the first-name display; after the reload, the seat shows only
        // "MARTIN".
        tapPreference(page, "Show the first name");
        // Back returns from the page to the header list, so the next header can be tapped.
        settings.onBackPressed();
        page = openPage(settings, 1);
        tapPreference(page, "Most columns");
        // The typed 15 becomes the column picker's maximum, which is checked at the end.
        typeAndConfirm("15");
        settings.onBackPressed();
        page = openPage(settings, 2);
        assertTrue(page.findViewById(R.id.btexportdatabase).isShown());

        // Up closes the settings with RESULT_OK; the main screen reloads.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        closeSettings(main, settings);
        // The main screen reloads after the result is handed back, so the test polls until the
        // seat shows only the last name.
        FromStart.waitFor(() -> "MARTIN".equals(seatText(main)));

        // The layout editor, from the classroom chooser: its column picker goes up to 15 now.
        main.findViewById(R.id.tvFooterClassroom).performClick();
        ShadowLooper.idleMainLooper();
        // The classroom footer opens a dialog, and its edit button leads to the classroom editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.fabEdit).performClick();
        final ClassroomFragmentEdit classroom = FromStart.next(main, ClassroomFragmentEdit.class);
        final ViewGroup layouts = (ViewGroup) classroom.findViewById(R.id.rvOrganization);
        // The last row of the layouts list opens in the layout editor.
        layouts.getChildAt(layouts.getChildCount() - 1).performClick();
        final ClassroomMapFragmentEdit editor = FromStart.next(classroom, ClassroomMapFragmentEdit.class);
        assertEquals(15, ((NumberPicker) editor.findViewById(R.id.npNbCol)).getMaxValue());
    }

    /** J20: after the storage permission, a dated copy of the database in Downloads/drabenex. */
    @Test
    public void backupCopiesTheDatabaseToDownloads() throws Exception {
        FromStart.classWithTwoStudents();
        // The storage root under which the backup must appear.
        final File sdcard = FromStart.sdcard();
        final SettingsActivity settings = openSettings(FromStart.launch());
        final View page = openPage(settings, 2);
        page.findViewById(R.id.btexportdatabase).performClick();
        // Export waits for the storage permission; granting it lets the copy run.
        FromStart.allowStorage(settings);

        final File[] backups = new File(sdcard, "Download/drabenex").listFiles();
        assertEquals(1, backups.length);
        // The name must be the fixed prefix, exactly fourteen digits, then .db; the file name is
        // also the failure message.
        assertTrue(backups[0].getName(), backups[0].getName().matches("drabenex-backup-\\d{14}\\.db"));
        // The page's message carries the absolute path of the file that was written.
        assertEquals("Database saved to " + backups[0].getAbsolutePath(),
                ((TextView) page.findViewById(R.id.tvmessage)).getText().toString());
        // Opening the copy read-only shows that it is a real SQLite file holding both students.
        final SQLiteDatabase copy = SQLiteDatabase.openDatabase(backups[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, DatabaseUtils.queryNumEntries(copy, "Student"));
        copy.close();
    }

    /** Taps, in the file choosers that open one after another, the entries with these labels. */
    private static void choose(final String... labels) {
        // Each label picks one level. The chooser is replaced after each pick, so every pass reads
        // the latest dialog.
        for (String label : labels) {
            final ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            int i = 0;
            // Labels are compared with equals against the adapter's items, so they must match
            // exactly, including a folder's trailing slash.
            while (!label.equals(items.getAdapter().getItem(i))) {
                i++;
            }
            // Only the position and id are passed; the item view is null.
            items.performItemClick(null, i, i);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * J21: a file that is not a database is refused; a backup chosen in the file chooser
     * replaces the data, and the main screen then shows the imported students.
     */
    @Test
    public void importReplacesTheDataWithAChosenBackup() throws Exception {
        // The returned group id is used to count that group's students.
        final int group = FromStart.classWithTwoStudents();
        final File downloads = new File(FromStart.sdcard(), "Download/drabenex");
        // The backup is taken while both students exist, so a successful import is shown by the
        // count going back to 2.
        DatabaseHelper.backupDatabase(RuntimeEnvironment.getApplication(), "monday.db");
        // The file has a .db name but text content, so only the validity check can refuse it.
        Files.write(new File(downloads, "notes.db").toPath(), "not a database".getBytes("UTF-8"));
        // The live data now holds one student, and monday.db holds two.
        StudentDao.deleteById(StudentDao.getByClass(group).get(0).id);
        final DrabeNexActivity main = FromStart.launch();
        final SettingsActivity settings = openSettings(main);
        final View page = openPage(settings, 2);

        page.findViewById(R.id.btimportdatabase).performClick();
        // Permission is granted only on the first import; the second import goes straight to the
        // choosers.
        FromStart.allowStorage(settings);
        choose("Download/", "drabenex/", "notes.db");
        assertEquals("This file is not a valid database.", ShadowToast.getTextOfLatestToast());
        // The refused import leaves the live data at one student.
        assertEquals(1, StudentDao.getByClass(group).size());

        page.findViewById(R.id.btimportdatabase).performClick();
        choose("Download/", "drabenex/", "monday.db");
        assertEquals("Database imported.", ShadowToast.getTextOfLatestToast());
        // The count back at two shows the data came from monday.db.
        assertEquals(2, StudentDao.getByClass(group).size());

        // The first back press leaves the data page; the second finishes the settings, which
        // closeSettings asserts.
        settings.onBackPressed();
        settings.onBackPressed();
        closeSettings(main, settings);
        // Polls until the reloaded session holds two sheets.
        FromStart.waitFor(() -> main.getSession().loaded && main.getSession().sheets.size() == 2);
    }

    /** J22: after confirmation the data is gone and the main screen starts again on a new database. */
    @Test
    public void resetStartsAgainOnANewDatabase() throws Exception {
        final int group = FromStart.classWithTwoStudents();
        final DrabeNexActivity main = FromStart.launch();
        final SettingsActivity settings = openSettings(main);
        final View page = openPage(settings, 2);

        page.findViewById(R.id.btresetdatabase).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Database reset.", ((TextView) page.findViewById(R.id.tvmessage)).getText().toString());
        // The students and the group tree are empty after the reset.
        assertEquals(0, StudentDao.getByClass(group).size());
        assertEquals(0, StudentGroupDao.getTree().size());
        // The new database holds the default lists and seat layouts again.
        assertEquals(3, TtListDao.getAll().size());
        assertEquals(3, ClassroomOrganizationDao.getAll().size());

        settings.onBackPressed();
        settings.onBackPressed();
        closeSettings(main, settings);
        // The reset leaves no student group selected, so the footer shows the no_student_group
        // text.
        FromStart.waitFor(() -> main.getSession().loaded && main.getSession().studentGroup == null);
        assertEquals(main.getString(R.string.no_student_group),
                ((TextView) main.findViewById(R.id.tvFooterGroup)).getText().toString());
    }

    /** J20: a backup never replaces a file of the same name. */
    @Test
    public void backupNeverOverwritesAnExistingName() throws Exception {
        final int group = FromStart.classWithTwoStudents();
        final File copy = new File(FromStart.sdcard(), "Download/drabenex/friday.db");
        final Context context = RuntimeEnvironment.getApplication();
        // backupDatabase returns the message the page shows; on success, it names the file's
        // absolute path.
        assertEquals("Database saved to " + copy.getAbsolutePath(), DatabaseHelper.backupDatabase(context, "friday.db"));
        // Deleting a student changes the live data, so an overwrite would leave one student in the
        // copy.
        StudentDao.deleteById(StudentDao.getByClass(group).get(0).id);
        // A second backup under the same name returns the failure message.
        assertEquals("File cannot be created.", DatabaseHelper.backupDatabase(context, "friday.db"));
        final SQLiteDatabase kept = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Two students in the kept file show that the first copy is unchanged.
        assertEquals(2, DatabaseUtils.queryNumEntries(kept, "Student"));
        kept.close();
    }

    /**
     * J21: a database that lacks one of the app's tables is refused, and so is any file while the
     * shared storage is not mounted; the data stays as it was.
     */
    @Test
    public void importRefusesAnIncompleteDatabaseAndUnmountedStorage() throws Exception {
        final int group = FromStart.classWithTwoStudents();
        final File downloads = new File(FromStart.sdcard(), "Download/drabenex");
        final Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper.backupDatabase(context, "full.db");
        DatabaseHelper.backupDatabase(context, "nophotos.db");
        // Flags 0 opens the copy read-write, so a table can be dropped from it.
        final SQLiteDatabase partial = SQLiteDatabase.openDatabase(new File(downloads, "nophotos.db").getPath(), null, 0);
        // Without the Photo table, the copy lacks one of the app's tables.
        partial.execSQL("DROP TABLE Photo");
        partial.close();
        StudentDao.deleteById(StudentDao.getByClass(group).get(0).id);

        // importDatabase returns false for the incomplete copy.
        assertFalse(DatabaseHelper.importDatabase(context, new File(downloads, "nophotos.db").getPath()));
        // With shared storage unmounted, even the complete backup is refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(DatabaseHelper.importDatabase(context, new File(downloads, "full.db").getPath()));
        // One student remains, so neither refused import touched the data.
        assertEquals(1, StudentDao.getByClass(group).size());
    }
}
