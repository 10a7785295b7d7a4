/*
 * Creates, edits or deletes student records on one form, choosing its mode from how many student
 * ids arrive in the starting intent: none creates a student, one edits that student, and several
 * edit only the group of all of them. onCreate loads the records and wires the views, then fills
 * the group spinner through populateGroupSpinner. The photo picker dialog calls back into
 * onItemSelected, which launches the camera or gallery, and onActivityResult puts the returned
 * image into the photo view. The options menu saves the form through the DAOs or deletes the
 * records, then finishes with RESULT_OK and the student id.
 */
package com.drabenex.android.screens.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabenex.android.data.dao.PhotoDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.ClassroomStats;
import com.drabenex.android.model.Record;
import com.drabenex.android.model.StudentPlace;
import com.drabenex.android.model.Thumbnail;
import com.drabenex.android.tools.DateUtils;
import com.drabenex.android.tools.ImageTools;
import com.drabenex.android.screens.holders.ProfileFormViews;
import com.drabenex.android.widget.ItemPickerDialog;
import com.teachertoolfree.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one student or a set of students, and the listener that receives the choice made in
 * the photo picker dialog.
 */
public class StudentFragmentEdit extends BaseToolbarActivity implements ItemPickerDialog.ItemSelectListener {

    /**
     * View references, filled once in onCreate; every other method reads them, so they must not be
     * used before setContentView has run.
     */
    private ProfileFormViews views;

    /**
     * Records loaded from the intent's id array. Their count decides the mode here, in
     * onCreateOptionsMenu and on save.
     */
    private List<Record> students;
    /**
     * True when the intent extras contain the DBAbstractFragment "fromfo" key; only then are the
     * group, place and classroom extras read.
     */
    private boolean cameFromDbFragment = false;

    /**
     * Binds every student group to the spinner and, unless selectedId is -1, selects the row whose
     * first column equals selectedId.
     */
    private void populateGroupSpinner(int selectedId) {
        Cursor cursor = StudentGroupDao.getAllRaw();

        // Shows each group's "name" column in the standard one-line spinner layout.
        ResourceCursorAdapter adapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item,
                cursor,
                new String[]{"name"},
                new int[]{android.R.id.text1});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        views.groupSpinner.setAdapter(adapter);

