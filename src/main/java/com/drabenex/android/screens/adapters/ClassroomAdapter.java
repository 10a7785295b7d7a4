/*
 * Shows every stored classroom as a card with its name, seat count and a rendered grid preview,
 * with one card highlighted as selected. setClassrooms reloads the whole list from ClassroomDao
 * and builds an id-to-position map, used only to turn the initial classroom into selectedPosition.
 * Tapping a card moves the highlight and reports the classroom id through onSelectClick; the edit
 * button reports it through onEditClick. The selection lives in two fields, selectedPosition and
 * selectedView, which both the click handler and binding update.
 */
package com.drabenex.android.screens.adapters;

import android.graphics.Bitmap;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.classroomui.TableGrid;
import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.model.Classroom;
import com.teachertoolfree.android.R;

import java.util.List;

public final class ClassroomAdapter extends RecyclerView.Adapter<ClassroomAdapter.ClassroomHolder> {

    /**
     * Replaced as a whole by setClassrooms; the click handlers index it by the adapter position at
     * the moment of the tap.
     */
    List<Classroom> classrooms;
    private SparseIntArray positionById;
    final ClassroomListener listener;
    /**
     * Starts at 0, so with no initial classroom the first card is highlighted; it becomes -1 when
     * the initial classroom is not in the list, so no card is.
     */
    int selectedPosition = 0;
    
    /**
     * The last view marked selected, cleared on the next tap so that only one card shows the
     * highlight at a time.
     */
    View selectedView = null;

    public ClassroomAdapter(final ClassroomListener listener, final Classroom initialClassroom) {
        this.setClassrooms(initialClassroom);
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.classrooms.size();
    }

    @Override
    public final ClassroomHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_classroomorganization, parent, false);
        return new ClassroomHolder(view);
    }

    @Override
    public final void onBindViewHolder(final ClassroomHolder holder, final int position) {
        final Classroom classroom = this.classrooms.get(position);

        // The grid text is resolved once and feeds both the seat count and the preview bitmap.
        final String gridData = TableGrid.resolveText(classroom);

        holder.nameView.setText(classroom.name);
        holder.placesView.setText(holder.placesView.getResources().getString(R.string.string_number_places,
                TableGrid.countCells(gridData)));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
            	
              //handle selection
              selectedPosition = holder.getAdapterPosition();
            	
            	if(selectedView!=null) {
            		selectedView.setSelected(false);
            	}
            	
            	
            	selectedView = view;
            	
                selectedView.setSelected(true);

                listener.onSelectClick(classrooms.get(holder.getAdapterPosition()).id);
            } 
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onEditClick(classrooms.get(holder.getAdapterPosition()).id);
				
			}
		});
        final Bitmap composite = TableGrid.renderBitmap(holder.itemView.getContext(), gridData);
        // When renderBitmap returns null, the ImageView is left as it was.
        if (composite != null) {
            holder.preview.setImageBitmap(composite);
        }
        
        // Rebinding puts the highlight on whichever holder now shows the selected position and
        // clears it on recycled holders that show other rows.
        if(selectedPosition==position){
          holder.itemView.setSelected(true);
          selectedView=holder.itemView;
        }
        else {
          holder.itemView.setSelected(false);
        }
    }

    /**
     * The argument only chooses the selection, and null leaves selectedPosition as it was. For
     * example, ids [5, 9, 12] give the map {5→0, 9→1, 12→2}, so a classroom with id 9 selects
     * position 1.
     */
    public final void setClassrooms(final Classroom classroom) {
        this.positionById = new SparseIntArray();
        this.classrooms = ClassroomDao.getAll();
        int i = 0;
        while (i < this.classrooms.size()) {
            final Classroom cls = this.classrooms.get(i);
            this.positionById.put(cls.id, i);
            i++;
        }
        if (classroom != null) {
            this.selectedPosition = this.positionById.get(classroom.id, -1);
        }
    }

    public static final class ClassroomHolder extends RecyclerView.ViewHolder {

        final ImageView preview;
        final TextView nameView;
        final TextView placesView;
        final FloatingActionButton editButton;

        ClassroomHolder(final View view) {
            super(view);
            this.preview = (ImageView) view.findViewById(R.id.ivPreview);
            this.nameView = (TextView) view.findViewById(R.id.tvName);
            this.placesView = (TextView) view.findViewById(R.id.tvPlacesCount);
            this.editButton = (FloatingActionButton) view.findViewById(R.id.fabEdit); 
            this.editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both callbacks receive Classroom.id values, not list positions.
     */
    public interface ClassroomListener {

        void onEditClick(final int id);

        void onSelectClick(final int id);
    }
}
