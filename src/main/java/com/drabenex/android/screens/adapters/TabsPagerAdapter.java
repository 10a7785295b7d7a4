/*
 * Backs a two-page pager in which page 0 is a new StudentListFragment and page 1 a new
 * ClassroomMapFragment; the page count comes from the two titles passed in. createTabView inflates
 * a custom tab label with an icon above the text and attaches it to the matching tab.
 * notifyFragments forwards a row, column and classroom id to whichever pages already exist,
 * finding them by the tag that FragmentPagerAdapter gives its fragments. The map page's title
 * follows the host session's current classroom.
 */
package com.drabenex.android.screens.adapters;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.drabenex.android.screens.ClassroomHostScreen;
import com.drabenex.android.screens.ClassroomMapFragment;
import com.drabenex.android.screens.StudentListFragment;
import com.drabenex.android.screens.ValuesChangedListener;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

public final class TabsPagerAdapter extends FragmentPagerAdapter {

    private final List<String> titles = new ArrayList<>();
    private final SparseArray<View> tabViews = new SparseArray<>();

    private final ClassroomHostScreen host;

    public TabsPagerAdapter(final FragmentManager fm,
                            final ClassroomHostScreen parent,
                            final String categoriesTitle,
                            final String mapTitle) {
        super(fm);

        this.host = parent;
        this.titles.add(categoriesTitle);
        this.titles.add(mapTitle);
    }

    @Override
    public final Fragment getItem(final int i) {
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = new StudentListFragment();
                break;
            case 1:
                fragment = new ClassroomMapFragment();
                break;
        }

        return fragment;
    }

    public final TextView createTabView(final TabLayout tabLayout,
    		                            final int position,
                                        final String title,
                                        final int iconId) {
        final TextView view = (TextView) View.inflate(tabLayout.getContext(), R.layout.custom_tab, null);
        view.setText(title);
        view.setGravity(Gravity.CENTER);
		// iconId becomes the top drawable, and the zeros leave the other sides without one.
		view.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        this.tabViews.append(position, view);
        // When the layout has no tab at this position yet, the view is built and stored but not
        // attached.
        final TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.setCustomView(view);
        }

        return view;
    }

    public final void notifyFragments(final int row, final int col, final int classroomId) {
        // Pages whose fragment has not been created yet are skipped; each existing fragment is
        // cast to ValuesChangedListener.
        for (int i = 0; i < this.getCount(); i++) {
            final Fragment fragment = findFragment(i);
            if (fragment != null) {
                ((ValuesChangedListener) fragment).onValuesChanged(row, col, classroomId);
            }
        }
    }

    @Override
    public final int getCount() {
        // Always 2, since the constructor adds exactly two titles and nothing else changes the
        // list.
        return this.titles.size();
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        CharSequence title;
        // Position 1, the map, shows the selected classroom's name and falls back to the map title;
        // position 0, the student list, uses the first title.
        if (position==1) {
        	title=host.getSession().classroom != null ? host.getSession().classroom.name : titles.get(1);
        }
        else
        {
        	title = titles.get(0);
        }
        
        return title;
    }

    // fragments created by this adapter are tagged with the pager id and position
    public final Fragment findFragment(final int position) {
        // For a pager with id 100, page 1 is found under "android:switcher:100:1"; this relies on
        // the host's ViewPager being the one this adapter fills.
        return host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + host.getViewPager().getId() + ":" + position);
    }
}
