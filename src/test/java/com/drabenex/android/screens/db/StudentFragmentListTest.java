package com.drabenex.android.screens.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabenex.android.TestDatabase;
import com.drabenex.android.classroomui.StoragePermissions;
import com.drabenex.android.data.dao.ClassroomDao;
import com.drabenex.android.data.dao.PhotoDao;
import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.StudentPlaceDao;
import com.drabenex.android.model.Classroom;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.DrabeNexActivity;
import com.drabenex.android.screens.FromStart;
import com.teachertoolfree.android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J17 through the student list of issue 8: a student created from an empty seat of the map with a
 * photo from the camera, another from the list in a chosen group with a photo from the gallery;
 * one edited and its photo reset, both moved to another group at once, one deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentFragmentListTest {

	private int group6a;
	private int group6b;
	private int room;

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		group6a = AdminFlow.groups("6A", "6B");
		group6b = group6a + 1;
		room = (int) ClassroomDao.insert(new Classroom(0, "Room", 0, "p,p,p\np,p,p", null));
		AdminFlow.prefs().putInt("studentgroupid", group6a).putInt("classroomid" + group6a, room).commit();
	}

	@Test
	public void studentsFromTheMapAndTheMainMenu() throws Exception {
		DrabeNexActivity main = FromStart.launch();
		// On the map in move mode, the empty seat 3 creates Ann in 6A, her photo from the camera.
		((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
		AdminFlow.idle(2);
		shadowOf(main).clickMenuItem(R.id.menu_movestudent);
		AdminFlow.idle(2);
		FromStart.map(main).seatViews.get(3).performClick();
		StudentFragmentEdit edit = FromStart.next(main, StudentFragmentEdit.class);
		fill(edit, "Doe", "Ann");
		edit.findViewById(R.id.rbGenderF).performClick();
		Intent camera = photo(edit, 0, MediaStore.ACTION_IMAGE_CAPTURE);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		AdminFlow.save(main, edit);
		AdminFlow.idle(10);
		Record ann = StudentDao.getByClass(group6a).get(0);
		assertTrue(ann.female);
		assertNotNull(PhotoDao.getById(ann.id));
		assertEquals(ann.id, FromStart.map(main).seatViews.get(3).getTag(R.id.STUDENT_ID));

		ToolsScreenChoiceFragment hub = AdminFlow.openTools(main);
		hub.findViewById(R.id.tv_dbstudent).performClick();
		StudentFragmentList list = FromStart.next(hub, StudentFragmentList.class);
		ExpandableListView rows = list.findViewById(R.id.elv);
		String none = list.getString(R.string.student_with_nogroup);
		assertEquals(Arrays.asList(none, "6A", "Doe Ann", "6B"), AdminFlow.rows(rows));
		// Modify with nothing checked is refused.
		shadowOf(list).clickMenuItem(R.id.submenu_db_modify);
		assertEquals(list.getString(R.string.messageErrorSelection), AdminFlow.message());
		AdminFlow.confirm();

		// Bob in 6B, his photo from the gallery.
		edit = AdminFlow.menu(list, R.id.submenu_db_add, StudentFragmentEdit.class);
		fill(edit, "Roe", "Bob");
		choose(edit, 1);
		Intent gallery = photo(edit, 1, Intent.ACTION_PICK);
		Uri picture = Uri.parse("content://media/internal/images/media/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Counts the picture's streams that are opened and not closed again.
		int[] unclosed = {0};
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picture, () -> {
			unclosed[0]++;
			return new ByteArrayInputStream(png.toByteArray()) {
				@Override
				public void close() {
					unclosed[0]--;
				}
			};
		});
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		AdminFlow.save(list, edit);
		assertEquals(Arrays.asList(none, "6A", "Doe Ann", "6B", "Roe Bob"), AdminFlow.rows(rows));
		int bob = StudentDao.getByClass(group6b).get(0).id;
		assertNotNull(PhotoDao.getById(bob));
		assertEquals(0, unclosed[0]);

		// Bob edited, a gallery crop already at the stored size shown, then his photo reset.
		AdminFlow.tap(rows, "Roe Bob");
		edit = AdminFlow.menu(list, R.id.submenu_db_modify, StudentFragmentEdit.class);
		assertEquals("Bob", ((EditText) edit.findViewById(R.id.etFirstname)).getText().toString());
		fill(edit, "Roe", "Bobby");
		Bitmap crop = Bitmap.createBitmap((int) edit.getResources().getDimension(R.dimen.dimen_photo_store_width),
				(int) edit.getResources().getDimension(R.dimen.dimen_photo_store_height), Bitmap.Config.ARGB_8888);
		shadowOf(edit).receiveResult(photo(edit, 1, Intent.ACTION_PICK), Activity.RESULT_OK,
				new Intent().putExtra("data", crop.copy(Bitmap.Config.ARGB_8888, false)));
		ImageView shown = edit.findViewById(R.id.ivPhoto);
		assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
		edit.findViewById(R.id.btnPhotoReset).performClick();
		AdminFlow.save(list, edit);
		assertEquals(group6b, StudentDao.getById(bob).classId);
		assertNull(PhotoDao.getById(bob));

		// Both moved to 6A at once.
		AdminFlow.tap(rows, "Doe Ann");
		AdminFlow.tap(rows, "Roe Bobby");
		edit = AdminFlow.menu(list, R.id.submenu_db_modify, StudentFragmentEdit.class);
		assertEquals("Ann\nBobby\n", ((TextView) edit.findViewById(R.id.tvSelected)).getText().toString());
		choose(edit, 0);
		AdminFlow.save(list, edit);
		assertEquals(Arrays.asList(none, "6A", "Doe Ann", "Roe Bobby", "6B"), AdminFlow.rows(rows));

		// Ann deleted, with her seat.
		AdminFlow.tap(rows, "Doe Ann");
		shadowOf(list).clickMenuItem(R.id.submenu_db_del);
		AdminFlow.confirm();
		assertEquals(Arrays.asList(none, "6A", "Roe Bobby", "6B"), AdminFlow.rows(rows));
		assertNull(StudentPlaceDao.find(ann.id, group6a, room));
	}

	/**
	 * The photo menu and the import file picker, each shown while the device turns: the system
	 * recreates the screen and the dialog on it.
	 */
	@Test
	public void pickersShownWhileTheDeviceTurnsStillWork() throws Exception {
		ActivityController<StudentFragmentEdit> edit = Robolectric.buildActivity(StudentFragmentEdit.class,
				new Intent(RuntimeEnvironment.getApplication(), StudentFragmentEdit.class)
						.putExtra("com.drabenex.android.screens.db.DBAbstractFragment.fromfo", true)).setup();
		edit.get().findViewById(R.id.ivPhoto).performClick();
		AdminFlow.idle(1);
		edit.recreate();
		AdminFlow.idle(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
				shadowOf(edit.get()).getNextStartedActivityForResult().intent.getAction());

		FromStart.sdcard();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StoragePermissions.PERMISSIONS);
		ActivityController<StudentFragmentList> list = Robolectric.buildActivity(StudentFragmentList.class).setup();
		shadowOf(list.get()).clickMenuItem(R.id.submenu_db_import);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AdminFlow.idle(1);
		// A file put in the folder shown, which the picker lists once it is made again.
		File folder = new File(((TextView) browser().getChildAt(0)).getText().toString());
		folder.mkdirs();
		new File(folder, "6A.csv").createNewFile();
		list.recreate();
		AdminFlow.idle(1);
		ListView files = (ListView) browser().getChildAt(1);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			names.add(((TextView) files.getAdapter().getView(i, null, files)).getText().toString());
		}
		assertTrue(names.toString(), names.contains("6A.csv"));
	}

	/** The part of the file picker on screen that shows the folder and its entries. */
	private static ViewGroup browser() {
		return (ViewGroup) ((ViewGroup) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(1);
	}

	/**
	 * Opening 6B, then 6A above it, gives 6B's first rows to 6A's students; checking 6B then marks
	 * only the rows that show its own students.
	 */
	@Test
	public void checkingAGroupMarksOnlyTheRowsOfItsStudents() throws Exception {
		for (int i = 1; i <= 3; i++) {
			StudentDao.insert(new Record(0, "Alpha", "A" + i, "1/1/2012", group6a, false));
		}
		for (int i = 1; i <= 6; i++) {
			StudentDao.insert(new Record(0, "Beta", "B" + i, "1/1/2012", group6b, false));
		}
		StudentFragmentList list = Robolectric.buildActivity(StudentFragmentList.class).setup().get();
		ExpandableListView rows = list.findViewById(R.id.elv);
		AdminFlow.checkLowerGroupOverItsRows(rows, "6B", "Beta");
	}

	private static void fill(StudentFragmentEdit edit, String lastName, String firstName) {
		((EditText) edit.findViewById(R.id.etLastname)).setText(lastName);
		((EditText) edit.findViewById(R.id.etFirstname)).setText(firstName);
	}

	/** Chooses the group at the given place of the spinner, as from its drop-down. */
	private static void choose(StudentFragmentEdit edit, int position) throws Exception {
		((Spinner) edit.findViewById(R.id.spStudentGroup)).setSelection(position);
		AdminFlow.idle(1);
	}

	/** Taps the photo and an entry of its menu (0 camera, 1 gallery); returns the intent sent. */
	private static Intent photo(StudentFragmentEdit edit, int entry, String action) throws Exception {
		edit.findViewById(R.id.ivPhoto).performClick();
		AdminFlow.idle(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		return started.intent;
	}
}
