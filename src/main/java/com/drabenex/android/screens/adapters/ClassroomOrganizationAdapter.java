/*
 * Lists the saved classroom organizations as preview rows, with an extra custom row appended last,
 * and tracks which row is selected. The constructor loads all organizations and records each id's
 * position, so setSelectedGroup can turn an id into a row. Tapping a saved row reports its id to
 * the OrganizationListener and moves the selected highlight; tapping the custom row only calls
 * onCustomGroupSelected.
 */
package com.drabenex.android.screens.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.classroomui.TableGrid;
import com.drabenex.android.data.dao.ClassroomOrganizationDao;
import com.drabenex.android.model.Attachment;
import com.teachertoolfree.android.R;

import java.util.List;

public final class ClassroomOrganizationAdapter extends RecyclerView
    .Adapter<ClassroomOrganizationAdapter.ClassroomViewHolder> {
    final List<Attachment> placeGroups;
    /**
     * Organization id mapped to row position, with 0 mapped to the custom row.
     */
    private final SparseIntArray positionById;
    /**
     * Row position of the selected organization; getSelectedGroup and binding read it.
     */
    int selectedIndex = 0;
    /**
     * The row view last marked selected, kept so the next tap can clear its highlight without a
     * rebind.
     */
    View selectedView = null;
    final OrganizationListener listener;


    public static final class ClassroomViewHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView placesCount;
        final TextView customLabel;

        ClassroomViewHolder(View v) {
            super(v);
            this.preview = (ImageView) v.findViewById(R.id.ivPreview);
            this.placesCount = (TextView) v.findViewById(R.id.tvPlacesCount);
            this.customLabel = (TextView) v.findViewById(R.id.tvCustomOrga);
        }
    }

    public ClassroomOrganizationAdapter(OrganizationListener listener) {
        this.positionById = new SparseIntArray();
        // The returned list must accept add, since the custom row is appended to it.
        this.placeGroups = ClassroomOrganizationDao.getAll();

        for (int i = 0; i < this.placeGroups.size(); i++) {
            this.positionById.put(this.placeGroups.get(i).id, i);
        }

        // The appended entry is the custom row and stays last. Position lookups for id 0 lead to
        // it, and the click handler treats id 0 as custom.
        this.placeGroups.add(new Attachment(0, "", null));
        this.positionById.put(0, this.placeGroups.size() - 1);

        this.selectedIndex = 0;

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return placeGroups.size();
    }

    @Override
    public ClassroomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
            .item_classroomorganization, parent, false);
        return new ClassroomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ClassroomViewHolder holderBinder, final int position) {
        // The custom row shows its label and hides the place count unless it is the selected row;
        // every other row, a recycled custom one too, shows its count and no label.
        holderBinder.customLabel.setVisibility(View.GONE);
        holderBinder.placesCount.setVisibility(View.VISIBLE);
        if (position == placeGroups.size() - 1) { // custom orga
            holderBinder.customLabel.setVisibility(View.VISIBLE);
            if (selectedIndex != position) {
                holderBinder.placesCount.setVisibility(View.GONE);
            }
        }

        // The count comes from the entry's name text through TableGrid, so the custom row's count
        // follows the content that setSelectedGroup stores.
        holderBinder.placesCount.setText(holderBinder.preview.getResources().getString(R.string
                .string_number_places,
            TableGrid.countCells(placeGroups.get(position).name)));
        holderBinder.itemView.setOnClickListener(new View
            .OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at tap time rather than the bound position, which can be
                // stale once rows move. A tap on the custom row leaves selectedIndex and the
                // highlight unchanged.
                if (placeGroups.get(holderBinder.getAdapterPosition()).id == 0) {
                    listener.onCustomGroupSelected();
                } else {
                    listener.onGroupSelected(placeGroups.get(holderBinder.getAdapterPosition()).id);
                    selectedIndex = holderBinder.getAdapterPosition();
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    selectedView = view;
                    selectedView.setSelected(true);
                }
            }
        });


        Bitmap bitmap = TableGrid.renderBitmap(holderBinder.itemView.getContext(),
            this.placeGroups.get(position).name);
       if (bitmap != null) {
           holderBinder.preview.setImageBitmap(bitmap);
       }

        // Rebinding the selected row also points selectedView at this holder's view, since
        // recycled views change which view shows that row.
        if (this.selectedIndex == position) {
            holderBinder.itemView.setSelected(true);
            selectedView = holderBinder.itemView;
        } else {
            holderBinder.itemView.setSelected(false);
        }
    }

    /**
     * An id missing from the map gives position 0, the SparseIntArray default, and so does any
     * negative id. For example, setSelectedGroup(0, text, false) selects the custom row and stores
     * text as its name. Without isFirst nothing is redrawn, so the visible highlight and count
     * keep their old state.
     */
    public void setSelectedGroup(int id, String content, boolean isFirst) {
        if (id >= 0) {
            this.selectedIndex = this.positionById.get(id);
        } else {
            this.selectedIndex = 0;
        }

        if (id == 0) {
            this.placeGroups.get(this.positionById.get(0)).name = content;
        }

        if (isFirst) {
            notifyDataSetChanged();
        }
    }

    public Attachment getSelectedGroup() {
        return this.placeGroups.get(this.selectedIndex);
    }

    public interface OrganizationListener {
        void onGroupSelected(int groupId);

        void onCustomGroupSelected();
    }
}
