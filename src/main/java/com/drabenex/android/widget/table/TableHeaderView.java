/*
 * Builds the header block shown above the StudentGridView rows. It is a vertical layout with a top
 * row holding one description label and a bottom row of photo, first name, last name and age
 * labels. The visibility of the bottom labels follows the session settings, which are read from
 * model.controller once at construction, so later changes are not picked up by this view. After
 * both rows are added, equalizeWidths widens the bottom labels so that together they match the top
 * label's measured width plus a margin.
 */
package com.drabenex.android.widget.table;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenex.android.tools.ViewUtils;
import com.teachertoolfree.android.R;

/**
 * This class will render the header view for the {@link StudentGridView}.
 */
@SuppressLint("ViewConstructor")
public final class TableHeaderView extends LinearLayout {
    /**
     * Supplies the controller whose session settings choose the shown columns.
     */
    final StudentGridView model;
    LinearLayout leftRow;
    LinearLayout rightRow;

    public TableHeaderView(Context context, StudentGridView model) {
        super(context);
        this.model = model;

        setOrientation(VERTICAL);

        leftRow = new LinearLayout(getContext());
        leftRow.setOrientation(HORIZONTAL);

        rightRow = new LinearLayout(getContext());
        rightRow.setOrientation(HORIZONTAL);

        // The description label fills the top row; margins of 1, 0, 1, 1 leave a 1 px gap on every
        // side except the top.
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        cellParams.setMargins(1, 0, 1, 1);
        cellParams.weight = 1.f;

        TextView view = new TextView(getContext());
        view.setText(R.string.sdbStudentDescription);
        view.setPadding(30, 5, 30, 5);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_dark));
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.text_ondark));
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(cellParams);

        leftRow.addView(view);

        view = this.createLabel(getContext().getResources().getString(R.string.photo));

        // Hidden columns stay in the row as GONE, so the index order is always photo, first name,
        // last name, age.
        if(!this.model.controller.getSession().settings.showPicture) {
            view.setVisibility(View.GONE);
        }

        rightRow.addView(view);

        view = this.createLabel(getContext().getResources().getString(R.string.txtFirstname));

        if(!this.model.controller.getSession().settings.showFirstName) {
            view.setVisibility(View.GONE);
        }

        rightRow.addView(view);

        view = this.createLabel(getContext().getResources().getString(R.string.txtLastname));

        if(!this.model.controller.getSession().settings.showLastName) {
            view.setVisibility(View.GONE);
        }

        rightRow.addView(view);

        view = this.createLabel(getContext().getResources().getString(R.string.string_age));

        if(!this.model.controller.getSession().settings.showAge) {
            view.setVisibility(View.GONE);
        }

        rightRow.addView(view);

        this.addView(leftRow);
        // The top row is added first and the column labels below it, matching the vertical
        // orientation.
        this.addView(rightRow);

        equalizeWidths();
    }

    /**
     * Each bottom label starts at the photo width dimension on one line, with the colours of the
     * top label inverted.
     */
    private TextView createLabel(String label) {
        LinearLayout.LayoutParams rightCellParams = new LinearLayout.LayoutParams(
                (int) this.getResources().getDimension(R.dimen.photo_width),
                LinearLayout.LayoutParams.MATCH_PARENT);
        rightCellParams.setMargins(1, 1, 1, 1);
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setPadding(30, 5, 30, 5);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.text_ondark));
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_dark));
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(rightCellParams);
        view.setLines(1);

        return view;
    }

    /**
     * Spreads the width the left cell has over the right cells evenly.
     */
    private void equalizeWidths() {
        int rightChildren = rightRow.getChildCount();

        // This is the top label's width as ViewUtils.measureWidth reports it; equalizeWidths runs
        // in the constructor, before any layout pass.
        int leftChildWidth = ViewUtils.measureWidth(this.leftRow.getChildAt(0));
        int rightChildrenWidth = 0;
        // Hidden (GONE) cells take no room, so only the shown ones are counted and measured.
        int shownChildren = 0;

        for(int i = 0; i < rightChildren; i++) {
            if(rightRow.getChildAt(i).getVisibility() != View.GONE) {
                ++shownChildren;
                rightChildrenWidth += ViewUtils.measureWidth(this.rightRow.getChildAt(i));
            }
        }
        // Adds 10 px per shown right cell to the target width, e.g. three right cells add 30 px.
        leftChildWidth += 10 * shownChildren;
        // Worked numbers: a 400 px top label with three shown cells becomes 430; if those cells
        // measure 400 in total, extraWidth is 30 and each cell gets 10 px.
        int extraWidth = leftChildWidth - rightChildrenWidth;
        int extra = extraWidth;

        if(shownChildren != 0) {
            // Rounded up, so the shown cells together reach the left width: a 10 px difference
            // over 3 cells gives 4 px each.
            extra = (int) Math.ceil(extra / (double) shownChildren);
        }

        // Only a shortfall is spread; when the bottom cells are already as wide or wider, nothing
        // changes.
        if(extraWidth > 0) {
            for(int i = 0; i < rightChildren; i++) {
                View child = rightRow.getChildAt(i);
                LinearLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // A width of 0 or below is either 0 or the MATCH_PARENT or WRAP_CONTENT flag, so
                // the measured width is used as the base; a set pixel width is increased directly.
                // GONE cells also get the extra but take no room.
                if (lp.width <= 0) {
                    lp.width = ViewUtils.measureWidth(child) + extra;
                } else {
                    lp.width += extra;
                }
            }
        }
    }
}
