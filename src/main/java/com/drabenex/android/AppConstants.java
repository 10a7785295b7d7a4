package com.drabenex.android;

import com.teachertoolfree.android.R;

/**
 * App-wide constants.
 */
public final class AppConstants {

    /**
     * The palettes of secondary shades, looked up by reflection by ColorPickerAdapter.loadColors:
     * the field "secondary_colors_" + a primary colour of R.array.primary_colors without its '#'
     * holds the id of the string-array of its shades.
     */
    public static final class ColorResources {
        public static final int secondary_colors_F44336 = R.array.secondary_colors_F44336;
        public static final int secondary_colors_FF9800 = R.array.secondary_colors_FF9800;
        public static final int secondary_colors_FFEB3B = R.array.secondary_colors_FFEB3B;
        public static final int secondary_colors_4CAF50 = R.array.secondary_colors_4CAF50;
        public static final int secondary_colors_2196F3 = R.array.secondary_colors_2196F3;
        public static final int secondary_colors_9C27B0 = R.array.secondary_colors_9C27B0;
        public static final int secondary_colors_795548 = R.array.secondary_colors_795548;
        public static final int secondary_colors_9E9E9E = R.array.secondary_colors_9E9E9E;

        private ColorResources() {
        }
    }

    private AppConstants() {
    }
}
