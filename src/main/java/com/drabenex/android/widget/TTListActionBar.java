/*
 * Builds a two-line title bar for an ActionMode: a vertical LinearLayout holding a title and a
 * subtitle TextView, installed with setCustomView as soon as it is constructed. Text goes in
 * through setTitle for the title and straight through the public subtitle field. Callers keep this
 * object to update the bar while the mode is open.
 */
package com.drabenex.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teachertoolfree.android.R;

/**
 * Custom view for an action mode, showing a title and a subtitle
 */
public final class TTListActionBar {
    public final TextView subtitle;
    private final TextView title;

    @SuppressLint("PrivateResource")
    public TTListActionBar(Context context, ActionMode mode) {
        /* The actionbar is just a layout which contains 2 textviews: title & subtitle */
        final LinearLayout llayout = new LinearLayout(context);
        llayout.setOrientation(LinearLayout.VERTICAL);
        llayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                              LinearLayout.LayoutParams.MATCH_PARENT));
        /* Assemble title */
        title = new TextView(context);
        // Both labels get wrap_content height and weight 1, so they split the bar's height
        // equally. The title sits at the bottom of its half and the subtitle at the top of its
        // half, which brings the two lines together in the middle.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                               LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        title.setLayoutParams(lparams);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        /* Use a fixed text color resource */
        title.setTextColor(ContextCompat.getColor(context, R.color.text_ondark));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                R.dimen.abc_text_size_title_material_toolbar));
        llayout.addView(title);
        /* Assemble subtitle */
        subtitle = new TextView(context);
        lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        subtitle.setLayoutParams(lparams);
        subtitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        /* Use a fixed text color resource */
        subtitle.setTextColor(ContextCompat.getColor(context, R.color.text_ondark));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                R.dimen.abc_text_size_subtitle_material_toolbar));
        llayout.addView(subtitle);
        // The layout is attached only here, and no reference to it is kept besides the two labels.
        mode.setCustomView(llayout);
    }

    /**
     * Only the title text changes here. The subtitle has no setter and is written through its
     * field.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }
}
