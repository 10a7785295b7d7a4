/*
 * Draws a student's results as a run of month grids, one RecyclerView row per month, from the
 * first of September of the school year that holds the class's earliest entry through the end of
 * the current month. The constructor builds the month list, takes the width available from screen
 * metrics, and calls reloadEvaluations to fill a map from date string to results keyed by parent
 * list id. onCreateViewHolder sizes each month and its 42 day cells. onBindViewHolder numbers the
 * cells for that month and draws, for each day, either every checked evaluation or only the
 * SelectionSource's current one. Taps on a day or a month title go to the ItemActionListener with
 * the tagged date.
 */
package com.drabenex.android.screens.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenex.android.classroomui.TableCellRenderer;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.data.dao.TtListEltSummary;
import com.drabenex.android.tools.DateUtils;
import com.drabenex.android.tools.ImageTools;
import com.drabenex.android.tools.NumberFormatter;
import com.drabenex.android.tools.ScreenMetrics;
import com.drabenex.android.tools.ViewUtils;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.SelectionSource;
import com.drabenex.android.widget.SquareTextView;
import com.teachertoolfree.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder> implements View.OnClickListener{
    /**
     * One Calendar per displayed month, each set to day 1 and each a separate instance.
     */
    public List<Calendar> months;
    /**
     * Number of months shown side by side. It divides the width in onCreateViewHolder and is also
     * the only view type returned; cellSize is derived from it once, in the constructor, so a
     * later change does not resize cells.
     */
    public int viewType = 3;
    private final Record student;

    /**
     * Date string, in DateUtils.formatDate form, mapped to that day's results keyed by parent list
     * id; reloadEvaluations rebuilds it whole.
     */
    private HashMap<String, SparseArray<Assignment>> dateEvaluations;
    final ToolListAdapter.ItemActionListener listener;
    private final SelectionSource selectionSource;
    /**
     * Width left for all months together: screen width minus the toolbar and two month gaps per
     * month.
     */
    private int cellSize;


    public CalendarAdapter( Context context, Record student, ToolListAdapter.ItemActionListener listener, SelectionSource selectionSource) {
        this.student = student;
        this.listener = listener;
        this.selectionSource = selectionSource;

        // With no entry for the class, the calendar starts from the school year of today.
        Date schoolStartDate = TtListDao.getEarliestDate(student.classId);
        if (schoolStartDate == null) {
            schoolStartDate = DateUtils.parseDate(DateUtils.today());
        }

        Date todayDate = DateUtils.parseDate(DateUtils.today());
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(schoolStartDate);
        cal2.setTime(todayDate);

        // The end bound is the last day of the current month, so the first of the current month
        // still passes the loop test.
        cal2.set(Calendar.DATE, cal2.getActualMaximum(Calendar.DAY_OF_MONTH));

        // set to first day of school year (9)
        if (cal1.get(Calendar.MONTH) < Calendar.SEPTEMBER) {
            cal1.set(cal1
                .get(Calendar.YEAR) - 1, Calendar.SEPTEMBER, 1);
        } else {
            cal1.set(cal1
                .get(Calendar.YEAR), Calendar.SEPTEMBER, 1);
        }

        months = new ArrayList<>();
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTime(cal1.getTime());
        // If the start falls after the end, the loop never runs and the calendar has no rows.
        while (tempCal.before(cal2) || tempCal.equals(cal2)) {
            months.add(tempCal);

            // A fresh instance per month is needed because months keeps tempCal itself; calling
            // add on it would shift the stored entry too.
            Calendar nextCal = Calendar.getInstance();
            nextCal.setTime(tempCal.getTime());
            nextCal.add(
                Calendar.MONTH, 1);
            tempCal = nextCal;
        }

        // For example, a 1600 px screen, a 160 px toolbar and a 10 px gap with viewType 3 give
        // 1600 − 160 − 10×2×3 = 1380 px.
        cellSize = ScreenMetrics.getScreenWidth(context)
            - context.getResources().getDimensionPixelOffset(R.dimen.dimen_toolbar_width)
            - context.getResources().getDimensionPixelOffset(R.dimen.dimen_calendar_month_space)*2*viewType;

        // Runs after student is assigned, since the query uses student.id.
        reloadEvaluations();
    }



    /**
     * Binds to the inflated month layout by child position: the root is cast to a LinearLayout
     * whose children 1 to 7 are the weekday header and six week rows, and the 42 day cells are
     * created in code rather than in XML.
     */
    public static final class CalendarViewHolder extends RecyclerView.ViewHolder {
        final TextView monthTitle;
        final LinearLayout weekRow1;
        final LinearLayout weekRow2;
        final LinearLayout weekRow3;
        final LinearLayout weekRow4;
        final LinearLayout weekRow5;
        final LinearLayout weekRow6;
        final LinearLayout weekRow7;

        final List<DayCell> dayCells;


        CalendarViewHolder(View vgcalendarGrid, View.OnClickListener dateClickListener) {
            super(vgcalendarGrid);
            this.monthTitle = (TextView) vgcalendarGrid
                .findViewById(R.id.tv_displaymonth);
            // Row 1 is the weekday header; day cells only go into rows 2 to 7.
            this.weekRow1 = (LinearLayout) ((LinearLayout) vgcalendarGrid).getChildAt(1); // header
            this.weekRow2 = (LinearLayout) ((LinearLayout) vgcalendarGrid).getChildAt(2);
            this.weekRow3 = (LinearLayout) ((LinearLayout) vgcalendarGrid).getChildAt(3);
            this.weekRow4 = (LinearLayout) ((LinearLayout) vgcalendarGrid).getChildAt(4);
            this.weekRow5 = (LinearLayout) ((LinearLayout) vgcalendarGrid).getChildAt(5);
            this.weekRow6 = (LinearLayout) ((LinearLayout) vgcalendarGrid).getChildAt(6);
            this.weekRow7 = (LinearLayout) ((LinearLayout) vgcalendarGrid).getChildAt(7);

            this.dayCells = new ArrayList<>();

            // Six rows of seven cover any month start. Cells 1 to 7 go in the first week row, 8 to
            // 14 in the next, and so on up to 36 to 42 in the last.
            for(int i =1 ; i<=42; i++){
                ViewGroup weekRowCell = weekRow2;
                if(i>35){
                    weekRowCell = weekRow7;
                } else if(i>28){
                    weekRowCell = weekRow6;
                } else if(i>21){
                    weekRowCell = weekRow5;
                } else if(i>14){
                    weekRowCell = weekRow4;
                } else if(i>7){
                    weekRowCell = weekRow3;
                }

                this.dayCells.add(new DayCell(i, weekRowCell, dateClickListener));
            }

        }

        /**
         * One square of the grid: a RelativeLayout whose first child is the day label, with
         * evaluation views added after it during binding.
         */
        public final class DayCell {
            final RelativeLayout cellLayout;
            final int dayNumber;
            final TextView dayLabel;


            public DayCell(int i, ViewGroup weekRow, View.OnClickListener listener) {
                this.dayNumber = i;
                this.cellLayout = new RelativeLayout(weekRow.getContext());
                // Equal weights share the row at first; onCreateViewHolder then replaces these
                // params with a fixed square size.
                this.cellLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams
                    .MATCH_PARENT, 1L));

                ViewUtils.setBackground( cellLayout,
                    ContextCompat.getDrawable(weekRow.getContext(), R.drawable.shape_studentlist_ttlist_date_cell));

                weekRow.addView(cellLayout);

                this.dayLabel = new TextView(weekRow.getContext());
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(LayoutParams
                    .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                this.dayLabel.setLayoutParams(lparams);
                this.dayLabel.setGravity(Gravity.CENTER);
                this.dayLabel.setPadding(5, 1, 5, 1);
                ViewUtils.setBackground(this.dayLabel,
                    ContextCompat.getDrawable(weekRow.getContext(), R.drawable.shape_studentlist_ttlist_date_cell));
                // The label must stay child 0, because binding strips every child above index 0
                // before adding that day's results.
                this.cellLayout.addView(this.dayLabel);

                // The listener passed in is the adapter itself, whose onClick reads the date tag
                // set during binding.
                this.cellLayout.setOnClickListener(listener);

            }

        }




    }

    /**
     * Builds the small view for one result from the evaluation's type. A type with no case returns
     * a blank SquareTextView, and only the count type auto-resizes its text. The boolean case
     * shows the evaluation's icon and ignores the result.
     */
    private static View createEvaluationView(Context context, ListItem evaluation, Assignment result) {
        SquareTextView square = new SquareTextView(context);
        square.setAutoResize(false);
        View evalView = square;

        switch(evaluation.type){
            case TYPE_COUNT: // Disc like
                square.setAutoResize(true);
                // The value is rounded to a whole number, so 2.6 shows as 3.
                square.setText(String.valueOf(Math.round(result.value)));
                ViewUtils.setBackground(evalView, ContextCompat.getDrawable(square
                    .getContext(), R.drawable.shape_counter));
                square.setTextColor(ContextCompat.getColor(square.getContext(), R.color
                    .text_ondark));
                square.setGravity(Gravity.CENTER);
                break;
            case TYPE_BOOLEAN: // Image Bool
                Drawable icon = ImageTools.getIconDrawable(square.getContext(),
                    evaluation.icon);
                // setBackground exists only from API 16; older devices use the deprecated
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    evalView.setBackground(icon);
                } else {
                    evalView.setBackgroundDrawable(icon);
                }

                break;
            case TYPE_LETTER:
                square.setText(result.text); // Letter
                break;
            case TYPE_NUMBER:
                // Shows the formatted value and the evaluation's maximum through a string resource
                // that takes two arguments.
                String txt = square.getResources().getString(R.string.string_eval_number_2,
                    NumberFormatter.format(context, result.value), String.valueOf(evaluation.maxValue));
                square.setText(txt);
                break;
            case TYPE_TEXT:
                square.setText("T");
                break;
            case TYPE_EVALUATIONBYCOLORCODE:
                ImageView image = new ImageView(context);
                // The renderer gets both the square and a new ImageView, and the view it returns
                // replaces the square as the one added to the cell.
                evalView = TableCellRenderer.renderColorCell(evaluation, result, square, image);
                break;
        }

        return evalView;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so all holders share one layout and one size.
        return viewType;
    }

    @Override
    public int getItemCount() {
        return months.size();
    }

    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View calView = LayoutInflater.from(parent.getContext()).inflate(R.layout
            .frag_student_ttlist_auto_calendar, parent, false);

        CalendarViewHolder vm = new CalendarViewHolder(calView, this);

        // The title's click reads the first-of-month tag that binding sets on it.
        vm.monthTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMonthClick((String)v.getTag(R.id.TAG_DATE));
            }
        });

        //  Adjust Day/Month width
        int monthCellWidth = Math.round(cellSize/viewType);
        // cellSize/viewType is integer division, so the rounding changes nothing: 1380 / 3 gives
        // 460 px per month, and 460 / 7 gives 65 px per day, dropping the remainder.
        int dayCellWidth = Math.round(monthCellWidth/7);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(monthCellWidth,
            LayoutParams.WRAP_CONTENT);
        vm.weekRow1.setLayoutParams(lparams);
        // Week rows are one day cell tall, so each day comes out square.
        lparams = new LinearLayout.LayoutParams(monthCellWidth, dayCellWidth);
        vm.weekRow2.setLayoutParams(lparams);
        vm.weekRow3.setLayoutParams(lparams);
        vm.weekRow4.setLayoutParams(lparams);
        vm.weekRow5.setLayoutParams(lparams);
        vm.weekRow6.setLayoutParams(lparams);
        vm.weekRow7.setLayoutParams(lparams);

        lparams = new LinearLayout.LayoutParams(monthCellWidth, LayoutParams.WRAP_CONTENT);
        vm.monthTitle.setLayoutParams(lparams);
        vm.monthTitle.setPadding(0, 20, 0, 20);

        // day
        lparams = new LinearLayout.LayoutParams(dayCellWidth, dayCellWidth);
        // All 42 cells share one params object with sides of dayCellWidth; during binding that
        // width sets the size of the stacked evaluation views.
        for(CalendarViewHolder.DayCell cell : vm.dayCells) {
            cell.cellLayout.setLayoutParams(lparams);
        }
        lparams = new LinearLayout.LayoutParams(dayCellWidth, LayoutParams.WRAP_CONTENT);
        // Assumes the header row holds seven children, one per weekday.
        for(int i =0 ; i<7; i++){
            vm.weekRow1.getChildAt(i).setLayoutParams(lparams);
        }

        return vm;
    }


    @Override
    public void onBindViewHolder(CalendarViewHolder vm, int position) {
        Calendar displayedMonth = months.get(position);

        // The month title pattern comes from resources and is formatted in the configuration
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
            vm.itemView.getResources()
                .getString(R.string.string_calendar_month_formar),
            vm.itemView.getResources().getConfiguration().locale);
        vm.monthTitle.setText(dateFormat.format(displayedMonth.getTime()));
        // Calendar.MONTH is zero-based, hence the +1; the tag is the first day of the month.
        vm.monthTitle.setTag(R.id.TAG_DATE, DateUtils.formatDate(displayedMonth
            .get(Calendar.YEAR), displayedMonth.get(Calendar.MONTH) + 1, 1));

        SparseArray<ListItem> checkedEval = selectionSource.getChecked();

        // Logic to find first day of month
        int firstDay = displayedMonth
            .get(Calendar.DAY_OF_WEEK) - 1; // sunday by default
        // sunday is at position 7, so we change
        if (firstDay == 0) {
            firstDay = 7;
        }

        // Shifts day numbers so Monday is column 1. For a month starting on Wednesday, DAY_OF_WEEK
        // is 4 and firstDay 3, so cells 1 and 2 get −1 and 0 and hide, cell 3 shows 1, and in a
        // 30-day month cell 32 shows 30 while cell 33 hides. A Sunday start maps to 7, so day 1
        // lands in cell 7, and a 31-day month then ends in cell 37, within the 42 cells.
        for (CalendarViewHolder.DayCell cell : vm.dayCells) {
            int cellPos = cell.dayNumber;
            cellPos = cellPos - firstDay + 1;
            if (cellPos <= 0 || displayedMonth.getActualMaximum(Calendar.DAY_OF_MONTH) < cellPos) {
                // INVISIBLE keeps the cell's space, so the remaining days stay in their weekday
                // columns.
                cell.cellLayout.setVisibility(View.INVISIBLE);
                continue;
            }
            // has a number to display
            cell.cellLayout.setVisibility(View.VISIBLE);
            String dateCell = DateUtils.formatDate(displayedMonth.get(Calendar.YEAR),
                displayedMonth
                    .get(Calendar.MONTH) + 1,
                cellPos);
            cell.cellLayout.setTag(R.id.TAG_DATE, dateCell);
            // Single-digit days get a leading zero, so 5 shows as 05.
            cell.dayLabel.setText(cellPos > 9 ? String.valueOf(cellPos) : ("0" + cellPos));

            // Remove prev evaluations
            while(cell.cellLayout.getChildCount()>1){
                // Index 0 is the day label, so removing at 1 again and again clears only the views
                // left by an earlier bind of this recycled cell.
                cell.cellLayout.removeViewAt(1);
            }

            // With no current item, every checked evaluation with a result that day is drawn;
            // otherwise only the current one is.
            if(selectionSource.getCurrentItem() == null){ // display all
                if (dateEvaluations.containsKey(dateCell)) {

                    SparseArray<Assignment> dayResults = dateEvaluations.get(dateCell);

                    int evaluationCount = dayResults.size();


                    List<View> dayDisplayedItems = new ArrayList<>();
                    for (int i = 0; i < evaluationCount; i++) {
                        // Shows only checked
                        if (checkedEval.get(dayResults.keyAt(i)) != null) {
                            // The checked ListItem supplies the type and icon; the result only
                            // supplies the value.
                            ListItem evaluation = checkedEval.get(dayResults.keyAt(i));
                            Assignment result = dayResults.valueAt(i);

                            View evalView = createEvaluationView(cell.cellLayout.getContext(), evaluation, result);
                            dayDisplayedItems.add(evalView);
                        }
                    }

                    int length = dayDisplayedItems.size();
                    float RATIO = 0.8F;

                    // Items stack diagonally within a square 80% of the cell width, using the
                    // width from the params set in onCreateViewHolder. A 65 px cell gives 52 px.
                    // The divisor (length−1)/2+1 uses integer division, so one or two items each
                    // take the full 52 px, three or four take 26 px, and five take about 17 px.
                    // With no items, the divisor is 1 and the loop does not run.
                    int itemSpace = Math.round(
                        (float) Math.round(
                            cell.cellLayout.getLayoutParams().width * RATIO) /((length-1)/2 +1));
                    for (int i = 0; i < length; ++i) {
                        // Margins shrink toward the last item. With three items of 26 px, the
                        // margins are 26, 13 and 0, so each later item sits lower and further left
                        // and is drawn over the ones before it.
                        int mar = Math.round((length-1 - i)*itemSpace/2);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            itemSpace, itemSpace);
                        View evalWView = dayDisplayedItems.get(i);
                        if(length>1) {
                            params.setMargins(mar, 0, 0, mar);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        } else {
                            // A lone item has margin 0 and is pinned to the bottom-right corner.
                            params.setMargins(0, 0, mar, mar);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        }
                        evalWView.setLayoutParams(params);
                        cell.cellLayout.addView(evalWView);

                    }
                }
            } else { // selection based
                ListItem evaluation = selectionSource.getCurrentItem();
                // dayResults may be null here; the containsKey test comes first and ends the &&
                // before dayResults is used.
                SparseArray<Assignment> dayResults = dateEvaluations.get(dateCell);
                if (dateEvaluations.containsKey(dateCell) &&
                        dayResults.get(evaluation.id)!=null) {
                    Assignment result = dayResults.get(evaluation.id);
                    View evalView = createEvaluationView(cell.cellLayout.getContext(), evaluation, result);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                            .WRAP_CONTENT);
                    // The current item's view is centred at its own size instead of being stacked
                    // as a sized square.
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    evalView.setLayoutParams(params);
                    cell.cellLayout.addView(evalView);
                }
            }

        }
    }

    /**
     * Rebuilds the date map from scratch from results grouped by parent list id. It sends no
     * notify, so callers must call notifyDataSetChanged to redraw. Keys are eval.date strings, so
     * a result appears only when its string equals the one formatDate gives a cell.
     */
    public void reloadEvaluations(){

        this.dateEvaluations = new HashMap<>();
        SparseArray<List<Assignment>> results = TtListEltSummary.getByStudentGroupedByParent
            (student.id);
        int count = results.size();
        for(int i = 0; i<count; i++){
            int parentId = results.keyAt(i);
            List<Assignment> evaluations = results.valueAt(i);
            for(Assignment eval : evaluations){
                if (!this.dateEvaluations.containsKey(eval.date)) {
                    this.dateEvaluations.put(eval.date, new SparseArray<Assignment>());
                }
                // A second result for the same parent on the same date replaces the first, because
                // append with an existing key overwrites it.
                this.dateEvaluations.get(eval.date).append(parentId, eval);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String date = (String)v.getTag(R.id.TAG_DATE);
        listener.onDateClick(date);
    }
}