        // The scan counts rows from the cursor's current position, so it relies on the cursor
        // sitting on its first row. Example: ids 3, 5, 8 with selectedId 5 select position 1. If
        // no id matches, the spinner keeps its default row.
        if (selectedId != -1 ) {
            int position = 0;
            do {
                if( cursor.getLong(0) == selectedId) {
                    views.groupSpinner.setSelection(position);
                }
                position += 1;
            }
            while (cursor.moveToNext());
            // Rewinds the cursor after the scan, which leaves it past the last row.
            cursor.moveToFirst();
        }
    }

    /**
     * Multi-edit layout: hides every field that belongs to one student, so only the group spinner
     * and the list of names stay visible.
     */
    private void showMultipleEditMode() {
        views.titleView.setText(R.string.string_modify_students);
        views.lastNameInput.setVisibility(View.GONE);
        views.firstNameInput.setVisibility(View.GONE);
        views.datePicker.setVisibility(View.GONE);
        views.genderLabel.setVisibility(View.GONE);
        views.genderGroup.setVisibility(View.GONE);
        views.birthLabel.setVisibility(View.GONE);
        views.photoView.setVisibility(View.GONE);
        // The photo reset button is hidden too, because no photo is edited in this mode.
        views.photoResetButton.setVisibility(View.GONE);
        views.multiSelectCard.setVisibility(View.VISIBLE);

        // Only the first record's group is preselected; on save, the group chosen here is written
        // to every record.
        populateGroupSpinner(students.get(0).classId);

        StringBuilder sb = new StringBuilder();
        for (Record record : students) {
            // Each selected student's first name appears on its own line so the user sees who will
            // change.
            sb.append(record.firstName).append("\n");
        }
        views.selectedText.setText(sb.toString());
    }

    @Override
    public final void onItemSelected(int menuItemId) {
        // The ids match menuIdList in the photo click handler. Request code 2 is the camera and 1
        // is the gallery, and onActivityResult tells the two apart by these codes.
        switch (menuItemId){

            case R.id.menu_popup_photo_camera:
                final Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intentCamera, 2);
                break;
            case R.id.menu_popup_photo_file:
                Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intentAlbum.setType("image/*");
                // Asks the picker for a square crop at the stored photo size. Because of
                // return-data, the image may come back as a bitmap in the extras instead of as a
                // URI, and onActivityResult handles both.
                intentAlbum.putExtra("crop", "true");
                intentAlbum.putExtra("scale", true);
                intentAlbum.putExtra("outputX", (int) getResources().getDimension(R.dimen.dimen_photo_store_width));
                intentAlbum.putExtra("outputY", (int)getResources().getDimension(R.dimen.dimen_photo_store_height));
                intentAlbum.putExtra("aspectX", 1);
                intentAlbum.putExtra("aspectY", 1);
                intentAlbum.putExtra("return-data", true);

                startActivityForResult(intentAlbum, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // Any result other than cancel is processed. The 100 request code is handled the same way
        // as the gallery.
        if (resultCode != Activity.RESULT_CANCELED) {
            Bitmap bmp = null;
            switch (requestCode) {
                case 1: // picked from the album
                case 100:
                    Uri uri = dataIntent.getData();
                    if (uri != null) {
                        try {
                            // Decodes the image behind the URI at the stored photo size. On
                            // IOException bmp stays null, so the view is left unchanged.
                            bmp = ImageTools.decodeScaledBitmap(uri,
                                    this,
                                    (int) getResources().getDimension(R.dimen.dimen_photo_store_width),
                                    (int) getResources().getDimension(R.dimen.dimen_photo_store_height));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // uri is null
                        Bundle bundle = dataIntent.getExtras();
                        assert bundle != null;
                        // With no URI, the bitmap is read from the "data" extra instead.
                        Bitmap bitmapFullSize = (Bitmap) bundle.get("data");
                        int sw = (int) getResources().getDimension(R.dimen.dimen_photo_store_width);
                        int sh = (int) getResources().getDimension(R.dimen.dimen_photo_store_height);

                        int width = bitmapFullSize.getWidth();
                        int height = bitmapFullSize.getHeight();

                        Matrix matrix = new Matrix();
                        // Scales each axis on its own, so aspect ratio is not kept. Example: a
                        // 400x300 bitmap with a 200x200 store size gives scales 0.5 and about
                        // 0.667, which produces 200x200. The float casts prevent integer division
                        // to zero.
                        matrix.postScale((float) sw / width, (float )sh/ height);

                        bmp = Bitmap.createBitmap(bitmapFullSize, 0, 0, width, height, matrix, false);
                        // The full-size source is recycled once the scaled copy exists, to free
                        // its memory; at the stored size the copy may be the source itself.
                        if (bmp != bitmapFullSize) {
                            bitmapFullSize.recycle();
                        }
                    }
                    break;
                case 2: // taken with the camera
                    Bundle bundle = dataIntent.getExtras();
                    if (bundle != null) {
                        Bitmap bitmapCamera = (Bitmap)bundle.get("data");
                        assert bitmapCamera != null;
                        // The camera's "data" thumbnail is stretched to the stored size, ignoring
                        // its aspect ratio. If there are no extras, nothing changes.
                        bmp = Bitmap.createScaledBitmap(bitmapCamera,
                                (int) getResources().getDimension(R.dimen.dimen_photo_store_width),
                                (int) getResources().getDimension(R.dimen.dimen_photo_store_height), false);
                    }
                    break;
            }
            if (bmp != null) {
                views.photoView.setImageBitmap(bmp);
                // A non-null tag marks that the view holds a real photo. Save only builds a
                // thumbnail when the tag is set, and the reset button clears it.
                views.photoView.setTag(1);
                views.photoResetButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The resource flag locks the screen to landscape on configurations that set it.
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.frag_db_student_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        // The list is always created, so later size checks cannot meet null. An intent without
        // extras leads to create mode.
        students = new ArrayList<>();
        Intent starterIntent = getIntent();
        if (starterIntent.getExtras() != null){
            cameFromDbFragment = starterIntent.getExtras().containsKey("com.drabenex.android.screens.db.DBAbstractFragment.fromfo");

            int[] slist = starterIntent.getExtras().getIntArray("com.drabenex.android.screens.db.StudentFragmentEdit.StudentList");
            if (slist != null) {
                // Each id is loaded with its own DAO call, in the order the ids were given.
                for (int eachId : slist) {
                    final Record record = StudentDao.getById(eachId);
                    students.add(record);
                }
            }
        }


        View decorView = findViewById(android.R.id.content);
        views = new ProfileFormViews();

        views.lastNameInput = (EditText) decorView.findViewById(R.id.etLastname);
        views.firstNameInput = (EditText) decorView.findViewById(R.id.etFirstname);
        views.genderLabel = (TextView) decorView.findViewById(R.id.tvGender);
        views.genderGroup = (RadioGroup) decorView.findViewById(R.id.rgGender);
        views.maleButton = (RadioButton) decorView.findViewById(R.id.rbGenderM);
        views.birthLabel = (TextView) decorView.findViewById(R.id.tvBirthdate);
        views.datePicker = (DatePicker) decorView.findViewById(R.id.dpBirthday);
        views.groupSpinner = (Spinner) decorView.findViewById(R.id.spStudentGroup);
        views.groupLabel = (TextView) decorView.findViewById(R.id.tvStudentGroup);
        views.photoView = (ImageView) decorView.findViewById(R.id.ivPhoto);
        views.photoResetButton = (Button) decorView.findViewById(R.id.btnPhotoReset);

        views.multiSelectLayout = (LinearLayout) decorView.findViewById(R.id.ll_multiple_select);
        views.selectedText = (TextView) decorView.findViewById(R.id.tvSelected);
        views.cancelButton = (ImageButton) decorView.findViewById(R.id.imgbtnCancel);
        views.titleView = (TextView) decorView.findViewById(R.id.tvTitle);
        views.multiSelectCard = (CardView) decorView.findViewById(R.id.cvMultipleSelect);

        views.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Any fragment already registered under the "dialog" tag is looked up and handled
                // in the same transaction before the picker is shown under that tag, so only one
                // picker appears at a time.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                int[] menuIdList = {R.id.menu_popup_photo_camera, R.id.menu_popup_photo_file};
                // The string array labels pair by index with menuIdList, and the chosen id comes
                // back through onItemSelected.
                ItemPickerDialog itemPickerDialog = ItemPickerDialog.newInstance(StudentFragmentEdit.this, R.array.sa_popmenu_student_photo, menuIdList);
                itemPickerDialog.show(ft, "dialog");

            }
        });

        views.photoResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Reset puts back the placeholder face and clears the tag, so the next save
                // deletes any stored photo.
                views.photoView.setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.ic_face_48dp));
                views.photoView.setTag(null);
                views.photoResetButton.setVisibility(View.GONE);
            }
        });

        // Create mode: male is the default gender and no photo is shown.
        if (students == null || students.size() == 0) {
            views.titleView.setText(R.string.string_create_student);
            views.photoResetButton.setVisibility(View.GONE);
            views.genderGroup.check(views.maleButton.getId());

            int selectGroupId = -1;
            if (cameFromDbFragment) {
                Intent incIntent = getIntent();
                //noinspection ConstantConditions
                assert incIntent.getExtras() != null;
                if (incIntent.getExtras().containsKey("com.drabenex.android.screens.db.StudentFragmentEdit.StudentGroup") ||
                        (incIntent.getExtras().containsKey("com.drabenex.android.screens.db.StudentFragmentEdit.Place") && incIntent.getExtras().containsKey("com.drabenex.android.screens.db.StudentFragmentEdit.Classroom"))) {
                    // Bundle.getInt returns 0 for a missing key. When only Place and Classroom are
                    // present, selectGroupId becomes 0: the spinner stays visible, and
                    // populateGroupSpinner still scans for id 0.
                    selectGroupId = incIntent.getExtras().getInt("com.drabenex.android.screens.db.StudentFragmentEdit.StudentGroup");
                    ClassroomStats classroomStats = StudentGroupDao.getById(selectGroupId);
                    if (classroomStats != null) {
                        // Adds the given group's name to the group label, so the user sees the
                        // group even while the spinner is hidden.
                        views.groupLabel.setText(getResources().getString(
                                R.string.string_2_space,
                                views.groupLabel.getText(),
                                classroomStats.name));
                    }
                }
            }
            // A positive id means the group is fixed. The spinner is made INVISIBLE rather than
            // GONE, so it keeps its space, and it is still filled below so save can read a group.
            if (selectGroupId > 0 ) {   // Group is already given: hide the drop down
                views.groupSpinner.setVisibility(View.INVISIBLE);
            }
            populateGroupSpinner(selectGroupId);
            // New students start with a birthdate twelve years before today.
            DateUtils.setPickerDate(views.datePicker, DateUtils.twelveYearsAgo());
        }
        else if (students.size() == 1) {
            views.titleView.setText(R.string.string_modify_student);

            Record student = students.get(0);

            views.lastNameInput.setText(student.name);
            views.firstNameInput.setText(student.firstName);
            // A true female flag maps to the female button. Save reverses this mapping by child
            // position.
            if (student.female) {
                views.genderGroup.check(R.id.rbGenderF);
            } else {
                views.genderGroup.check(R.id.rbGenderM);
            }
            // The birthDate field holds the date string that formatPickerDate writes on save.
            DateUtils.setPickerDate(views.datePicker, student.birthDate);

            populateGroupSpinner(student.classId);

            // The photo is stored under the same id as the student. If no row exists, the
            // placeholder and hidden reset button from the layout stay.
            Thumbnail thumbnail = PhotoDao.getById(student.id);
            if (thumbnail != null) {
                Drawable d = ImageTools.decodeDrawable(getResources(), thumbnail.data,
                        (int)getResources().getDimension(R.dimen.photo_width),
                        (int)getResources().getDimension(R.dimen.photo_height));
                views.photoView.setImageDrawable(d);
                // Tagging the loaded photo means a save without changes still builds a thumbnail
                // from the view and keeps the photo.
                views.photoView.setTag(1);
                views.photoResetButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            showMultipleEditMode();
        }


        // Cancel finishes without setting a result.
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The group spinner's cursor is read up to save, so it is closed with the screen.
        ((SimpleCursorAdapter) views.groupSpinner.getAdapter()).getCursor().close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);

        // In create mode there is nothing to delete, so the delete item is hidden.
        if (students == null || students.size() == 0) {
            MenuItem menuItem = menu.findItem(R.id.submenu_db_del);
            menuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submenu_db_del) {
            StringBuilder sb = new StringBuilder();
            // The confirmation lists the first name of every record that will be removed.
            sb.append(getResources().getString(R.string.txtWarningDeleteStudentGroup)).append("\n");
            for (Record studentRecord : students) {
                sb.append(studentRecord.firstName).append("\n");
            }
            AlertDialog.Builder builder = buildConfirmDialog(sb.toString());
            builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Place links and list entries are removed before each student row, so no rows
                    // are left pointing at a deleted student.
                    for (Record studentRecord : students) {
                        StudentPlaceDao.deleteByStudentId(studentRecord.id);
                        TtListEltDao.deleteByStudentId(studentRecord.id);
                        StudentDao.deleteById(studentRecord.id);
                    }

                    Intent outIntent = new Intent();
                    setResult(Activity.RESULT_OK, outIntent);
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
        else if (item.getItemId() == R.id.submenu_db_save) {
            Intent outIntent = new Intent();

            // Multi-edit writes the same group to every record and changes nothing else.
            if (students.size() > 1) {
                for (Record studentRecord: students) {
                    // The group id comes from column 0 of the row the adapter's result points at,
                    // and 0 is stored when that result is past its last row.
                    if (!((SimpleCursorAdapter) views.groupSpinner.getAdapter()).getCursor().isAfterLast()) {
                        studentRecord.classId = ((SimpleCursorAdapter) views.groupSpinner.getAdapter()).getCursor().getInt(0);
                    } else {
                        studentRecord.classId = 0;
                    }

                    StudentDao.update(studentRecord);
                }
            }
            else {
                Record studentRecord = new Record();
                // Carrying the existing id turns this into an update. A new Record is used for
                // creation, and its id stays at the default the class gives it.
                if (students.size() == 1) {
                    studentRecord.id = students.get(0).id;
                }
                studentRecord.name = views.lastNameInput.getText().toString();
                studentRecord.firstName = views.firstNameInput.getText().toString();
                // True only when the checked button is the group's second child, so the layout
                // must keep the female button at index 1.
                studentRecord.female = (views.genderGroup.getCheckedRadioButtonId() != -1 &&
                        views.genderGroup.getCheckedRadioButtonId() == views.genderGroup.getChildAt(1).getId());
                studentRecord.birthDate = DateUtils.formatPickerDate(views.datePicker);

                if (!((SimpleCursorAdapter) views.groupSpinner.getAdapter()).getCursor().isAfterLast()) {
                    studentRecord.classId = ((SimpleCursorAdapter) views.groupSpinner.getAdapter()).getCursor().getInt(0);
                } else {
                    studentRecord.classId = 0;
                }

                Thumbnail thumbnail = null;
                // The tag is set only when a bitmap or decoded drawable was placed in the view,
                // and the cast below relies on that drawable being a BitmapDrawable.
                if (views.photoView.getTag() != null) {
                    thumbnail = new Thumbnail();
                    if (students.size() == 1) {
                        thumbnail.id = students.get(0).id;
                    }
                    thumbnail.data = ImageTools.toJpegBytes(((BitmapDrawable) views.photoView.getDrawable()).getBitmap());
                }

                // A non-zero id means an existing student, whose stored photo is updated, deleted
                // or inserted to match the view.
                if (studentRecord.id != 0) {
                    Thumbnail dbThumb = PhotoDao.getById(studentRecord.id);
                    if (thumbnail != null && dbThumb != null) {
                        // The arrays are compared by reference, so in practice any newly built
                        // thumbnail is written.
                        if (thumbnail.data != dbThumb.data) {
                            PhotoDao.update(thumbnail);
                        }
                    }
                    else if (dbThumb != null) {
                        PhotoDao.deleteById(dbThumb.id);
                    }
                    else if (thumbnail != null){
                        PhotoDao.insert(thumbnail);
                    }

                    StudentDao.update(studentRecord);
                    // The caller receives the edited student's id.
                    outIntent.putExtra("com.drabenex.android.screens.db.StudentFragmentEdit.Student", studentRecord.id);
                } else {
                    // The insert's return value is narrowed to int and then used as the id for the
                    // photo, the place link and the result.
                    int newId = (int)StudentDao.insert(studentRecord);
                    if (thumbnail != null) {
                        thumbnail.id = newId;
                        PhotoDao.insert(thumbnail);
                    }
                    if (cameFromDbFragment) {
                        Intent incIntent = getIntent();
                        //noinspection ConstantConditions
                        assert incIntent.getExtras() != null;
                        // A seat link is created only when both Place and Classroom were given. If
                        // the group key is absent, getInt supplies 0 as the group.
                        if (incIntent.getExtras().containsKey("com.drabenex.android.screens.db.StudentFragmentEdit.Place") && incIntent.getExtras().containsKey("com.drabenex.android.screens.db.StudentFragmentEdit.Classroom")) {
                            StudentPlaceDao.insert(
                                    new StudentPlace(newId,
                                            incIntent.getExtras().getInt("com.drabenex.android.screens.db.StudentFragmentEdit.Classroom"),
                                            incIntent.getExtras().getInt("com.drabenex.android.screens.db.StudentFragmentEdit.Place"),
                                            incIntent.getExtras().getInt("com.drabenex.android.screens.db.StudentFragmentEdit.StudentGroup")));
                        }
                    }
                    outIntent.putExtra("com.drabenex.android.screens.db.StudentFragmentEdit.Student", newId);
                }
            }
            setResult(Activity.RESULT_OK, outIntent);
            // Save always finishes with RESULT_OK, even in multi-edit, where no student id is
            // added.
            finish();
        }

        // The super call runs for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }
}
