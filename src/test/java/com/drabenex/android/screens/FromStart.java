package com.drabenex.android.screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupClassroomDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.Classroom;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.Record;
import com.drabenex.android.model.StudentPlace;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support, not a test: starts the launcher as the home screen does, lets the free-edition
 * notice count down and close, and follows the screens the app starts.
 */
public final class FromStart {

    private FromStart() {
    }

    /** Runs the main looper, 100 ms at a time, until the condition holds (the tasks run on threads). */
    public static void waitFor(final Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.call());
    }

    /** Starts the launcher as the home screen does, with the given extras if any. */
    public static DrabeNexActivity start(final Intent extras) {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        return Robolectric.buildActivity(DrabeNexActivity.class, launch).setup().get();
    }

    /** The main screen past the free-edition notice, its lesson loaded. */
    public static DrabeNexActivity launch() throws Exception {
        final DrabeNexActivity activity = start(null);
        waitFor(() -> activity.getSession() != null && activity.getSession().loaded
                && activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The seating map of the main screen. */
    public static ClassroomMapFragment map(final DrabeNexActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ClassroomMapFragment) {
                return (ClassroomMapFragment) fragment;
            }
        }
        throw new AssertionError("no map");
    }

    /**
     * A returning user's data: group 5A, current, with two students seated in room 1 (the first
     * default layout). Returns the group id.
     */
    public static int classWithTwoStudents() {
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        final int group = StudentGroupDao.insert(new ClassroomStats(0, "5A", 0));
        final int room = (int) ClassroomDao.insert(new Classroom(0, "Room 1", 1, null, null));
        StudentGroupClassroomDao.insert(room, group);
        final int lea = (int) StudentDao.insert(new Record(0, "Martin", "L\u00e9a", "1/2/2012", group, true));
        final int tom = (int) StudentDao.insert(new Record(0, "Petit", "Tom", "3/4/2012", group, false));
        StudentPlaceDao.insert(new StudentPlace(lea, room, 1, group));
        StudentPlaceDao.insert(new StudentPlace(tom, room, 2, group));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("studentgroupid", group).putInt("classroomid" + group, room).commit();
        return group;
    }

    /**
     * Gives the device a mounted shared storage in a new folder, with Download under it as on a
     * phone, and returns the folder.
     */
    public static File sdcard() throws Exception {
        final Path root = RuntimeEnvironment.getTempDirectory().create("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return root.toFile();
    }

    /** Answers the screen's last permission request: the user allows storage access. */
    public static void allowStorage(final Activity activity) {
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(request != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // All zeros: PERMISSION_GRANTED for each.
        final int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    /** Creates the screen that the given one started last, with its intent. */
    public static <T extends Activity> T next(final Activity from, final Class<T> type) {
        final Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
