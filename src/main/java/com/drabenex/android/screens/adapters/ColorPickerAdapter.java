/*
 * Offers a palette of colors chosen by classroom type and keeps one of them selected, highlighting
 * its swatch and reporting the chosen hex string. loadColors has to run before the adapter is
 * shown, because it fills colors and sets selectedColor, which binding compares against every
 * swatch. The selection is tracked both as a color string and as the ImageView last highlighted,
 * and both the tap handler and binding move that highlight. A selectedColor that is not in the
 * palette highlights no swatch.
 */
package com.drabenex.android.screens.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabenex.android.AppConstants;
import com.drabenex.android.tools.ViewUtils;
import com.teachertoolfree.android.R;

import java.lang.reflect.Field;

public final class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorHolder> {

	  String[] colors;
	  public String selectedColor;
	  ImageView selectedView;
	  final ColorSelectionListener listener;

	  public ColorPickerAdapter(final ColorSelectionListener listener) {
	    this.listener = listener;
	  }

	  @Override
	  public final int getItemCount() {
	    return this.colors.length;
	  }

	  @Override
	  public final ColorHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
	    final ImageView view = new ImageView(parent.getContext());
	    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
	            ViewGroup.LayoutParams.WRAP_CONTENT);
	    // Right and bottom margins of 20 raw pixels space the swatches apart.
	    params.setMargins(0,0,20,20);
	    view.setLayoutParams(params);
	    view.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.coloredcircles));
	    view.setClickable(true);
	    view.setFocusable(true);
	    ViewUtils.setBackground(view,
	            ContextCompat.getDrawable(view.getContext(), R.drawable.list_item_selector));
	    return new ColorHolder(view);
	  }

	  /**
	   * A null or empty type selects the primary palette. Any other type is resolved by
	   * reflection, so a type such as "T5" reads the public static int field secondary_colors_5 on
	   * AppConstants.ColorResources.
	   */
	  public final void loadColors(final Context context, final String classroomTypeString,
	          final String selectedColor) {
	    if (classroomTypeString == null || "".equals(classroomTypeString)) {
	      this.colors = context.getResources().getStringArray(R.array.primary_colors);
	    } else {
	      // If the field lookup fails, the exception is printed and the primary palette is used, as
	      // for a null type, so colors is neither null nor a former palette.
	      try {
	        // the palette array resource is looked up by name, without the type's first character
	        final Field field = AppConstants.ColorResources.class.getField("secondary_colors_"
	                + classroomTypeString.substring(1));
	        // getInt(null) reads the static field, and its value is used as the string-array
	        // resource id.
	        this.colors = context.getResources().getStringArray(field.getInt(null));
	      } catch (final Exception e) {
	        e.printStackTrace();
	        this.colors = context.getResources().getStringArray(R.array.primary_colors);
	      }
	    }
	    // A null or empty selection falls back to the palette's first entry; any other value is
	    // kept as given, even if it is not in the palette.
	    if (selectedColor != null && !selectedColor.equals("")) {
	      this.selectedColor = selectedColor;
	    } else {
	      this.selectedColor = colors[0];
	    }
	  }

	  @Override
	  public final void onBindViewHolder(final ColorHolder holder, final int position) {
	    final String color = this.colors[position];

	    ((GradientDrawable) holder.swatch.getDrawable()).setColor(Color.parseColor(color));

	    holder.swatch.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public final void onClick(final View view) {
	        // The color is read by the current adapter position, not the bound one, so it follows
	        // later reordering.
	        selectedColor = colors[holder.getAdapterPosition()];

	        if (selectedView != null) {
	          selectedView.setSelected(false);
	        }

	        selectedView = holder.swatch;

	        selectedView.setSelected(true);

	        // The listener is told on every tap, including a tap on the swatch that is already
	        // selected.
	        listener.onColorSelected(selectedColor);
	      }
	    });

	    // Marks this swatch when it holds the selected color; a recycled holder that no longer
	    // matches is cleared.
	    if (selectedColor.equals(color)) {
	      // Clears the previously highlighted view, which may belong to another holder, before
	      // this one takes over.
	      if (selectedView != null) {
	        selectedView.setSelected(false);
	      }

	      selectedView = holder.swatch;

	      holder.swatch.setSelected(true);
	    } else {
	      holder.swatch.setSelected(false);
	    }
	  }
	  
	  public static final class ColorHolder extends RecyclerView.ViewHolder {

	    final ImageView swatch;

	    ColorHolder(final View view) {
	      super(view);
	      this.swatch = (ImageView) view;
	    }
	  }

	  public interface ColorSelectionListener {

	    void onColorSelected(final String hexColor);
	  }

}
