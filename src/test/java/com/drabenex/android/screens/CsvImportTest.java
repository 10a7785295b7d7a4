/*
 * Tests importing students from CSV files through the students tab. Files are written under a
 * shared storage made by FromStart.sdcard. The import button opens a file picker dialog, and pick
 * drives it by tapping entries of its list, first up to the root and then down the file's path.
 * The results are read back from StudentDao, and the session's sheet count is awaited before each
 * check.
 */
package com.drabenex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.classroomui.StoragePermissions;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.Record;
import com.drabenex.android.tools.DateUtils;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J24: students imported from a CSV file into the current group, from the students tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CsvImportTest {

    @Before
    public void setUp() throws Exception {
        TestDatabase.reset();
    }

    /**
     * Builds each entry's view without a recycled one, then clicks the first whose text matches
     * and idles so the picker can update. A name absent from the list throws instead of passing
     * silently.
     */
    private static void tap(final ListView list, final String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /** In the file picker on screen, goes up to the root, then down to the file, and picks it. */
    private static void pick(final DrabeNexActivity main, final File file) {
        // The picker is found by its tag. Its list and current path are reached by their position
        // in the view tree: in the panel's second child, the path text comes first and the list
        // second.
        final DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        final ViewGroup panel = (ViewGroup) ((ViewGroup) picker.getDialog().findViewById(android.R.id.custom)).getChildAt(0);
        final ViewGroup browser = (ViewGroup) panel.getChildAt(1);
        final TextView path = (TextView) browser.getChildAt(0);
        final ListView list = (ListView) browser.getChildAt(1);
        // Each ".." goes up one folder until the path reads the separator alone, the root. If ".."
        // were missing, tap would throw rather than loop forever.
        while (!path.getText().toString().equals(File.separator)) {
            tap(list, "..");
        }
        // Dropping the leading separator keeps split from giving an empty first name. For a path
        // /a/Documents/5A.csv the taps go a, Documents, then 5A.csv, and the last tap picks the
        // file.
        for (String name : file.getAbsolutePath().substring(1).split(File.separator)) {
            tap(list, name);
        }
    }

    private static List<String> students(final int group) {
        final List<String> names = new ArrayList<>();
        for (Record student : StudentDao.getByClass(group)) {
            // Each student reads as first name, last name, birth date and sex, for example "Jürgen
            // Müller 1/2/2012 M".
            names.add(student.firstName + " " + student.name + " " + student.birthDate + (student.female ? " F" : " M"));
        }
        return names;
    }

    /**
     * A UTF-8 file (one line lacks the first name and is skipped) and an ISO-8859-1 file: both
     * give the right names, in the current group.
     */
    @Test
    public void csvFilesAddStudentsToTheCurrentGroup() throws Exception {
        final int group = FromStart.classWithTwoStudents();
        final File documents = new File(FromStart.sdcard(), "Documents");
        documents.mkdirs();
        final File utf8 = new File(documents, "5A.csv");
        // Three UTF-8 lines. The first is complete, "Durand" has no first name and is skipped, and
        // the quoted Dubois line has an empty birth date. That gives 2 imported.
        Files.write(utf8.toPath(), "M\u00fcller,J\u00fcrgen,1/2/2012,M\nDurand\n\"Dubois\",\"Zo\u00e9\",,F\n".getBytes("UTF-8"));
        final File latin = new File(documents, "new.csv");
        // The same kind of accents, but as ISO-8859-1 bytes, so the names only match if the import
        // reads this encoding correctly.
        Files.write(latin.toPath(), "Lef\u00e8vre,H\u00e9l\u00e8ne,5/6/2011,F\n".getBytes("ISO-8859-1"));
        final DrabeNexActivity main = FromStart.launch();

        main.findViewById(R.id.fabImport).performClick();
        // The first import asks for storage access, and the user allows it here before the picker
        // appears.
        FromStart.allowStorage(main);
        pick(main, utf8);
        assertEquals("2 students imported.", ShadowToast.getTextOfLatestToast());
        // Four sheets: the two seeded students plus the two imported.
        FromStart.waitFor(() -> main.getSession().loaded && main.getSession().sheets.size() == 4);

        main.findViewById(R.id.fabImport).performClick();
        // Access is already granted, so the second import goes straight to the picker.
        ShadowLooper.idleMainLooper();
        pick(main, latin);
        assertEquals("1 students imported.", ShadowToast.getTextOfLatestToast());
        FromStart.waitFor(() -> main.getSession().loaded && main.getSession().sheets.size() == 5);

        final List<String> names = students(group);
        // 2 seeded + 2 from the UTF-8 file + 1 from the Latin-1 file.
        assertEquals(5, names.size());
        assertTrue(names.toString(), names.contains("J\u00fcrgen M\u00fcller 1/2/2012 M"));
        // An empty birth date is expected to become DateUtils.twelveYearsAgo().
        assertTrue(names.toString(), names.contains("Zo\u00e9 Dubois " + DateUtils.twelveYearsAgo() + " F"));
        assertTrue(names.toString(), names.contains("H\u00e9l\u00e8ne Lef\u00e8vre 5/6/2011 F"));
    }

    /** Into a sub-group: the students belong to its parent group and are linked to the sub-group. */
    @Test
    public void importIntoASubgroupFillsItsParentAndTheSubgroup() throws Exception {
        final int parent = FromStart.classWithTwoStudents();
        final int subgroup = StudentGroupDao.insert(new ClassroomStats(0, "5A English", parent));
        // Makes the new sub-group the current one, so the import targets it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("studentgroupid", subgroup).commit();
        final File csv = new File(FromStart.sdcard(), "english.csv");
        Files.write(csv.toPath(), "Roux,Ana\nBlanc,Luc\n".getBytes("UTF-8"));
        // Granting storage up front means no permission prompt, so the picker opens after a single
        // idle.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StoragePermissions.PERMISSIONS);
        final DrabeNexActivity main = FromStart.launch();

        main.findViewById(R.id.fabImport).performClick();
        ShadowLooper.idleMainLooper();
        pick(main, csv);
        // The current sub-group shows only the two imported students.
        FromStart.waitFor(() -> main.getSession().loaded && main.getSession().sheets.size() == 2);
        // The parent holds its 2 seeded students plus the 2 imported.
        assertEquals(4, StudentDao.getByClass(parent).size());
        assertEquals(2, StudentDao.getByGroup(subgroup).size());
    }
}
