/*
 * Decides at launch whether to show the free edition dialog, and holds the integer mode constants,
 * with DEFAULT_MODE fixed to the first of them.
 */
package com.drabenex.android;

import android.content.Intent;
import android.os.Bundle;

import com.drabenex.android.screens.DrabeNexActivity;

/**
 * Utility methods to control the way the app will start
 *
 */
public final class LaunchHelper {

    public static final int DEFAULT_MODE = Mode.VALUE_ONE;

    /** This build is the free edition, so it always runs in the limited mode. */
    public static final int mode = Mode.INAPP_LIMITED;

    /**
     * Shows the free edition dialog unless the activity is being restored or
     * was started for a print screen. True indicates that the dialog was shown.
     */
    public static boolean showIntroIfFirstRun(final Bundle savedInstanceState,
            DrabeNexActivity activity) {
        boolean shown = false;
        Intent i = activity.getIntent();
        // The dialog appears only on a fresh start, when no saved state exists. It is skipped when
        // the intent extras carry the print screen key. A missing intent or missing extras still
        // counts as a fresh start.
        if (savedInstanceState == null && (i == null || i.getExtras()==null || !i.getExtras().containsKey("com.drabenex.android.screens.ClassroomMapFragment.printscreen"))) {
            FreeEditionDialog.show(activity);
            shown = true;
        }

        return shown;
    }

    public final static class Mode {
        public static final int VALUE_ONE = 1;

        public static final int VALUE_TWO = 2;

        /** The free edition without in-app purchase: at most 5 student groups. */
        public static final int INAPP_LIMITED = VALUE_ONE;

        private static final int[] VALUES = { VALUE_ONE, VALUE_TWO };

        protected Mode() {

        }
    }

}
