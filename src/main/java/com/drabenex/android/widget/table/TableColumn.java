/*
 * Holds the views of one header column built by TableRowBuilder: a vertical rowLayout with a
 * cellFrame for the label, an optional icon, and an optional subRow of TableSubCells. The builder
 * fills the package-private fields before use. addSubCell creates a one-line text cell, adds it to
 * this column's list and registers it by item id in the owner's textCellsById. bindValue writes
 * the label, and for colour-code items it draws the codes as circles under it.
 */
package com.drabenex.android.widget.table;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenex.android.model.ListItem;
import com.drabenex.android.tools.ImageTools;
import com.teachertoolfree.android.R;

import java.util.List;

final class TableColumn {
    FrameLayout cellFrame;
    LinearLayout rowLayout;
    TextView textView;
    int id;
    /**
     * Created by the builder before any addSubCell call; each sub cell also keeps this column as
     * its owner.
     */
    List<TableSubCell> subCells;
    LinearLayout subRow;
    TableRowBuilder owner;
    ImageView iconView;

    public TableSubCell addSubCell(Context context, ListItem item) {
        final TableSubCell subCell = new TableSubCell();
        subCell.textView = new TextView(context);
        subCell.textView.setPadding(5, 5, 5, 5);
        subCell.textView.setTextColor(ContextCompat.getColor(context, R.color.primary));
        subCell.textView.setBackgroundColor(ContextCompat.getColor(context,
                R.color.text_ondark));
        subCell.textView.setGravity(Gravity.CENTER);

        // Fixed base width, full height and weight 1, so the sub cells share the sub row's extra
        // width equally.
        LinearLayout.LayoutParams subCellParams = new LinearLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.dimen_table_line_width),
                LinearLayout.LayoutParams.MATCH_PARENT);
        subCellParams.setMargins(1,1,1,1);
        subCellParams.weight = 1.f;

        subCell.textView.setLayoutParams(subCellParams);
        subCell.textView.setLines(1);
        subCell.id = item.id;
        subCell.owner = this;
        subCell.bind(item);

        subCells.add(subCell);
        // SparseArray.put replaces an earlier entry, so a repeated item id keeps only the last sub
        // cell in the owner's map, though both cells stay in subCells.
        this.owner.textCellsById.put(item.id, subCell);

        return subCell;
    }

    public void bindValue(ListItem item) {
        switch(item.type) {
            case TYPE_BOOLEAN:
                textView.setText(item.name);

                if(item.iconData == null) {
                    this.iconView.setImageDrawable(ImageTools
                            .getIconDrawable(textView.getContext(), item.icon));
                } else {
                    this.iconView.setImageDrawable(ImageTools
                            .decodeDrawable(textView.getResources(), item.iconData,
                                    textView.getResources().getDimensionPixelSize(R.dimen.ttlist_icon_width),
                                    textView.getResources().getDimensionPixelSize(R.dimen.ttlist_icon_height)));
                }

                break;
            case TYPE_EVALUATIONBYCOLORCODE:

                textView.setText(item.name);
                // A value such as "#FF0000;#00FF00" gives two codes; each must be a form
                // Color.parseColor accepts, or it throws IllegalArgumentException.
                String[] colorCodes = item.colorCodes.split(";");

                // One circle per color code, drawn side by side below the text
                int maxLineWidth = textView.getResources().getDimensionPixelSize(R.dimen.dimen_table_line_width);
                // For example, a 300 px line with 3 codes gives 100 px circles: a 300x100 bitmap
                // with centres at x 50, 150 and 250 and radius 50.
                int maxCircleWidth = Math.round(maxLineWidth / colorCodes.length);
                Bitmap colorCodeBitmap = Bitmap.createBitmap(maxLineWidth, maxCircleWidth, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(colorCodeBitmap);

                int position = 0;

                for(String colorCode : colorCodes) {
                    Paint p = new Paint();

                    p.setStyle(Paint.Style.FILL);
                    p.setColor(Color.parseColor(colorCode));
                    canvas.drawCircle((position * maxCircleWidth) + (maxCircleWidth / 2),
                            (maxCircleWidth / 2), (maxCircleWidth / 2), p);

                    position++;
                }

                canvas.save();
                // The bitmap becomes the bottom compound drawable, shown under the label at its
                // own size.
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                        new BitmapDrawable(textView.getResources(), colorCodeBitmap));

                break;
            default:
                textView.setText(item.name);
                break;
            case TYPE_NUMBER:
                // Shows the name together with its maximum value through the string_eval_number
                // format.
                textView.setText(String.format(
                        textView.getResources().getString(R.string.string_eval_number), item.name, item.maxValue));
                break;
        }
    }
}
