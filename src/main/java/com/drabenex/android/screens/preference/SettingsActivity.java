/*
 * Hosts the settings screens in a PreferenceActivity and routes its content view, menu and toolbar
 * through an AppCompatDelegate so the screen can use a support Toolbar. The launching intent's
 * action picks what is shown: the display or advanced preference XML, or a data screen whose
 * buttons export, import or reset the database. Headers come from pref_headers, and
 * isValidFragment lets only SettingsFragment be loaded from them. Export and import check storage
 * permission first and otherwise request it with codes 200 and 300, which
 * onRequestPermissionsResult maps back to the same action once granted.
 */
package com.drabenex.android.screens.preference;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.classroomui.StoragePermissions;
import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.tools.FileChooserDialog;
import com.teachertoolfree.android.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SettingsActivity extends PreferenceActivity implements View.OnClickListener {
	// Private members
	private AppCompatDelegate delegate;

	// Private methods
	private AppCompatDelegate getDelegate() {
		if (delegate == null) {
			delegate = AppCompatDelegate.create(this, null);
		}

		return delegate;
	}

	private void showImportDialog(final Context context) {
		// Only files ending in .db are offered by the chooser.
		String[] fileExt = new String[1];
		fileExt[0] = ".db";

		FileChooserDialog fileChooser = new FileChooserDialog(context, fileExt);
		fileChooser.fileListener = new FileChooserDialog.FileChooserListener() {
			@Override
			public void onFileSelected(int result, String filePath) {
				if (filePath != null) {
					switch (result) {
						// Result 0 with a non-null path is the only case that imports; any other
						// result or a null path does nothing.
						case 0: // Load a path
							// Import the selected database
							if (DatabaseHelper.importDatabase(context, filePath)) {
								Toast.makeText(context,
									context.getResources().getText(R.string.txtDbImport).toString(),
									Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
									context.getResources().getText(R.string.txtDbImportError).toString(),
									Toast.LENGTH_SHORT).show();
							}

							break;
					}
				}
			}
		};

		fileChooser.show(0);
	}

	/**
	 * Exports to a name stamped with the time to the second, for example
	 * drabenex-backup-20240102030405.db, and shows the name backupDatabase returns in the
	 * message view.
	 */
	private void exportDatabase() {
		final TextView messageView = findViewById(R.id.tvmessage);

		Date now = Calendar.getInstance().getTime();
		// This returns a CharSequence
		CharSequence dateString = DateFormat.format("yyyyMMddHHmmss", now);

		String databaseName = "drabenex-backup-" + dateString.toString() + ".db";

		databaseName = DatabaseHelper.backupDatabase(this, databaseName);

		messageView.setText(databaseName);
	}

	/**
	 * Binds the additional data management buttons.
	 *
	 * @param root
	 * 	The root view.
	 *
	 * @return View.
	 */
	public final View bindDataButtons(View root) {
		// The buttons are looked up under root, so the caller must pass a view holding the
		// frag_db_settings_data buttons: SettingsFragment passes its inflated layout, and onCreate
		// passes the ll_pres_settings view.
		Button exportDatabase = (Button) root.findViewById(R.id.btexportdatabase);
		Button importDatabase = (Button) root.findViewById(R.id.btimportdatabase);
		Button resetDatabase = (Button) root.findViewById(R.id.btresetdatabase);

		// Export goes to this activity's onClick, which matches on the button id.
		exportDatabase.setOnClickListener(this);

		importDatabase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check for permission granted
				if (StoragePermissions.isPermissionGranted(SettingsActivity.this, StoragePermissions.Mode.MODE_READ)) {
					showImportDialog(v.getContext());
				} else {
					ActivityCompat.requestPermissions(SettingsActivity.this,
						StoragePermissions.PERMISSIONS,
						300);
				}
			}
		});

		resetDatabase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

				AlertDialog dialog = builder.setTitle(root.getResources().getString(R.string.txtResetdbTitle))
					.setMessage(root.getResources().getString(R.string.txtResetdbTitleConfirm))
					.setPositiveButton(root.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Reset db
							DatabaseHelper helper = DatabaseHelper.getInstance(root.getContext());
							SQLiteDatabase db = helper.database;

							// Drop the application tables
							db.execSQL("DROP TABLE IF EXISTS studentgroup;");
							db.execSQL("DROP TABLE IF EXISTS Student;");
							db.execSQL("DROP TABLE IF EXISTS classroom;");
							db.execSQL("DROP TABLE IF EXISTS StudentPlace;");
							db.execSQL("DROP TABLE IF EXISTS studentgroupclassroom;");
							db.execSQL("DROP TABLE IF EXISTS ttlist;");
							db.execSQL("DROP TABLE IF EXISTS ttlistelt;");
							db.execSQL("DROP TABLE IF EXISTS studentgroupttlist;");
							db.execSQL("DROP TABLE IF EXISTS Photo;");
							db.execSQL("DROP TABLE IF EXISTS StudentGroupStudentLink;");
							db.execSQL("DROP TABLE IF EXISTS classroomorganization;");

							// Clearing the helper's database reopens it as the default database,
							// which the export below then saves.
							helper.setDatabase(null);

							// Backup default db
							String dstName = DatabaseHelper.defaultDatabaseName();
							DatabaseHelper.backupDatabase(SettingsActivity.this, dstName);

							((TextView) root.findViewById(R.id.tvmessage)).setText(root.getResources().getText(R.string.txtDbReset).toString());
						}
					}).setNegativeButton(root.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();

				dialog.show();
			}
		});


		return root;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	@Override
	public void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only SettingsFragment may be instantiated from a header; any other class name is
		// refused.
		return SettingsFragment.class.getName().equals(fragmentName);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.pref_headers, target);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The export button is the only view bound to this listener; without write permission,
			// code 200 makes the export resume after the permission is granted.
			case R.id.btexportdatabase:
				// Check if permission is granted
				if (StoragePermissions.isPermissionGranted(this, StoragePermissions.Mode.MODE_WRITE)) {
					exportDatabase();
				} else {
					ActivityCompat.requestPermissions(SettingsActivity.this,
						StoragePermissions.PERMISSIONS,
						200);
				}
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Let the delegate set itself up before the activity is created
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();

		// A null or unrecognized action adds nothing here, leaving only what PreferenceActivity
		// builds itself.
		if (action != null) {
			switch (action) {
				case "display":
					addPreferencesFromResource(R.xml.pref_pres);
					break;
				case "advanced":
					addPreferencesFromResource(R.xml.pref_advanced);
					break;
				case "data":
					// The data action replaces the content through the delegate, then binds the
					// buttons inside its ll_pres_settings view.
					setContentView(R.layout.frag_db_settings_data);
					bindDataButtons(findViewById(R.id.ll_pres_settings));
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Home closes the screen with RESULT_OK and an empty intent; any other item goes
				// to the base class.
				Intent intent = new Intent();

				// Activity finished ok
				setResult(RESULT_OK, intent);
				finish();

				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}

		return retVal;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);

		// Insert the toolbar above the preference list
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();

		// Passing root with false gives the bar its layout params without attaching it, so addView
		// can place it at index 0.
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
		root.addView(bar, 0); // insert at top
		// Navigation finishes without setting a result, unlike the home menu item.
		bar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Registering the bar with the delegate makes it the action bar that receives the menu and
		// the title forwarded in onTitleChanged.
		getDelegate().setSupportActionBar(bar);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
																				 String permissions[], int[] grantResults) {
		// Codes match the requests made for export (200) and import (300).
		switch (requestCode) {
			case 200: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					exportDatabase();
				}
				break;
			}
			case 300: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showImportDialog(this);
				}
				break;
			}
			default: {
				// Ignore all other requests.
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		getDelegate().setTitle(title);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The setContentView overloads go through the delegate so the content lands in the layout
		// the delegate manages.
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}
}
