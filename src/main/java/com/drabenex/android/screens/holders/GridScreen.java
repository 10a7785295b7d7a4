/*
 * Adds the row and column pickers and the rows layout that ClassroomMapFragmentEdit binds and then
 * passes to the grid builders.
 */
package com.drabenex.android.screens.holders;

import com.drabenex.android.widget.MyLinearLayout;
import com.drabenex.android.widget.NumberPicker;

public final class GridScreen extends HeaderViews {
    public NumberPicker rowPicker;
    public NumberPicker colPicker;
    public MyLinearLayout rowsLayout;
}
