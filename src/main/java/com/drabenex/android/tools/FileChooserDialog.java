package com.drabenex.android.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A plain dialog (no fragment, so any Activity can show it) that browses external storage from
 * its root and lets the user pick a file with one of the given extensions.
 *
 * Each directory is shown as a list titled with its path: ".." goes up, a directory (shown with a
 * trailing separator) is opened, a file is chosen. The chosen file's absolute path is passed to
 * fileListener together with the mode the dialog was shown with.
 */
public final class FileChooserDialog
{
	private static final String PARENT = "..";

	/**
	 * Receives the chosen file.
	 */
	public interface FileChooserListener {
		/**
		 * @param result the mode given to {@link #show(int)} (0: the path of a file to load)
		 * @param filePath the absolute path of the chosen file
		 */
		void onFileSelected(int result, String filePath);
	}

	/** Without a listener, choosing a file only closes the dialog. */
	public FileChooserListener fileListener;

	private final Context context;
	/** Extensions with their dot, e.g. ".db"; matched without regard to case. */
	private final String[] extensions;
	private int mode;

	public FileChooserDialog(Context context, String[] extensions) {
		this.context = context;
		this.extensions = extensions;
	}

	/**
	 * Opens the dialog on the external storage root.
	 */
	public void show(int mode) {
		this.mode = mode;
		showDirectory(Environment.getExternalStorageDirectory());
	}

	private void showDirectory(final File directory) {
		final List<File> entries = listEntries(directory);
		final File parent = directory.getParentFile();
		final List<String> labels = new ArrayList<String>();
		if (parent != null) {
			labels.add(PARENT);
		}
		for (File entry : entries) {
			labels.add(entry.isDirectory() ? entry.getName() + File.separator : entry.getName());
		}

		new AlertDialog.Builder(context)
				.setTitle(directory.getPath())
				.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						int index = (parent != null) ? which - 1 : which;
						if (index < 0) {
							showDirectory(parent);
							return;
						}
						File chosen = entries.get(index);
						if (chosen.isDirectory()) {
							showDirectory(chosen);
						} else if (fileListener != null) {
							fileListener.onFileSelected(mode, chosen.getAbsolutePath());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * The subdirectories and the files with an allowed extension, directories first, each group
	 * by name regardless of case. An unreadable directory gives an empty list.
	 */
	private List<File> listEntries(File directory) {
		List<File> entries = new ArrayList<File>();
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory() || hasAllowedExtension(file.getName())) {
					entries.add(file);
				}
			}
		}
		Collections.sort(entries, new Comparator<File>() {
			@Override
			public int compare(File first, File second) {
				if (first.isDirectory() != second.isDirectory()) {
					return first.isDirectory() ? -1 : 1;
				}
				return first.getName().compareToIgnoreCase(second.getName());
			}
		});
		return entries;
	}

	private boolean hasAllowedExtension(String name) {
		String lowerName = name.toLowerCase(Locale.ROOT);
		for (String extension : extensions) {
			if (lowerName.endsWith(extension.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}
}
