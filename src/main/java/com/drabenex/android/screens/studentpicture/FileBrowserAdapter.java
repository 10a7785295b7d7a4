/*
 * Browses the file system in a RecyclerView grid, starting at the external storage root. Item 0
 * moves to the parent directory, the next items are subfolders, and the rest are image files shown
 * as downsampled bitmaps. Tapping a folder or the parent entry rereads the directory through
 * loadFiles, drops the selection and tells the listener the path changed. Tapping an image toggles
 * a single selection and reports it through onPictureSelected. selectedPosition is an adapter
 * position, so callers subtract folders.size() + 1 to index images.
 */
package com.drabenex.android.screens.studentpicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teachertoolfree.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileBrowserAdapter extends RecyclerView.Adapter {

  private final int reqHeight;
  private final int reqWidth;
  List<File> folders = new ArrayList<File>();
  List<File> images = new ArrayList<File>();
  private final String[] imageExtensions = new String[] {"jpg", "png", "gif", "jpeg"};
  /**
   * -1 means no image is selected; otherwise the value is an adapter position, not an index into
   * images.
   */
  public int selectedPosition = -1;
  public String currentPath = Environment.getExternalStorageDirectory().getPath();
  final FileBrowserListener listener;

  public FileBrowserAdapter(final FileBrowserListener listener, final int width,
      final int height) {
    this.listener = listener;
    reqHeight = height;
    reqWidth = width;
    loadFiles(false);
  }

  /**
   * Doubles the factor while both halved dimensions still exceed their targets, so the decoded
   * bitmap stays no smaller than the request. For example, 2000x1500 against 200x150 gives halves
   * of 1000x750. The loop passes at 1, 2 and 4, then stops at 8 because 750/8=93 is not above 150,
   * so the image decodes at about 250x187. If only one dimension is too large, the factor stays 1.
   */
  private int computeSampleSize(final BitmapFactory.Options options) {
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if(height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;
      while((halfHeight / inSampleSize) > reqHeight
          && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  /**
   * Compares the ending of the lowercased name, so PHOTO.JPG counts as an image; other
   * non-directory files are left out of the listing.
   */
  private boolean isImageFile(final File file) {
    boolean isImageFile = false;
    for(final String extension : imageExtensions) {
      if(file.getName().toLowerCase().endsWith(extension)) {
        isImageFile = true;
        break;
      }
    }
    return isImageFile;
  }

  // One extra item for the parent folder entry at position 0
  @Override
  public final int getItemCount() {
    return folders.size() + images.size() + 1;
  }

  /**
   * The first pass only reads the bounds that computeSampleSize needs; the second decodes the
   * pixels at the chosen factor.
   */
  final Bitmap decodeSampledBitmap(final String filePath) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, options);

    options.inSampleSize = computeSampleSize(options);

    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(filePath, options);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int position) {
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(
        R.layout.item_studentpicture, viewGroup, false);
    return new FileViewHolder(view);
  }

  @Override
  public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    final FileViewHolder h = (FileViewHolder) holder;

    // Position 0 is the parent folder, then folders, then images
    if(position == 0) {
      h.picture.setImageDrawable(ContextCompat.getDrawable(h.itemView.getContext(),
          R.drawable.ic_folder_48dp));
      h.fileName.setText("..");

      h.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
          // At the file system root getParentFile returns null, so the click does nothing.
          File parent = new File(currentPath).getParentFile();
          if(parent != null) {
            currentPath = parent.getPath();
            // Positions refer to the old listing, so the selection is dropped before reloading.
            selectedPosition = -1;
            loadFiles(true);
            listener.onPathChanged();
          }
        }
      });
    } else if(position <= folders.size()) {
      h.picture.setImageDrawable(ContextCompat.getDrawable(h.itemView.getContext(),
          R.drawable.ic_folder_48dp));
      h.fileName.setText(folders.get(position - 1).getName());

      h.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
          currentPath = folders.get(h.getAdapterPosition() - 1).getPath();
          selectedPosition = -1;
          loadFiles(true);
          listener.onPathChanged();
        }
      });
    } else {
      h.picture.setImageBitmap(decodeSampledBitmap(images.get(
          position - folders.size() - 1).getPath()));
      h.fileName.setText(images.get(position - folders.size() - 1).getName());

      h.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
          // A tap on the selected image deselects it, and a tap on another image moves the
          // selection. For example, with 5 selected, tapping 5 leaves -1 and tapping 7 leaves 7.
          // The listener is told either way so it can check both grids.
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
    }

    // Both branches are needed because recycled holders may carry a highlight from an earlier
    // position.
    if(selectedPosition != position) {
      ((RelativeLayout) h.fileName.getParent()).setSelected(false);
    } else {
      ((RelativeLayout) h.fileName.getParent()).setSelected(true);
    }
  }

  final void loadFiles(final boolean updateView) {
    File directory = new File(currentPath);
    // listFiles returns null when the path is not a readable directory, which leaves both lists
    // empty.
    File[] files = directory.listFiles();

    folders = new ArrayList<File>();
    images = new ArrayList<File>();
    if(files != null) {
      for(File file : files) {
        if(file.isDirectory()) {
          folders.add(file);
        } else if(isImageFile(file)) {
          images.add(file);
        }
      }
    }
    // Sorted by File's natural order, which compares path names.
    Collections.sort(folders);
    Collections.sort(images);

    if(updateView) {
      notifyDataSetChanged();
    }
  }

  public final void clearSelection() {
    int lastPos = selectedPosition;
    selectedPosition = -1;
    notifyItemChanged(lastPos);
  }

  public static final class FileViewHolder extends RecyclerView.ViewHolder {
    final TextView fileName;
    final ImageView picture;

    FileViewHolder(final View v) {
      super(v);
      fileName = (TextView) v.findViewById(R.id.tvFileName);
      picture = (ImageView) v.findViewById(R.id.ivPicture);
    }
  }

  public interface FileBrowserListener {
    void onPathChanged();

    void onPictureSelected();
  }
}
