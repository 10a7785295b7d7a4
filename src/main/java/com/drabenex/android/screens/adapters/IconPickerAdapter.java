/*
 * Shows the icons of one typed-array resource as 96-pixel tiles and keeps one selected index,
 * drawn as the activated state. A tap on a different tile moves selectedIndex and asks
 * RecyclerView to rebind the old and new positions, and that binding sets the activated flags.
 * Every tap, including one on the current tile, calls onIconSelected. selectedIndex is public, and
 * setSelectedIndex folds values that are too large back to 0.
 */
package com.drabenex.android.screens.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.drabenex.android.tools.ViewUtils;
import com.teachertoolfree.android.R;

public final class IconPickerAdapter extends RecyclerView.Adapter<IconPickerAdapter.IconHolder> {

  private final TypedArray icons;
  final IconSelectionListener listener;
  public int selectedIndex;


  public IconPickerAdapter(final Context context, final IconSelectionListener listener) {
    this.icons = context.getResources().obtainTypedArray(R.array.iagvIcon);
    this.setSelectedIndex(0);
    this.listener = listener;
  }

  @Override
  public final int getItemCount() {
    return this.icons.length();
  }

  @Override
  public final IconHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    final ImageView view = new ImageView(parent.getContext());
    // Tiles are 96 by 96 raw pixels, not scaled by screen density.
    view.setLayoutParams(new AbsListView.LayoutParams(96, 96));
    view.setPadding(0, 0, 0, 0);
    ViewUtils.setBackground(view, ContextCompat.getDrawable(parent.getContext(),
            R.drawable.list_item_selectorv3));
    return new IconHolder(view);
  }

  @Override
  public final void onBindViewHolder(final IconHolder holder, final int position) {
    // Each bind loads a drawable from the typed array for this position.
    final Drawable iconDrawable = this.icons.getDrawable(position);

    holder.icon.setImageDrawable(iconDrawable);

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(final View view) {
        if (selectedIndex != holder.getAdapterPosition()) {
          // Only a non-negative old index is notified, so a negative selectedIndex skips that
          // rebind.
          if (selectedIndex >= 0) notifyItemChanged(selectedIndex);
          selectedIndex = holder.getAdapterPosition();
          notifyItemChanged(holder.getAdapterPosition());
        }
        listener.onIconSelected();
      }
    });

    // Both the tile and its icon are marked activated, so state selectors on either of them
    // respond.
    holder.itemView.setActivated(selectedIndex == position);
    holder.icon.setActivated(selectedIndex == position);
  }

  /**
   * Values at or beyond the icon count become 0, so with 10 icons a value of 12 gives 0. Negative
   * values are kept, which leaves no tile activated.
   */
  public final void setSelectedIndex(final int value) {
    if (value >= icons.length()) {
      this.selectedIndex = 0;
    } else {
      this.selectedIndex = value;
    }
  }

  public static final class IconHolder extends RecyclerView.ViewHolder {

    final ImageView icon;

    IconHolder(final View view) {
        super(view);
        this.icon = (ImageView) view;
    }
  }

  public interface IconSelectionListener {

    void onIconSelected();
  }


}
