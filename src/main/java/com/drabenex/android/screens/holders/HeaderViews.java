/*
 * Holds the header widgets that screen view holders share; the fields are public and stay null
 * until a screen assigns them.
 */
package com.drabenex.android.screens.holders;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HeaderViews {
    public LinearLayout headerContainer;
    public ImageButton cancelButton;
    public TextView titleView;
    public TextView subtitleView;
}
