/*
 * Lets the user link a picture from device storage to a student. One grid browses folders and
 * images, and the other lists students; both adapters report clicks back through the
 * FileBrowserListener callbacks implemented here. Once each adapter holds a selection,
 * onPictureSelected asks for confirmation. It then stores the chosen image as JPEG bytes in the
 * photo record keyed by the student's id, updating an existing record or inserting a new one.
 * onCreate must build the picture adapter before onPathChanged runs, because the path label is
 * read from it.
 */
package com.drabenex.android.screens.studentpicture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drabenex.android.data.dao.PhotoDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.Thumbnail;
import com.drabenex.android.tools.ImageTools;
import com.teachertoolfree.android.R;

public class StudentPictureActivity extends AppCompatActivity implements FileBrowserAdapter.FileBrowserListener {
  private RecyclerView imageList;
  private TextView pathView;
  private RecyclerView studentList;
  private ImageButton cancelButton;
  private TextView titleView;
  private FileBrowserAdapter pictureAdapter;
  private StudentAdapter studentAdapter;

  @Override
  public final void onPictureSelected() {
    // Only ask once both a picture and a student are selected
    if(pictureAdapter.selectedPosition == -1 || studentAdapter.selectedPosition == -1) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    sb.append(getResources().getString(R.string.msg_link_student_picture)).append("\n");

    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setMessage(sb);

    alert.setTitle(getResources().getString(R.string.photo));
    // Being cancelable, the dialog also closes on back or an outside tap, and that path skips the
    // negative listener, so both selections stay as they were.
    alert.setCancelable(true);

    alert.setNegativeButton(getResources().getString(android.R.string.cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(final DialogInterface dialog, final int which) {
            // With both selections cleared, the next click on either grid leaves the other at -1,
            // so the dialog cannot reopen until both are chosen again.
            pictureAdapter.clearSelection();
            studentAdapter.clearSelection();
            dialog.dismiss();
          }
        });

    alert.setPositiveButton(getResources().getString(android.R.string.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(final DialogInterface dialog, final int which) {
            Thumbnail photo = new Thumbnail();
            // The photo record is keyed by the student's id, the same key StudentAdapter reads
            // back with PhotoDao.getById.
            photo.id = studentAdapter.selectedPosition == -1 ? -1 : studentAdapter.students
                .get(studentAdapter.selectedPosition).id;

            // Adapter positions count the parent entry and the folders first, so with 3 folders
            // position 4 maps to images index 0. The file is decoded at reduced size before JPEG
            // encoding.
            photo.data = pictureAdapter.selectedPosition == -1 ? null : ImageTools.toJpegBytes(pictureAdapter
                .decodeSampledBitmap(pictureAdapter.images
                    .get(pictureAdapter.selectedPosition - pictureAdapter.folders.size() - 1)
                    .getPath()));

            // An existing record for this student is updated instead of inserted again.
            if(PhotoDao.getById(photo.id) != null) {
              PhotoDao.update(photo);
            } else {
              PhotoDao.insert(photo);
            }

            pictureAdapter.clearSelection();
            studentAdapter.clearSelection();

            dialog.dismiss();
          }
        });

    AlertDialog alertDialog = alert.create();

    alertDialog.show();
  }

  @Override
  public final void onPathChanged() {
    // Runs after every folder change and once from onCreate, so the label follows the adapter's
    // current directory.
    pathView.setText(pictureAdapter.currentPath);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.students_picture_activity);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    imageList = (RecyclerView) findViewById(R.id.gvimageList);
    pathView = (TextView) findViewById(R.id.tvPath);
    studentList = (RecyclerView) findViewById(R.id.gvStudentList);
    cancelButton = (ImageButton) findViewById(R.id.imgbtnCancel);
    titleView = (TextView) findViewById(R.id.tvTitle);

    // Without the group extra, studentgroup stays -1 and StudentAdapter loads every student. The
    // title shows an empty group name then, and also when the id matches no group.
    int studentgroup = -1;
    String strStudentGroupName = "";
    Intent intent = getIntent();
    if(intent.getExtras() != null) {
      if(intent.getExtras().containsKey("StudentPictureActivity.STUDENTGROUP")) {
        studentgroup = intent.getExtras().getInt("StudentPictureActivity.STUDENTGROUP");
        ClassroomStats group = StudentGroupDao.getById(studentgroup);
        strStudentGroupName = (group ==null) ? "" : group.name;
      }
    }

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(final View v) {
        finish();
      }
    });

    titleView.setText(getString(R.string.string_2_space, getString(R.string.photo), strStudentGroupName));

    // The two integers are the target size used for sampling both the grid thumbnails and the
    // saved image.
    pictureAdapter = new FileBrowserAdapter(this,
        getResources().getInteger(R.integer.pictureActivity_picture_width),
        getResources().getInteger(R.integer.pictureActivity_picture_height));
    imageList.setAdapter(pictureAdapter);
    GridLayoutManager lLayout = new GridLayoutManager(this, 2);
    imageList.setLayoutManager(lLayout);

    studentAdapter = new StudentAdapter(this, studentgroup);
    studentList.setAdapter(studentAdapter);
    lLayout = new GridLayoutManager(this, 2);
    studentList.setLayoutManager(lLayout);

    // The adapter's constructor loads files without notifying the listener, so the path label is
    // filled here once.
    onPathChanged();
  }
}
