package com.drabenex.android.screens;

/**
 * Callback carrying a group id, a selected count and a type.
 */
public interface ValuesChangedListener {
    void onValuesChanged(int groupId, int selectedCount, int type);
}
