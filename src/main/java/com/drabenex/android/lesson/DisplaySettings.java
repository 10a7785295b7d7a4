package com.drabenex.android.lesson;

/**
 * Display preferences of the seating map and the student table, loaded from the default
 * preferences by ClassroomPrefs.loadSettings: which student fields are shown, the default and
 * bounding sizes of a classroom grid, and the spacing between tables.
 */
public final class DisplaySettings {
    public boolean showPicture;
    public boolean showFirstName;
    public boolean showLastName;
    public boolean showAge;
    public boolean showGender;

    public int colCount;
    public int colMax;
    public int colMin;
    public int rowCount;
    public int rowMax;
    public int rowMin;

    public int tableHorizontalSpace;
    public int tableVerticalSpace;
    /** The width of the aisle between tables. */
    public int tableRoadWidth;
}
