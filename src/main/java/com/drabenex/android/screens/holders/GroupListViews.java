/*
 * Plain holder for a searchable list screen, kept on top of the header fields: a filter area with
 * a search input and image, two grids, a list and a footer area with its label. Every field starts
 * null.
 */
package com.drabenex.android.screens.holders;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenex.android.widget.ExpandableHeightGridView;
import com.drabenex.android.widget.ExpandableHeightListView;

public final class GroupListViews extends HeaderViews {
    public LinearLayout filterContainer;
    public ImageView imageView;
    public EditText searchInput;
    public ExpandableHeightGridView firstGrid;
    public LinearLayout footerContainer;
    public TextView footerLabel;
    public ExpandableHeightGridView secondGrid;
    public ExpandableHeightListView itemListView;
}
