package com.drabenex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drabenex.android.ClassFixture;
import com.drabenex.android.TestDatabase;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.teachertoolfree.android.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

/**
 * J3: arranging the students of the current group on the seats of the current classroom.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrangeStudentsTest {

    private int group;
    private int room;
    private int ann;
    private int bob;
    private int cid;

    @Before
    public void setUp() throws Exception {
        TestDatabase.reset();
        final int[] ids = LaunchTest.seed();
        group = ids[0];
        room = ids[1];
        ann = ids[2];
        bob = ids[3];
        cid = ids[4];
    }

    /** Launches past the notice and opens the classroom tab. */
    private static ClassroomMapFragment openMap(final DrabeNexActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The pager's smooth scroll to the tab ends in the next frame drawn, which the host does not draw.
        ((ViewPager) activity.findViewById(R.id.viewpager)).computeScroll();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return FromStart.map(activity);
    }

    /**
     * The finger goes down on the dragged view and moves: the app's touch listener starts the drag.
     * The window then gets the drag as the system sends it (start, drop on the target's centre,
     * end), and routes it to the drag listeners the app registered.
     */
    private static void drag(final View dragged, final View target) {
        final long now = SystemClock.uptimeMillis();
        dragged.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        dragged.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 60, 0));
        final int[] at = new int[2];
        target.getLocationInWindow(at);
        final View window = target.getRootView();
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, dragged));
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, at[0] + target.getWidth() / 2f,
                at[1] + target.getHeight() / 2f, dragged));
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0, dragged));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static DragEvent dragEvent(final int action, final float x, final float y, final View dragged) {
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(dragged).build();
    }

    private int seatOf(final int student) {
        return StudentPlaceDao.find(student, group, room).seatId;
    }

    /** Taps the panel's menu, takes the entry at index and confirms it. */
    private static void panelMenu(final DrabeNexActivity activity, final int index) {
        activity.findViewById(R.id.iv_popupmenu).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static int shown(final ClassroomMapFragment map, final int seat) {
        return (Integer) map.seatViews.get(seat).getTag(R.id.STUDENT_ID);
    }

    /** Whether the action bar shows the main menu's "Move". */
    private static boolean moveShown(final DrabeNexActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.menu_movestudent).isVisible();
    }

    private static ViewGroup panel(final DrabeNexActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.studentwithnoplace);
    }

    @Test
    public void moveModeDragsArePersistedAndShownAfterRestart() throws Exception {
        // The group has no classroom yet: the one chosen from the footer shows "Move" at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("classroomid" + group).commit();
        DrabeNexActivity activity = FromStart.launch();
        ClassroomMapFragment map = openMap(activity);
        assertFalse(moveShown(activity));
        activity.findViewById(R.id.tvFooterClassroom).performClick();
        ShadowLooper.idleMainLooper();
        ClassFixture.row((RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), "Room 12")
                .performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(moveShown(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_movestudent);
        ShadowLooper.idleMainLooper();
        map = FromStart.map(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_menu_student).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_studentmove_locked).getVisibility());
        // Only Cid has no seat.
        assertEquals(1, panel(activity).getChildCount());
        assertEquals(cid, panel(activity).getChildAt(0).getTag(R.id.STUDENT_ID));

        // A tap on Ann whose finger trembles by two pixels is a click, not a drag: her page opens.
        final long now = SystemClock.uptimeMillis();
        final View annSeat = map.seatViews.get(1);
        annSeat.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        annSeat.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 7, 6, 0));
        annSeat.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 7, 6, 0));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowWindowManagerGlobal.getLastDragClipData());
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().contains("Ann"));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        // Cid from the panel to the empty seat 2, onto Ann (a swap), then Bob back to the panel.
        drag(panel(activity).getChildAt(0), map.seatViews.get(2));
        assertEquals(2, seatOf(cid));
        assertEquals(cid, shown(map, 2));
        assertEquals(map.getSeatingConfig().cellWidth, map.seatViews.get(2).getLayoutParams().width);
        assertEquals(0, panel(activity).getChildCount());
        drag(map.seatViews.get(2), map.seatViews.get(1));
        assertEquals(1, seatOf(cid));
        assertEquals(2, seatOf(ann));
        assertEquals(ann, shown(map, 2));
        drag(map.seatViews.get(3), activity.findViewById(R.id.hscrollstudentwithnoplace));
        assertEquals(0, seatOf(bob));
        assertEquals(0, shown(map, 3));
        assertEquals(bob, panel(activity).getChildAt(0).getTag(R.id.STUDENT_ID));
        // Bob from the panel onto Cid: Cid goes to the panel.
        drag(panel(activity).getChildAt(0), map.seatViews.get(1));
        assertEquals(1, seatOf(bob));
        assertEquals(0, seatOf(cid));
        assertEquals(cid, panel(activity).getChildAt(0).getTag(R.id.STUDENT_ID));
        // A student dropped on his own seat stays there.
        drag(map.seatViews.get(1), map.seatViews.get(1));
        assertEquals(1, seatOf(bob));

        // After a restart the map shows the same places, still in move mode.
        activity.finish();
        activity = FromStart.launch();
        map = openMap(activity);
        assertEquals(bob, shown(map, 1));
        assertEquals(ann, shown(map, 2));
        assertEquals(0, shown(map, 3));
        assertEquals(cid, panel(activity).getChildAt(0).getTag(R.id.STUDENT_ID));
    }

    @Test
    public void assignAllAndResetPlacesAfterConfirmingAndMovingLockedWhileAListIsCurrent() throws Exception {
        final DrabeNexActivity activity = FromStart.launch();
        ClassroomMapFragment map = openMap(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_movestudent);
        ShadowLooper.idleMainLooper();
        map = FromStart.map(activity);
        // Ann moves to the last seat; Bob goes back to the panel (his place row stays, with no
        // seat); Cid never had a seat.
        drag(map.seatViews.get(1), map.seatViews.get(6));
        assertEquals(6, seatOf(ann));
        assertEquals(0, shown(map, 1));
        drag(map.seatViews.get(3), activity.findViewById(R.id.hscrollstudentwithnoplace));
        assertEquals(2, panel(activity).getChildCount());

        // Assign all: both get the highest free seats, 5 and 4.
        panelMenu(activity, 1);
        assertEquals(9, seatOf(bob) + seatOf(cid));
        assertEquals(6, seatOf(ann));
        assertEquals(0, panel(activity).getChildCount());
        assertEquals(bob, shown(map, seatOf(bob)));

        // Reset places: every student of the group is without a seat in this classroom.
        panelMenu(activity, 0);
        assertNull(StudentPlaceDao.find(ann, group, room));
        assertEquals(3, panel(activity).getChildCount());
        assertEquals(0, shown(map, 6));

        // With a current list the panel is locked and a drag is refused.
        shadowOf(activity).clickMenuItem(R.id.menu_ttlist);
        ShadowLooper.idleMainLooper();
        SeatingMapTest.listRow(activity, "Evaluation").performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_studentmove_locked).getVisibility());
        drag(panel(activity).getChildAt(0), map.seatViews.get(1));
        assertEquals(0, shown(map, 1));
        assertNull(StudentPlaceDao.find(ann, group, room));
    }
}
