/*
 * Lists the letters from one string-array resource as centered labels, with exactly one of them
 * selected. The constructor picks the position of the first letter equal to selectedLetter, or 0
 * when it is null or absent. A tap moves selectedPosition and rebinds the old and new rows, so
 * binding redraws the selected state. The adapter has no callback; the choice lives only in the
 * public selectedPosition field.
 */
package com.drabenex.android.screens.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabenex.android.tools.ViewUtils;
import com.teachertoolfree.android.R;

public final class LetterPickerAdapter extends RecyclerView.Adapter<LetterPickerAdapter.LetterHolder> {

	  public final String[] letters;
	  public int selectedPosition;
	    
	  /**
	   * With letters {"A","B","C"}, "B" gives position 1 and "Z" gives 0; the early return on a
	   * match skips the fallback below.
	   */
	  public LetterPickerAdapter(final Context context, final String selectedLetter) {
	    this.letters = context.getResources().getStringArray(R.array.saLetters);
	    int i = 0;
	    if (selectedLetter != null) {
	      for (final String letter : this.letters) {
	        if (letter.equals(selectedLetter)) {
	          this.selectedPosition = i;
	          return;
	        }
	
	        i++;
	      }
	    }
	    this.selectedPosition = 0;
	  }

	  @Override
	  public final int getItemCount() {
	    return this.letters.length;
	  }

	  @Override
	  public final LetterHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
	    final TextView label = new TextView(parent.getContext());
	    label.setGravity(Gravity.CENTER);
	    ViewUtils.setBackground(label,
	            ContextCompat.getDrawable(parent.getContext(), R.drawable.list_item_selector));
	    return new LetterHolder(label);
	  }

	  @Override
	  public final void onBindViewHolder(final LetterHolder holder, final int position) {
	    final String letter = this.letters[position];

	    holder.label.setText(letter);

	    if (selectedPosition == position) {
	      holder.label.setSelected(true);
	    } else {
	      holder.label.setSelected(false);
	    }

	    holder.label.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public final void onClick(final View view) {
	        // A tap on the letter that is already selected changes nothing.
	        if (selectedPosition != holder.getAdapterPosition()) {
	          final int oldIndex = selectedPosition;
	          selectedPosition = holder.getAdapterPosition();
	          // Both rows are rebound, so the old one loses its highlight and the new one gains
	          // it.
	          notifyItemChanged(oldIndex);
	          notifyItemChanged(selectedPosition);
	        }
	      }
	    });
	  }
	  
	  public static final class LetterHolder extends RecyclerView.ViewHolder {

		    final TextView label;

		    LetterHolder(final View view) {
		        super(view);
		        this.label = (TextView) view;
		    }
	  }
	  

}
