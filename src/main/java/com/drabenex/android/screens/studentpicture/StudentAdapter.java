/*
 * Lists students in a RecyclerView grid, each item showing name and title with the stored photo or
 * a default face icon. A tap toggles a single selection and reports it through the same
 * FileBrowserListener the picture browser uses, so StudentPictureActivity reacts to clicks in
 * either list. The activity reads selectedPosition to pick the student whose id keys the saved
 * photo.
 */
package com.drabenex.android.screens.studentpicture;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenex.android.data.dao.PhotoDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.model.Record;
import com.drabenex.android.model.Thumbnail;
import com.drabenex.android.tools.ImageTools;
import com.teachertoolfree.android.R;

import java.util.List;

public final class StudentAdapter extends RecyclerView.Adapter {
  /**
   * Loaded once in the constructor and not reloaded afterwards.
   */
  List<Record> students;
  private int studentGroupId = -1;
  public int selectedPosition = -1;
  final FileBrowserAdapter.FileBrowserListener listener;

  public StudentAdapter(final FileBrowserAdapter.FileBrowserListener listener, final int studentGroupId) {
    this.listener = listener;
    this.studentGroupId = studentGroupId;
    
    // -1 loads every student; any other value loads only that class.
    if(this.studentGroupId != -1) {
      students = StudentDao.getByClass(this.studentGroupId);
    } else {
      students = StudentDao.getAll();
    }
  }

  @Override
  public final int getItemCount() {
    return students.size();
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int position) {
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(
        R.layout.item_studentpicture, viewGroup, false);
    return new StudentViewHolder(view);
  }

  @Override
  public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    final StudentViewHolder h = (StudentViewHolder) holder;

    Record student = students.get(position);
    h.nameView.setText(h.nameView.getContext().getString(R.string.string_2_space, student.name, student.firstName));

    // Photos are looked up by student id, the key the activity writes with PhotoDao.insert or update.
    // Stored bytes are decoded to the photo dimension resources, and a missing record falls back
    // to the face icon.
    Thumbnail photo = PhotoDao.getById(student.id);
    if(photo != null) {
      h.imageView.setImageDrawable(ImageTools.decodeDrawable(h.imageView.getResources(), photo.data,
          (int) h.imageView.getResources().getDimension(R.dimen.photo_width),
          (int) h.imageView.getResources().getDimension(R.dimen.photo_height)));
    } else {
      h.imageView.setImageDrawable(ContextCompat.getDrawable(h.imageView.getContext(), R.drawable.ic_face_48dp));
    }

    h.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(final View v) {
        // This follows the same toggle as the picture grid: tapping the selected student clears
        // it, and tapping another moves the selection.
        final int lastSelected = selectedPosition;

        if(selectedPosition != -1) {
          notifyItemChanged(selectedPosition);
          selectedPosition = -1;
        }
        if(lastSelected != h.getAdapterPosition()) {
          selectedPosition = h.getAdapterPosition();
          notifyItemChanged(selectedPosition);
        }
        listener.onPictureSelected();
      }
    });

    // Recycled holders need the highlight reset explicitly in both directions.
    if(selectedPosition != position) {
      ((RelativeLayout) h.nameView.getParent()).setSelected(false);
    } else {
      ((RelativeLayout) h.nameView.getParent()).setSelected(true);
    }
  }

  /**
   * Unlike a click, this does not call the listener, so clearing selections from the dialog
   * buttons cannot reopen the dialog.
   */
  public final void clearSelection() {
    int lastPos = selectedPosition;
    selectedPosition = -1;
    notifyItemChanged(lastPos);
  }

  public static final class StudentViewHolder extends RecyclerView.ViewHolder {
    final TextView nameView;
    final ImageView imageView;

    StudentViewHolder(final View v) {
      super(v);
      nameView = (TextView) v.findViewById(R.id.tvFileName);
      imageView = (ImageView) v.findViewById(R.id.ivPicture);
    }
  }
}
