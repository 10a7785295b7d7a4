/*
 * Robolectric test of the main screen's help overlay. It launches the activity on a freshly reset
 * database and toggles the help menu item twice, checking that the overlay, the content and the
 * footer swap visibility and that the display state is -1 while help shows. It then reopens help
 * and checks that Back hides it and sets the display state back to 0 without finishing the
 * activity.
 */
package com.drabenex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.drabenex.android.TestDatabase;
import com.teachertoolfree.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * J25: the help overlay of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpOverlayTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from an empty database, so the launch takes the same path on each run.
        TestDatabase.reset();
    }

    @Test
    public void helpMenuItemTogglesTheOverlayAndBackClosesIt() throws Exception {
        final DrabeNexActivity activity = FromStart.launch();
        final View help = activity.findViewById(R.id.rlHelp);
        assertEquals(View.GONE, help.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_help);
        // The menu click posts work to the main looper, and idling runs that work before any
        // visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llContent).getVisibility());
        // The footer goes INVISIBLE rather than GONE, so it keeps its layout space while the
        // content is removed.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llFooter).getVisibility());
        assertEquals(-1, activity.displayState.getDisplay());

        shadowOf(activity).clickMenuItem(R.id.menu_help);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, help.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llContent).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llFooter).getVisibility());

        // Back closes the help instead of leaving the app.
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, help.getVisibility());
        assertEquals(0, activity.displayState.getDisplay());
        assertEquals(false, activity.isFinishing());
    }
}
