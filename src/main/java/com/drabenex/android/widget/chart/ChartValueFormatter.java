/*
 * Formats chart point labels. When a point carries an Assignment whose list item has the letter
 * type, the label is the assignment's text. In every other case it is the number with one decimal.
 */
package com.drabenex.android.widget.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;

import java.text.DecimalFormat;

/**
 * Custom formatter used to set the chart values.
 */
public final class ChartValueFormatter implements ValueFormatter {
    private final DecimalFormat decimalFormat;

    public ChartValueFormatter() {
        StringBuilder b = new StringBuilder();

        // The loop runs once, giving the pattern ###,###,###,##0.0: grouped thousands and one
        // decimal, so 1234.56 prints as 1,234.6 in an English locale.
        for (int i = 0; i <= 0; i++) {
            if (i == 0) {
                b.append(".");
            }

            b.append("0");
        }

        decimalFormat = new DecimalFormat("###,###,###,##0" + b.toString());
    }

    @Override
    public String getFormattedValue(float value, Entry entry) {
        if (entry.getData() != null) {
            Assignment assignment = (Assignment) entry.getData();

            // Each label does one lookup by list id; with no matching item, the number format is
            // used.
            ListItem item = TtListDao.getById(assignment.ttListId);

            if (item != null) {
                switch (item.type) {
                    case TYPE_LETTER:
                        return assignment.text;
                    default:
                        return decimalFormat.format(value);
                }
            }
        }

        return decimalFormat.format(value);
    }
}
