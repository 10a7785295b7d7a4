/*
 * Builds the fixed left part of the student table: a column header on top and, below it, a
 * vertically scrolling list of student rows showing photo, first name, last name and age.
 * refresh() rebuilds every row from model.students, using photo thumbnails loaded for the
 * session's student group and the column widths and cell height from the shared StudentGridView.
 * updateColumnVisibility() then applies the session's show settings to both the header and the
 * rows, and resizes the row cells. The scroll view is a SyncScrollView so that vertical scrolling
 * can be matched with the body table built by TableBodyView.
 */
package com.drabenex.android.widget.table;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabenex.android.data.dao.PhotoDao;
import com.drabenex.android.model.Thumbnail;
import com.drabenex.android.lesson.LessonSheet;
import com.drabenex.android.tools.DateUtils;
import com.drabenex.android.tools.ImageTools;
import com.drabenex.android.tools.ViewUtils;
import com.teachertoolfree.android.R;

/**
 * =========================================================================
 * Description: Vue contenant les en-têtes (en colonne) et la photo pour
 *  les Lignes des élèves.
 * Dependency: TableHeaderView
 * ==========================================================================
 * Vues Dépendantes:
 * LinearLayout ===> TableHeaderView
 *        |
 *        |____ ScrollView ====> TableRowContainer (LinearLayout)
 *
 */
public final class LeftBodyView extends HorizontalScrollView {

    /**
     * Holds rowContainer and sits below the header, so the header stays in place while the student
     * rows scroll vertically.
     */
    ScrollView leftScroll;
    TableHeaderView headerView;
    LinearLayout rowContainer;

    /**
     * Shared grid model that supplies the students, column widths, cell height and session
     * settings, and receives the clicks on each row.
     */
    StudentGridView model;

    public LeftBodyView(Context context, StudentGridView m) {
        super(context);
        model = m;
        // Vertical stack of the header above the scroll view; the whole stack scrolls horizontally
        // as this view.
        LinearLayout c = new LinearLayout(getContext());
        c.setOrientation(LinearLayout.VERTICAL);

        // The tag marks this as the left scroll view, so that SyncScrollView instances can find
        // each other and keep their vertical scrolling in step.
        leftScroll = new SyncScrollView(getContext(), model);
            leftScroll.setTag("LEFT_BODY_SCROLLVIEW_TAG");
            leftScroll.setVerticalScrollbarPosition(SCROLLBAR_POSITION_LEFT);
            ViewUtils.styleScrollView(leftScroll);

        rowContainer = new LinearLayout(getContext());
            rowContainer.setOrientation(LinearLayout.VERTICAL);

        headerView = new TableHeaderView(getContext(), model);

        // Add to layout
        c.addView(headerView);
        c.addView(leftScroll);
        leftScroll.addView(rowContainer);
        addView(c);
    }

    /**
     * Rebuilds one row per sheet, in the order of model.students. Row i here must line up with the
     * cells that TableBodyView.rebuild makes for sheet i.
     */
    public final void refresh() {

        // Every row is removed first, so repeated refresh calls rebuild the list instead of
        // appending duplicates.
        rowContainer.removeAllViews();
        // Thumbnails are loaded once per refresh for the whole group and looked up by student id
        // inside the loop.
        final SparseArray<Thumbnail> thumbnails = PhotoDao.getByGroup(model.controller.getSession().getStudentGroupId());

        String dateText;
        String firstName;
        String lastName;
        int index = 0;
        int mod = 0;
        byte[] face;
        for (LessonSheet each : model.students) {
            LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
            rowContainer.addView(row);

            // The last column shows the age in years as text, despite the variable name.
            dateText = "" + DateUtils.ageInYears(each.item.birthDate);
            firstName = each.item.firstName;
            lastName = each.item.name;
            // A student with no stored thumbnail gets a null face and falls back to the default
            // face icon below.
            Thumbnail t = thumbnails.get(each.item.id);
            face = (t == null) ? null : t.data;
            mod = index % 2;
            // The photo cell is square, with its side set by the first column width; with a width
            // of 120 the image is 120 by 120, and it is decoded at that size.
            int s = model.columnWidths[0];
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(s, s);
                params.setMargins(1, 1, 1, 1);
                params.weight = 1;

            ImageView view = new ImageView(getContext());
                if(face != null) view.setImageDrawable(ImageTools.decodeDrawable(getResources(), face, s, s));
                else view.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_face_48dp));
                // Backgrounds alternate by row parity: even rows use the primary color and odd
                // rows the on-dark color, matching the text cells made by createCell.
                view.setBackgroundColor(ContextCompat.getColor(getContext(), mod == 0 ? R.color.primary : R.color.text_ondark));
                view.setPadding(5, 5, 5, 5);
                view.setLayoutParams(params);

