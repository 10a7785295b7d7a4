/*
 * Robolectric test of the seating map tab for the current group, run on a database reset before
 * each test and then seeded. The test stores a mark and a small JPEG thumbnail for the student at
 * ids[2] and turns on the age preference before launching. It checks the footer, the classroom tab
 * title and each seat view's text, colour, background and picture. It then drives the list toolbar
 * to show that a tap on a filled seat opens the student view when no list is current, and opens an
 * entry dialog once a long tap has made a list current. findText and listRow are view-tree lookups
 * used by the test, and StudentPagesTest-style helpers are not involved.
 */
package com.drabenex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.data.dao.PhotoDao;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.Thumbnail;
import com.drabenex.android.tools.DateUtils;
import com.teachertoolfree.android.R;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J2: the seating map of the current group, on a database with data.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatingMapTest {

    @Before
    public void setUp() throws Exception {
        // Resetting here gives every test the same starting database, so ids and list numbers do
        // not depend on test order.
        TestDatabase.reset();
    }

    /** The view under parent showing the given text, or null. */
    static View findText(final View parent, final String text) {
        // A match needs the exact full text and the view itself being VISIBLE; a hidden TextView
        // with the same text is not returned.
        if (parent instanceof TextView && text.equals(((TextView) parent).getText().toString())
                && parent.getVisibility() == View.VISIBLE) {
            return parent;
        }
        // The search is depth-first in child order, so the first matching view in that order is
        // returned.
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                final View found = findText(((ViewGroup) parent).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for a non-matching leaf, or a group with no matching descendant.
        return null;
    }

    /** The row of the list toolbar naming the given list. */
    static View listRow(final DrabeNexActivity activity, final String name) {
        // getChildCount on a RecyclerView counts only the rows currently attached, so a list whose
        // row is not laid out is not found.
        final RecyclerView toolbar = (RecyclerView) activity.findViewById(R.id.rvListToolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Rows without a tvName view give null here and are skipped.
            final TextView nameView = (TextView) toolbar.getChildAt(i).findViewById(R.id.tvName);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return toolbar.getChildAt(i);
            }
        }
        // Throwing AssertionError fails the test at the lookup and names the missing list.
        throw new AssertionError("no list " + name);
    }

    @Test
    public void mapShowsStudentsOnTheirSeatsAndTapsFollowTheCurrentList() throws Exception {
        // The seeded ids are used by index: ids[2] is the student whose seat is checked as Ann's
        // below.
        final int[] ids = LaunchTest.seed();
        // Ann has 15 in the default evaluation list (list 1, made on the first start).
        TtListEltDao.insert(new Assignment(0, 1, ids[2], null, 15f, DateUtils.today()));
        final ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // Any small bitmap works here; the test only checks that a stored thumbnail makes the
        // picture view visible.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, photo);
        PhotoDao.insert(new Thumbnail(ids[2], photo.toByteArray()));
        // commit() writes synchronously, so the value is stored before the activity starts; the
        // "12 yrs" suffix asserted below is expected with it on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_student_age", true).commit();
        final DrabeNexActivity activity = FromStart.launch();
        assertEquals("Class 6B", ((TextView) activity.findViewById(R.id.tvFooterGroup)).getText().toString());
        assertEquals("Room 12", ((TextView) activity.findViewById(R.id.tvFooterClassroom)).getText().toString());
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Idling runs the work queued by the tab selection before the tab's custom view is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Room 12", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());

        final ClassroomMapFragment map = FromStart.map(activity);
        // Seats are indexed by position: 1 holds Ann, 2 is empty and 3 holds Bob.
        assertEquals(6, map.seatViews.size());
        final RelativeLayout annSeat = map.seatViews.get(1);
        assertEquals(ids[2], annSeat.getTag(R.id.STUDENT_ID));
        assertEquals("Ann LEE 12 yrs", ((TextView) annSeat.findViewById(R.id.tv_text)).getText().toString());
        // Ann's seat is told apart by its background resource, Bob's by the text colour checked
        // below.
        assertEquals(R.drawable.table_girl, shadowOf(annSeat.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, annSeat.findViewById(R.id.ivPicture).getVisibility());
        // Bob has no thumbnail, so his picture view is GONE while Ann's is VISIBLE.
        assertEquals(View.GONE, map.seatViews.get(3).findViewById(R.id.ivPicture).getVisibility());
        final TextView bobName = (TextView) map.seatViews.get(3).findViewById(R.id.tv_text);
        assertEquals("Bob RAY 12 yrs", bobName.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.place_boy), bobName.getCurrentTextColor());
        // An empty seat carries the student tag 0, not null.
        assertEquals(0, map.seatViews.get(2).getTag(R.id.STUDENT_ID));

        // An empty seat does nothing outside move mode.
        map.seatViews.get(2).performClick();
        // No started activity means the click on the empty seat did nothing that leaves the
        // screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The list toolbar from the menu; a tap checks the evaluation list, whose mark Ann's seat shows.
        shadowOf(activity).clickMenuItem(R.id.menu_ttlist);
        ShadowLooper.idleMainLooper();
        // The row is looked up after idling so the toolbar opened from the menu has laid out its
        // rows.
        final View list = listRow(activity, "Evaluation");
        list.performClick();
        ShadowLooper.idleMainLooper();
        final RecyclerView marks = (RecyclerView) annSeat.findViewById(R.id.rvTTlist);
        // One item means only the checked evaluation list is shown on Ann's seat.
        assertEquals(1, marks.getAdapter().getItemCount());
        assertNotNull(findText(marks, "15/20"));

        // No current list: a tap on Ann opens her student view.
        annSeat.performClick();
        ShadowLooper.idleMainLooper();
        // The student view is a layout inside the same activity, so it is checked by visibility
        // rather than by a started activity.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llStudent).getVisibility());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back hides the student view again, leaving the map ready for the next tap.
        assertEquals(View.GONE, activity.findViewById(R.id.llStudent).getVisibility());

        // A long tap makes the list current: the seat shows its value and a tap opens the entry dialog.
        list.performLongClick();
        ShadowLooper.idleMainLooper();
        // With a current list, the seat's own current-value field shows Ann's mark.
        assertEquals("15/20", ((TextView) annSeat.findViewById(R.id.tv_ttlist_current)).getText().toString());
        annSeat.performClick();
        // getLatestDialog returns the last dialog shown; together with the hidden student view it
        // proves the tap went to entry and not to the student.
        final Dialog entry = ShadowDialog.getLatestDialog();
        assertTrue(entry.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.llStudent).getVisibility());
    }
}
