/*
 * Draws two kinds of table cell on a shared pair of views, a text view and an image view, showing
 * one and hiding the other. renderColorCell matches the item's semicolon-separated colour codes
 * against the assignment's semicolon-separated marks, where "1" means selected. It then paints
 * either one circle for the first marked colour or a row of circles with the unmarked ones faded.
 * renderCount shows the assignment's value as a whole number on a counter background.
 */
package com.drabenex.android.classroomui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.tools.ViewUtils;
import com.drabenex.android.widget.SquareTextView;
import com.teachertoolfree.android.R;

public final class TableCellRenderer {

    public static View renderColorCell(ListItem listItem, Assignment assignment,
                                       SquareTextView squareTextView, ImageView colorCodeImage)
    {
        // The text view is shared with other cell kinds, so the auto-resize and background that
        // renderCount sets are undone before use.
        squareTextView.setAutoResize(false);
        ViewUtils.setBackground(squareTextView, null);
        // the available colors codes for this cell
        String[] codes = listItem.colorCodes.split(";");
        // which colors are selected on this cell
        String[] marks = new String[codes.length];
        // a text value is utilized for storing the values of selected colour codes
        if (assignment != null && assignment.text != null)
        {
            // Marks line up with codes by position: the text "0;1;0" against three codes selects
            // only the second code. Entries past the end of the text stay null, and the "1".equals
            // tests below treat null as unmarked.
            String[] values = assignment.text.split(";");
            // Marks beyond the number of codes (left by a colour taken off the list) are dropped.
            System.arraycopy(values, 0, marks, 0, Math.min(values.length, marks.length));
        }
        if (listItem.colorCoded)
        {
            // only the first marked colour is shown
            String chosenColor = null;
            for (int i=0; i<codes.length; i++)
            {
                if ("1".equals(marks[i]))
                {
                    chosenColor = codes[i];
                    break;
                }
            }

            if (chosenColor == null)
            {
                // no color code has been selected:
                // just show a textual "-"
                squareTextView.setText("-");
                squareTextView.setVisibility(View.VISIBLE);
                colorCodeImage.setVisibility(View.INVISIBLE);
                return squareTextView;
            }

            // create a circle colour with the selected colour
            int squareWidth = colorCodeImage.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_table_line_width);
            // The circle is centred in a square as wide as a table line, with a radius of a
            // quarter of that width: a width of 48 px gives centre 24 and radius 12.
            int center = squareWidth / 2;
            Bitmap colorCodeBitmap = Bitmap.createBitmap(squareWidth, squareWidth, Bitmap.Config.ARGB_8888);
            Canvas colorCodeCanvas = new Canvas(colorCodeBitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor(chosenColor));
            colorCodeCanvas.drawCircle(center, center, center/2, paint);
            colorCodeCanvas.save();

            // show it
            colorCodeImage.setImageDrawable(new BitmapDrawable(colorCodeImage.getResources(), colorCodeBitmap));
            squareTextView.setVisibility(View.INVISIBLE);
            colorCodeImage.setVisibility(View.VISIBLE);
            return colorCodeImage;
        }
        else
        {
            // all colours are shown as a row of circles, the unmarked ones dimmed
            int squareWidth = colorCodeImage.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_table_line_width);
            // Each colour gets an equal slice of the width by integer division, and the bitmap is
            // one slice tall so each circle fits its slice. A width of 60 px with three codes
            // gives 20 px slices, centres at 10, 30 and 50, and radius 10.
            int boxWidth = Math.round(squareWidth/codes.length);
            Bitmap colorCodeBitmap = Bitmap.createBitmap(squareWidth, boxWidth, Bitmap.Config.ARGB_8888);
            Canvas colorCodeCanvas  = new Canvas(colorCodeBitmap);
            for (int index = 0; index < codes.length; index++)
            {
                String code = codes[index];
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor(code));
                if (!"1".equals(marks[index]))
                {
                    // Unmarked colours keep their hue but take an alpha from a fraction resource
                    // scaled to 0 to 255; a fraction of 0.5 would give 128.
                    paint.setAlpha(Math.round(colorCodeImage.getResources().getFraction(
                            R.fraction.alphaDisableIconTTList, 1, 1) * 255));
                }
                colorCodeCanvas.drawCircle((index * boxWidth + boxWidth/2), boxWidth/2, boxWidth/2, paint);
            }
            colorCodeCanvas.save();
            colorCodeImage.setImageDrawable(new BitmapDrawable(colorCodeImage.getResources(), colorCodeBitmap));
            squareTextView.setVisibility(View.INVISIBLE);
            colorCodeImage.setVisibility(View.VISIBLE);
            return colorCodeImage;
        }

    }

    public static void renderCount(Assignment assignment, SquareTextView squareTextView)
    {
        // A missing assignment counts as zero, and the cast keeps only the integer part of the
        // value.
        int count = assignment == null ? 0 : (int) assignment.value;
        squareTextView.setText(String.valueOf(count));
        squareTextView.setAutoResize(true);
        ViewUtils.setBackground(squareTextView, ContextCompat.getDrawable(squareTextView.getContext(), R.drawable.shape_counter));
        squareTextView.setTextColor(ContextCompat.getColor(squareTextView.getContext(), R.color.text_ondark));
        // Centring is added only for RelativeLayout params, since addRule exists only on that
        // type; other parents leave the position as it is.
        if (squareTextView.getLayoutParams() instanceof RelativeLayout.LayoutParams){
            ((RelativeLayout.LayoutParams) squareTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        squareTextView.setVisibility(View.VISIBLE);
    }
}