            // Add views to Layout
            row.addView(view);
            // Cells must be added in this order (photo, first name, last name, age), because
            // updateColumnVisibility reaches them by child index 0 to 3.
            row.addView(createCell(firstName, model.columnWidths[1], index));
            row.addView(createCell(lastName, model.columnWidths[2], index));
            row.addView(createCell(dateText, model.columnWidths[3], index));
            // The student id tag lets the model's click handler tell which student was tapped.
            row.setTag(R.id.STUDENT_ID, each.item.id);
            row.setOnClickListener(model);

            // This pass runs over every row built so far, so once the loop ends each row has had
            // its visibility and heights set.
            updateColumnVisibility();

            ++index;
        }
    }

    /**
     * Shows or hides the header and the row cells by the four classroom settings, and sets every
     * row cell to model.cellHeight. Each row must have at least four children, in the order photo,
     * first name, last name, date.
     */
    public final void updateColumnVisibility() {
        // Update Header View
        TableHeaderView header = headerView;
        // The header's first four children follow the same settings as the row cells, so each
        // header cell shows or hides together with its column.
        if(header.model.controller.getSession().settings.showPicture)
            header.rightRow.getChildAt(0).setVisibility(View.VISIBLE);
        else header.rightRow.getChildAt(0).setVisibility(View.GONE);
        if(header.model.controller.getSession().settings.showFirstName)
            header.rightRow.getChildAt(1).setVisibility(View.VISIBLE);
        else header.rightRow.getChildAt(1).setVisibility(View.GONE);
        if(header.model.controller.getSession().settings.showLastName)
            header.rightRow.getChildAt(2).setVisibility(View.VISIBLE);
        else header.rightRow.getChildAt(2).setVisibility(View.GONE);
        if(header.model.controller.getSession().settings.showAge)
            header.rightRow.getChildAt(3).setVisibility(View.VISIBLE);
        else header.rightRow.getChildAt(3).setVisibility(View.GONE);

        LinearLayout row;
        for (int i = 0; i < rowContainer.getChildCount(); ++i) {
            row = (LinearLayout) rowContainer.getChildAt(i);

            if(model.controller.getSession().settings.showPicture)
                row.getChildAt(0).setVisibility(View.VISIBLE);
            else row.getChildAt(0).setVisibility(View.GONE);
            if(model.controller.getSession().settings.showFirstName)
                row.getChildAt(1).setVisibility(View.VISIBLE);
            else row.getChildAt(1).setVisibility(View.GONE);
            if(model.controller.getSession().settings.showLastName)
                row.getChildAt(2).setVisibility(View.VISIBLE);
            else row.getChildAt(2).setVisibility(View.GONE);
            if(model.controller.getSession().settings.showAge)
                row.getChildAt(3).setVisibility(View.VISIBLE);
            else row.getChildAt(3).setVisibility(View.GONE);

            // The photo cell starts with its column width as height; here every cell, photo
            // included, is set to the model's cell height.
            row.getChildAt(0).getLayoutParams().height = model.cellHeight;
            row.getChildAt(1).getLayoutParams().height = model.cellHeight;
            row.getChildAt(2).getLayoutParams().height = model.cellHeight;
            row.getChildAt(3).getLayoutParams().height = model.cellHeight;
        }
    }

    @SuppressLint("RtlHardcoded")
    private TextView createCell(String content, int w, int index) {
        TextView textField;
        // Each text cell gets the width of its column and the model's cell height, with a
        // one-pixel margin so the background leaves a grid line.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, model.cellHeight);
            lp.setMargins(1, 1, 1, 1);
            lp.weight = 1;

            textField = new TextView(getContext());
                textField.setText(content);
                textField.setSingleLine();
                textField.setEllipsize(TextUtils.TruncateAt.END);
                // Text and background colors swap with row parity: row 0 gets on-dark text on the
                // primary color, and row 1 gets primary text on the on-dark color.
                textField.setTextColor(ContextCompat.getColor(getContext(), (index % 2) == 0 ? R.color.text_ondark : R.color.primary));
                textField.setBackgroundColor(ContextCompat.getColor(getContext(), (index % 2) != 0 ?  R.color.text_ondark : R.color.primary));
                textField.setPadding(5, 5, 5, 5);
                textField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                textField.setLayoutParams(lp);
        return textField;
    }

}
