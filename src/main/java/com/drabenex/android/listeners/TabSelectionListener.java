package com.drabenex.android.listeners;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.drabenex.android.screens.ClassroomHostScreen;

/**
 * Tab listener bound to a {@link ViewPager}.
 *
 * Reports the tab changes to the container screen as mode changes.
 */
public final class TabSelectionListener extends TabLayout.ViewPagerOnTabSelectedListener {
    /**
     * Screen that holds the classroom tabs.
     */
    public ClassroomHostScreen screen;
    /**
     * Set by {@link #onTabSelected}; makes the next {@link #onTabUnselected} call skip its mode change.
     */
    private boolean suppressNextCallback = false;

    /**
     * Constructor.
     *
     * @param pViewPager -- the pager switched by the tabs
     */
    public TabSelectionListener(final ViewPager pViewPager) {
        super(pViewPager);
    }

    @Override
    public void onTabSelected(final TabLayout.Tab pTab) {
        // Positions other than 0 and 1 change no mode but still arm the suppression below.
        switch (pTab.getPosition()) {
            case 0:
                screen.setMode(ClassroomHostScreen.Mode.FIRST_TAB_SELECTED);
                break;
            case 1:
                screen.setMode(ClassroomHostScreen.Mode.SECOND_TAB_SELECTED);
                break;
        }
        // Set after the mode change so that the unselect callback arriving for this same switch is
        // skipped and does not override the selected mode.
        suppressNextCallback = true;
        super.onTabSelected(pTab);
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab pTab) {
        // Only one unselect call is skipped per select; a second unselect without a new select
        // reports a mode change again.
        if (!suppressNextCallback) {
            switch (pTab.getPosition()) {
                case 0:
                    screen.setMode(ClassroomHostScreen.Mode.FIRST_TAB_UNSELECTED);
                    break;
                case 1:
                    screen.setMode(ClassroomHostScreen.Mode.SECOND_TAB_UNSELECTED);
                    break;
            }
        } else {
            suppressNextCallback = false;
        }
        super.onTabUnselected(pTab);
    }
}
