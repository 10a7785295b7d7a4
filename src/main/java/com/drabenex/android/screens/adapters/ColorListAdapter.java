/*
 * Shows a row of circular swatches, one for each color string, and reports the tapped swatch's
 * position and color to a listener. setColorList has to run before the adapter is measured,
 * because colors starts out null and getItemCount reads its size. Binding recolors each holder's
 * circle drawable with the parsed color.
 */
package com.drabenex.android.screens.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.SwatchHolder> {

  public List<String> colors;
  final ColorClickListener listener;
  

  public interface ColorClickListener {

    void onColorClick(final int viewPosition, final String color);
  }


  public ColorListAdapter(final ColorClickListener listener) {
    this.listener = listener;
  }

  @Override
  public final int getItemCount() {
    return this.colors.size();
  }

  @Override
  public final SwatchHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    final ImageView view = new ImageView(parent.getContext());
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    view.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.coloredcircles));
    return new SwatchHolder(view);
  }

  @Override
  public final void onBindViewHolder(final SwatchHolder holder, final int position) {
    // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
    // text it cannot parse, so every entry must be a valid color string.
    final String color = this.colors.get(position);
    ((GradientDrawable) holder.swatch.getDrawable()).setColor(Color.parseColor(color));

    holder.swatch.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(final View view) {
        // The color is the one captured at bind time, while the position is read at click time.
        listener.onColorClick(holder.getAdapterPosition(), color);
      }
    });
  }

  /**
   * Splits on semicolons, so "#FF0000;#00FF00" gives two entries. String.split drops trailing
   * empty strings, so a final ";" adds nothing, but "a;;b" yields an empty middle entry. The list
   * is replaced without notifying the adapter.
   */
  public final void setColorList(final String colorList) {
    this.colors = new ArrayList<>();
    final String[] colorStrs = colorList.split(";");

    Collections.addAll(this.colors, colorStrs);
  }
  
  public static final class SwatchHolder extends RecyclerView.ViewHolder {

    final ImageView swatch;

    SwatchHolder(final View view) {
        super(view);
        this.swatch = (ImageView) view;
    }
}
  
}
