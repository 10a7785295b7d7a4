package com.drabenex.android.screens.studentpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.data.dao.PhotoDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.DrabeNexActivity;
import com.drabenex.android.screens.FromStart;
import com.teachertoolfree.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J23: pictures on the device's storage linked to students, from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentPictureActivityTest {

    @Before
    public void setUp() throws Exception {
        TestDatabase.reset();
    }

    /** The storage's DCIM folder: a.png (landscape), b.jpg (portrait) and a text file. */
    private static void pictures(final File sdcard) throws Exception {
        final File camera = new File(sdcard, "DCIM");
        camera.mkdirs();
        for (String name : new String[] {"a.png", "b.jpg"}) {
            final boolean first = name.startsWith("a");
            try (FileOutputStream out = new FileOutputStream(new File(camera, name))) {
                Bitmap.createBitmap(first ? 800 : 600, first ? 600 : 800, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        new File(camera, "notes.txt").createNewFile();
    }

    private static void tap(final RecyclerView grid, final int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * J23: browse to the pictures, pick one and a student, confirm, twice; a picture without a
     * student asks nothing. Each student's photo is stored and shown in the student grid.
     */
    @Test
    public void pickedPicturesBecomeTheStudentsPhotos() throws Exception {
        final int group = FromStart.classWithTwoStudents();
        pictures(FromStart.sdcard());
        final DrabeNexActivity main = FromStart.launch();
        shadowOf(main).clickMenuItem(R.id.menu_studentpicture);
        final StudentPictureActivity screen = FromStart.next(main, StudentPictureActivity.class);
        final RecyclerView pictures = (RecyclerView) screen.findViewById(R.id.gvimageList);
        final RecyclerView students = (RecyclerView) screen.findViewById(R.id.gvStudentList);
        final List<Record> pupils = StudentDao.getByClass(group);
        assertEquals(2, students.getAdapter().getItemCount());

        // Root: the parent entry and the DCIM folder; in DCIM, the parent entry and two pictures.
        tap(pictures, 1);
        assertTrue(((TextView) screen.findViewById(R.id.tvPath)).getText().toString().endsWith("DCIM"));
        assertEquals(3, pictures.getAdapter().getItemCount());

        for (int i = 0; i < 2; i++) {
            // A picture alone asks nothing; with a student too, the link is confirmed.
            final int dialogs = ShadowDialog.getShownDialogs().size();
            tap(pictures, 1 + i);
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            tap(students, i);
            answer(DialogInterface.BUTTON_POSITIVE);
        }

        for (int i = 0; i < 2; i++) {
            final byte[] photo = PhotoDao.getById(pupils.get(i).id).data;
            final Bitmap stored = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            // A JPEG of the chosen picture (landscape for the first, portrait for the second),
            // sampled down towards the 256-pixel picture size.
            assertEquals((byte) 0xff, photo[0]);
            assertEquals((byte) 0xd8, photo[1]);
            assertEquals(i == 0 ? 400 : 300, stored.getWidth());
            assertEquals(i == 0 ? 300 : 400, stored.getHeight());
            final ImageView shown = (ImageView) students.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivPicture);
            assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        }
    }

    private static void answer(final int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancel links nothing and drops both choices; a second picture for the same student replaces
     * the first; the parent entry goes back up.
     */
    @Test
    public void cancelLinksNothingAndANewPictureReplacesThePhoto() throws Exception {
        final int group = FromStart.classWithTwoStudents();
        final File sdcard = FromStart.sdcard();
        pictures(sdcard);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentPictureActivity.class);
        intent.putExtra("StudentPictureActivity.STUDENTGROUP", group);
        final StudentPictureActivity screen = Robolectric.buildActivity(StudentPictureActivity.class, intent).setup().get();
        final RecyclerView pictures = (RecyclerView) screen.findViewById(R.id.gvimageList);
        final RecyclerView students = (RecyclerView) screen.findViewById(R.id.gvStudentList);
        final int lea = StudentDao.getByClass(group).get(0).id;
        tap(pictures, 1);

        tap(pictures, 1);
        tap(students, 0);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(PhotoDao.getById(lea));
        assertEquals(-1, ((FileBrowserAdapter) pictures.getAdapter()).selectedPosition);
        assertEquals(-1, ((StudentAdapter) students.getAdapter()).selectedPosition);

        tap(pictures, 1);
        tap(students, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        tap(pictures, 2);
        tap(students, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        final byte[] photo = PhotoDao.getById(lea).data;
        assertEquals(400, BitmapFactory.decodeByteArray(photo, 0, photo.length).getHeight());
        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(), "Photo"));

        tap(pictures, 0);
        assertEquals(sdcard.getPath(), ((TextView) screen.findViewById(R.id.tvPath)).getText().toString());
    }
}
