package com.drabenex.android.screens;

/**
 * Callback carrying a ScreenAction code, a list id and a student id.
 */
public interface ValuesChangedListener {
    void onValuesChanged(int action, int itemId, int studentId);
}
