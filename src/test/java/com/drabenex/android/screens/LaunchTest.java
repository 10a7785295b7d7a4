/*
 * Robolectric tests of the launcher's start-up. Each test resets the database, starts the activity
 * through FromStart, and polls until the session is loaded or the notice dialog has closed. The
 * tests cover the free-edition notice with its countdown and store link, the help texts held back
 * while the notice shows, the defaults created on a first start, and the two tabs. They also cover
 * the failed-open path, where a directory blocks the database file, and a print-capture intent
 * that skips the notice. seed() is static and package-private, so other test classes in the
 * package can build the same data.
 */
package com.drabenex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drabenex.android.FreeEditionDialog;
import com.drabenex.android.TestDatabase;
import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.data.dao.ClassroomOrganizationDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.Classroom;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.Record;
import com.drabenex.android.model.StudentPlace;
import com.drabenex.android.tools.DateUtils;
import com.teachertoolfree.android.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J1: the launcher from the start as the user sees it: the free-edition notice, the database load
 * and the main screen. Its seed gives the data for the tests of the other main-screen jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        // A reset before each test makes every run a first start, so the default lists and layouts
        // checked below are created fresh.
        TestDatabase.reset();
    }

    /**
     * A database with data: two groups, two classrooms, students in both groups. The current group
     * (the second, so that group and classroom ids differ) uses the first classroom, a grid of two
     * rows of 2 + 1 seats; Ann sits on seat 1, Bob on seat 3, Cid has no seat. Returns the ids
     * {group, classroom, Ann, Bob, Cid}.
     */
    static int[] seed() {
        final Context context = RuntimeEnvironment.getApplication();
        // Gets the helper instance for the application context before any DAO insert runs.
        DatabaseHelper.getInstance(context);
        StudentGroupDao.insert(new ClassroomStats(0, "Class 5A", 0));
        final int group = StudentGroupDao.insert(new ClassroomStats(0, "Class 6B", 0));
        // The layout string has two newline-separated rows of four comma-separated cells, three of
        // them p, which matches the two rows of 2 + 1 seats.
        final int room = (int) ClassroomDao.insert(new Classroom(0, "Room 12", 0, "p,p,v,p\np,p,v,p", null));
        // The Lab classroom is stored with no layout and is never linked to the current group or
        // given a seat.
        ClassroomDao.insert(new Classroom(0, "Lab", 1, null, null));
        final int ann = (int) StudentDao.insert(new Record(0, "Lee", "Ann", DateUtils.twelveYearsAgo(), group, true));
        final int bob = (int) StudentDao.insert(new Record(0, "Ray", "Bob", DateUtils.twelveYearsAgo(), group, false));
        final int cid = (int) StudentDao.insert(new Record(0, "Moe", "Cid", DateUtils.twelveYearsAgo(), group, false));
        // Dan goes into group id 1 rather than the current group, so the current group keeps
        // exactly Ann, Bob and Cid.
        StudentDao.insert(new Record(0, "Fox", "Dan", DateUtils.twelveYearsAgo(), 1, false));
        StudentPlaceDao.insert(new StudentPlace(ann, room, 1, group));
        StudentPlaceDao.insert(new StudentPlace(bob, room, 3, group));
        // commit() writes synchronously, so both keys are stored before any activity under test
        // reads them; the classroom key is suffixed with the group id, one entry per group.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("studentgroupid", group).putInt("classroomid" + group, room).commit();
        return new int[]{group, room, ann, bob, cid};
    }

    @Test
    public void launchShowsNoticeThenMainScreenWithBothTabs() throws Exception {
        final DrabeNexActivity activity = FromStart.start(null);
        // Advances one second of looper time so the countdown has ticked; the text reads 9 or 8
        // depending on where the tick lands.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(notice instanceof FreeEditionDialog);
        assertTrue(notice.getDialog().isShowing());
        final String seconds = ((TextView) notice.getDialog().findViewById(R.id.tv_countdown)).getText().toString();
        // Passing the text as the assertion message shows the actual countdown value if it fails.
        assertTrue(seconds, seconds.equals("9") || seconds.equals("8"));
        // The notice holds back the help texts until FREE_EDITION_DONE.
        FromStart.waitFor(() -> activity.getSession() != null && activity.getSession().loaded);
        assertTrue(activity.getSession().hideHelp);

        // Waits for the notice fragment to be removed; the help flag is checked only after that.
        FromStart.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        assertFalse(activity.getSession().hideHelp);
        // First start: the default lists and seat layouts are there.
        assertEquals(3, TtListDao.getAll().size());
        assertEquals(3, ClassroomOrganizationDao.getAll().size());

        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        // Tab 0 uses a custom TextView, so its label is read from getCustomView() and not from the
        // tab's own text.
        assertEquals(activity.getString(R.string.main_tab_students),
                ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        // No group and no classroom yet: the map shows its no-data text.
        assertNull(activity.getSession().studentGroup);
        final ClassroomMapFragment map = FromStart.map(activity);
        assertNotNull(map);
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void databaseThatCannotOpenClosesTheLoadingDialogAndBuildsNoScreen() throws Exception {
        // A folder where the database file should be: opening it fails.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.defaultDatabaseName()).mkdirs());
        final DrabeNexActivity activity = FromStart.start(null);
        // The loading dialog is found among all shown dialogs by its ProgressDialog type; the test
        // waits first for it to appear, then for it to be dismissed.
        FromStart.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        final Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        FromStart.waitFor(() -> !loading.isShowing());
        // An extra second of looper time lets any posted UI work run, so the null checks below are
        // not read too early.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A list toolbar with no adapter and a null session together show that the main screen was
        // never set up.
        assertNull(((RecyclerView) activity.findViewById(R.id.rvListToolbar)).getAdapter());
        assertNull(activity.getSession());
    }

    @Test
    public void storeLinkWithoutStoreAppOpensTheWebListingAndClosesTheNotice() throws Exception {
        // No app handles market: links here; a browser handles the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Resolution is registered for this exact intent, so the address has to match the one the
        // notice opens.
        final Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.drabenex.android"));
        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        final DrabeNexActivity activity = FromStart.start(null);
        FromStart.waitFor(() -> activity.getSession() != null && activity.getSession().loaded);
        final DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        notice.getDialog().findViewById(R.id.tv_commercial_link).performClick();
        ShadowLooper.idleMainLooper();
        // The started activity carries the web address, which shows the store link fell back to
        // the browser listing.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertFalse(activity.getSession().hideHelp);
    }

    @Test
    public void printCaptureStartSkipsTheNotice() throws Exception {
        final int[] ids = seed();
        // The intent carries the print flag plus the group and classroom ids returned by seed().
        final Intent capture = new Intent();
        capture.putExtra("com.drabenex.android.screens.ClassroomMapFragment.printscreen", true);
        capture.putExtra("com.drabenex.android.screens.DrabeNexAbstractActivity.studentgroup", ids[0]);
        capture.putExtra("com.drabenex.android.screens.ClassroomMapFragment.classroom", ids[1]);
        final DrabeNexActivity activity = FromStart.start(capture);
        ShadowLooper.idleMainLooper();
        // After one idle there is still no dialog fragment, so the notice was never added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        FromStart.waitFor(() -> activity.getSession() != null && activity.getSession().loaded);
        assertFalse(activity.getSession().hideHelp);
        // The session picks up Room 12, the classroom seeded as the current group's choice.
        assertEquals("Room 12", activity.getSession().classroom.name);
    }
}
