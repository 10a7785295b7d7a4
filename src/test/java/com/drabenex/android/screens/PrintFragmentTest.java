/*
 * Robolectric tests of the print and share dialog opened from the main screen's menu, run on
 * SchoolData's two groups, each in its own room. One test saves a jxl workbook with photos and
 * lists to external storage and reads it back. Another exports images, replaying each capture
 * activity the export starts and feeding its result back. A third sends the workbook by mail
 * through a chooser, and the last unchecks every pair and expects the error toast. export() clicks
 * Export and polls for a toast or a started activity; saved() lists the storage directory in
 * sorted order.
 */
package com.drabenex.android.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.ListItem.FieldType;
import com.drabenex.android.model.ListItem.ItemState;
import com.drabenex.android.tools.DateUtils;
import com.teachertoolfree.android.R;

import java.io.File;
import java.util.Arrays;

import jxl.Image;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J12: print and share, from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class PrintFragmentTest {

	/**
	 * Each test sets this before export(), which reads the activities this one starts.
	 */
	private DrabeNexActivity activity;

	@Before
	public void setUp() throws Exception {
		SchoolData.create();
	}

	private void export(View dialog) throws Exception {
		dialog.findViewById(R.id.btnExport).performClick();
		// Polls at most 3000 steps of 10 ms of looper time and stops at the first toast or started
		// activity, whichever comes first.
		SchoolData.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
				|| shadowOf(activity).peekNextStartedActivity() != null, 3000);
	}

	private static String[] saved() {
		String[] names = Environment.getExternalStorageDirectory().list();
		// File.list() gives no fixed order, so sorting makes files[0] and files[1] stable, for
		// example the Class A capture before the Class B one.
		Arrays.sort(names);
		return names;
	}

	@Test
	public void spreadsheetWithPhotosAndListsIsSavedToStorage() throws Exception {
		activity = SchoolData.start();
		// The default Evaluation list gets two sub-lists, one column each in the group sheets.
		ListItem evaluation = TtListDao.getTopLevelEvaluations(0).get(0);
		for (String name : new String[] {"Test 1", "Test 2"}) {
			// The parent id evaluation.id places each new number list under the default Evaluation
			// list.
			TtListDao.insert(new ListItem(0, name, FieldType.TYPE_NUMBER, "", "", false, false, evaluation.id, 0, null,
					DateUtils.today(), ItemState.EVALUATION, 20, 1, "", false));
		}
		// Stale export files are left in the cache; opening the dialog removes them, as the next
		// assertion checks.
		new File(activity.getCacheDir(), "drabeNex-export-old.xls").createNewFile();
		new File(activity.getCacheDir(), "classroom-old.jpg").createNewFile();

		View dialog = SchoolData.menu(activity, R.id.menu_print);
		assertEquals(0, activity.getCacheDir().list().length);
		// The classroom grid shows one cell per group and room pair.
		assertEquals("[Class A Room 1][Class B Room 2]", SchoolData.shown(dialog.findViewById(R.id.gv_classroom)));
		// No app here sends e-mail.
		assertFalse(dialog.findViewById(R.id.rb_export_type_mail).isEnabled());
		dialog.findViewById(R.id.cbStudentPicture).performClick();
		dialog.findViewById(R.id.cbTTlist).performClick();
		export(dialog);

		String[] files = saved();
		assertEquals(1, files.length);
		assertTrue(files[0].matches("drabeNex-export-.*\\.xls"));
		assertEquals(activity.getString(R.string.exportation_file_result) + "\n" + files[0], ShadowToast.getTextOfLatestToast());
		// The cache is empty again after the export, so no temporary file is left behind.
		assertEquals(0, activity.getCacheDir().list().length);
		assertNull(SchoolData.dialog(activity));

		Workbook workbook = Workbook.getWorkbook(new File(Environment.getExternalStorageDirectory(), files[0]));
		// There is one seating sheet per group and room pair, followed by one sheet per group.
		assertArrayEquals(new String[]{"Class A - Room 1", "Class B - Room 2", "Class A", "Class B"}, workbook.getSheetNames());
		// Room 1 is "p,p,v,p,p,...": seats 1 and 2 take grid cells 0 and 1, two columns each, the
		// photo left of the name.
		Sheet seating = workbook.getSheet(0);
		// jxl's getCell takes the column first: with two columns per seat, seat 1's name sits in
		// column 1 and seat 2's in column 3, both on row 2.
		assertEquals("Anna Martin", seating.getCell(1, 2).getContents());
		assertEquals("Paul Bernard", seating.getCell(3, 2).getContents());
		assertEquals(2, seating.getNumberOfImages());
		Image photo = seating.getDrawing(0);
		// The first photo sits in column 0, beside Anna's name, at the 40 x 50 size of the bitmap
		// SchoolData made.
		assertEquals(0, (int) photo.getColumn());
		assertEquals(40, photo.getImageWidth());
		assertEquals(50, photo.getImageHeight());
		// On Class B's group sheet, column 0 holds a surname (Durand, row 3) and column 1 a first
		// name (Hugo, row 4).
		assertEquals("Durand", workbook.getSheet(3).getCell(0, 3).getContents());
		assertEquals("Hugo", workbook.getSheet(3).getCell(1, 4).getContents());
		// Session over Behaviour, Evaluation over its two sub-lists, then Others over Glass.
		Sheet classA = workbook.getSheet(2);
		// Row 0 holds the top-level headers from column 3, row 1 their children, and row 2 the
		// Evaluation sub-lists; the empty column 5 cells show Evaluation spanning two columns.
		assertEquals(Arrays.asList("Session", "Evaluation", "", "Others", "Behaviour", "Evaluation", "", "Glass",
				"Test 1", "Test 2"), Arrays.asList(classA.getCell(3, 0).getContents(), classA.getCell(4, 0).getContents(),
				classA.getCell(5, 0).getContents(), classA.getCell(6, 0).getContents(), classA.getCell(3, 1).getContents(),
				classA.getCell(4, 1).getContents(), classA.getCell(5, 1).getContents(), classA.getCell(6, 1).getContents(),
				classA.getCell(4, 2).getContents(), classA.getCell(5, 2).getContents()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesAreOneCapturePerClassroomMap() throws Exception {
		activity = SchoolData.start();
		View dialog = SchoolData.menu(activity, R.id.menu_print);
		((RadioGroup) dialog.findViewById(R.id.rgFormat)).getChildAt(1).performClick();
		// Choosing the second format button turns off the photo and list options.
		assertFalse(dialog.findViewById(R.id.cbStudentPicture).isEnabled());
		assertFalse(dialog.findViewById(R.id.cbTTlist).isEnabled());
		export(dialog);

		ShadowActivity.IntentForResult capture;
		int captures = 0;
		// Each capture starts DrabeNexActivity for a result. The loop builds that activity from
		// the intent, waits for it to finish, and hands its result back, repeating until no
		// capture is left in the queue.
		while ((capture = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			captures++;
			Activity map = Robolectric.buildActivity(DrabeNexActivity.class, capture.intent).setup().get();
			SchoolData.idleUntil(map::isFinishing, 3000);
			assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
			// The result goes to the exporting activity, and handling it may start the next
			// capture, which the loop then picks up.
			shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
			SchoolData.idle();
		}
		assertEquals(2, captures);
		String[] files = saved();
		assertEquals(2, files.length);
		assertTrue(files[0].matches("classroom-Class A-Room 1_.*\\.jpg"));
		assertTrue(files[1].matches("classroom-Class B-Room 2_.*\\.jpg"));
		assertEquals(activity.getString(R.string.exportation_file_result) + "\n" + files[0] + "\n" + files[1],
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.getCacheDir().list().length);
	}

	@Test
	public void byMailTheWorkbookGoesAsAnAttachment() throws Exception {
		activity = SchoolData.start();
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "org.example.mail";
		mailApp.activityInfo.name = "org.example.mail.Compose";
		// Registering a handler for a text/html ACTION_SEND enables the mail option in the dialog.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/html"), mailApp);
		View dialog = SchoolData.menu(activity, R.id.menu_print);
		dialog.findViewById(R.id.rb_export_type_mail).performClick();
		export(dialog);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment is a content URI, and its last path segment names the single file in the
		// cache, so the workbook stays in the cache and nothing is written to external storage.
		assertEquals("content", attachment.getScheme());
		String[] cached = activity.getCacheDir().list();
		assertEquals(1, cached.length);
		assertEquals(cached[0], attachment.getLastPathSegment());
		assertEquals(0, saved().length);
	}

	@Test
	public void nothingChosenGivesTheErrorText() throws Exception {
		activity = SchoolData.start();
		View dialog = SchoolData.menu(activity, R.id.menu_print);
		GridView pairs = dialog.findViewById(R.id.gv_classroom);
		pairs.getChildAt(0).findViewById(R.id.cb_item).performClick();
		// The unchecked first cell, recycled for the second pair and back, leaves the first unchecked.
		pairs.getAdapter().getView(0, pairs.getAdapter().getView(1, pairs.getChildAt(0), pairs), pairs);
		assertFalse(((CheckBox) pairs.getChildAt(0).findViewById(R.id.cb_item)).isChecked());
		// With the second pair also unchecked, no pair is chosen when Export is clicked.
		pairs.getChildAt(1).findViewById(R.id.cb_item).performClick();
		export(dialog);

		// The error text is shown and nothing is written to storage.
		assertEquals(activity.getString(R.string.string_error_exportation), ShadowToast.getTextOfLatestToast());
		assertEquals(0, saved().length);
	}
}
