/*
 * Shows a dialog that browses the file system from the external storage root, listing
 * subdirectories and files whose extension is in the filter, and reports a chosen file's full path
 * to listener. newInstance must run first: it fills the filter and loads the starting directory
 * before the dialog view is built in onCreateDialog; a dialog the system recreates (after a
 * rotation) has them set again in onCreate, from the extensions kept in its arguments. Each
 * directory click reloads entries through loadDirectory
 * and swaps the new list into the shared FileListAdapter. currentPath always ends with a
 * separator, which both the path joining and the '..' trimming rely on.
 */
package com.drabenex.android.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Dialog for choosing a file.
 */
public class FilePickerDialog extends android.support.v4.app.DialogFragment {
    /* External storage root directory */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getPath() + File.separator;
    /**
     * Receives the path of the selected file
     */
    public interface FileSelectListener {
        void onFileSelected(String filename);
    }
    /**
     * The selected filename is passed back via this listener.
     * If this listener is not set, the file chooser dialog will not respond if the user clicks on a file.
     */
    public FileSelectListener listener;
    /**
     *  Allowed file extensions (only the keys are used)
     */
    private HashMap<String, String> extensionFilter;
    /* List of files to display for the current directory */
    private ArrayList<FileItem> entries;
    /* This panel contains dialog controls (2 widgets)  */
    private LinearLayout listContainer;
    private FileListAdapter adapter;
    /* Current directory path */
    private String currentPath = null;
    private TextView pathView;

    private int selectionMode; // Files are passed to the listener only in mode 0
    /**
     * String resource ids for the dialog title and the hint label, both set in newInstance (and in
     * onCreate for a recreated dialog).
     */
    private int titleRes;
    private int formatHintRes;
    /**
     * Creates a new FilePickerDialog
     * @param exts filter for possible file extensions
     * @return new instance of FilePickerDialog
     */
    public static FilePickerDialog newInstance(String[] exts) {
        /* Create new object */
        FilePickerDialog dialog = new FilePickerDialog();
        // exts must hold at least one element, or exts[0] throws ArrayIndexOutOfBoundsException.
        // Keys are matched against the text from the last dot on, so they need the leading dot,
        // e.g. '.csv'.
        int count;
        dialog.extensionFilter = new HashMap<>();
        count = 0;
        do {
            dialog.extensionFilter.put(exts[count], null);
            count++;
        } while (count <= 0); // Only the first extension is used
        dialog.titleRes = com.teachertoolfree.android.R.string.select_csv_file;
        dialog.formatHintRes = com.teachertoolfree.android.R.string.csv_file_format;
        /* Load the current directory */
        dialog.loadDirectory(storageRoot);
        dialog.selectionMode = 0;
        final Bundle args = new Bundle();
        args.putStringArray("exts", exts);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system through the empty constructor: only the arguments are left.
        if (extensionFilter == null) {
            extensionFilter = new HashMap<>();
            extensionFilter.put(getArguments().getStringArray("exts")[0], null);
            titleRes = com.teachertoolfree.android.R.string.select_csv_file;
            formatHintRes = com.teachertoolfree.android.R.string.csv_file_format;
            loadDirectory(storageRoot);
        }
    }
    /**
     * Private function to load a new directory.
     * The path may be the current directory or the parent directory.
     *
     * @param path     path to directory to load
     */
    private void loadDirectory(String path) {
        // A fresh list is created on every load, so any adapter holding the old list must be given
        // the new one.
        this.currentPath = path;
        this.entries = new ArrayList<>();

        /* Put .. into the list if it is not a root */
        if (!path.equals(File.separator)) {
            FileItem fi = new FileItem();
            fi.name = "..";
            fi.isDirectory = true;
            entries.add(fi);
        }
        /* Run through the list of files in the new path */
        File f = new File(path);
        // listFiles returns null when the path is not a directory or cannot be read. The list then
        // holds only the '..' entry, if one was added.
        if (f.listFiles() != null) {
            File[] files = f.listFiles();
            for (File file : files) {
                // A file name without a dot is skipped. For 'marks.final.csv' the text from the
                // last dot is '.csv', and that is what gets looked up in the filter.
                if (file.isDirectory() || // Directory?
                        (file.getName().contains(".") && extensionFilter.containsKey(file.getName().
                                substring(file.getName().lastIndexOf(".")))) // Or allowed file?
                        ) { // Show it
                    FileItem fi=new FileItem();
                    fi.isDirectory = file.isDirectory();
                    fi.name = file.getName();
                    entries.add(fi);
                } //end if
            } //end for
        } //end if
        /* Sort the list */
        Collections.sort(entries, new FileItemComparator());
    }
    /**
     * This method creates a dialog for selecting a file.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a new view tree on each call, reusing only listContainer, and creates a ListView
        // over the current entries.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(com.teachertoolfree.android.R.drawable.ic_file_download_24dp)
                .setTitle(titleRes);
        LinearLayout.LayoutParams params;
        LinearLayout panel;
        /* Create a panel and use it as a whole view of this dialog */
        panel=new LinearLayout(getActivity());
        params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setLayoutParams(params);
        panel.setPadding(30, 30, 30, 30);
        /* Create a label to show file format */
        TextView hintLabel=new TextView(getActivity());
        hintLabel.setText(formatHintRes);
        panel.addView(hintLabel);

        /* Create a panel for the file list */
        if (listContainer==null) {
            listContainer=new LinearLayout(getActivity());
        } else {
            // A reused container is emptied first so pathView and the ListView are not added to it
            // twice.
            listContainer.removeAllViewsInLayout();
        }
        params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(10,10,10,10);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setLayoutParams(params);
        panel.addView(listContainer);
        /* Create a label to show the current directory path */
        pathView=new TextView(getActivity());
        pathView.setText(currentPath);
        listContainer.addView(pathView);
        /* Create a list view to show current directory files */
        ListView listView=new ListView(getActivity());
        // Zero height with weight 1 lets the list take the space left below the path label inside
        // listContainer.
        params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight=1.0f;
        listView.setLayoutParams(params);
        // adapter shares the same list object as entries until a directory change replaces both.
        adapter=new FileListAdapter(getActivity(), entries);
        listView.setAdapter(adapter);
        // Add list item click event handler
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into entries because the adapter shows that same list in
                // the same order.
                String path;
                /* If it is a folder, load its contents */
                if (entries.get(position).isDirectory) {
                    final String name = entries.get(position).name;
                    // Going up from '/storage/emulated/0/': dropping the final separator gives
                    // '/storage/emulated/0', the last separator is at index 17, and keeping up to
                    // and including it gives '/storage/emulated/'. From '/sdcard/' the index is 0,
                    // so the root '/' is used.
                    if (name.equals("..")) {
                        path = currentPath.substring(0, currentPath.length() - 1); // Cut the ending /
                        int i = path.lastIndexOf(File.separator);
                        if (i <= 0) {
                            path = File.separator;
                        } else {
                            path = path.substring(0, i + 1);
                        }
                    } else {
                        // Appending the separator keeps the rule that currentPath ends with one.
                        path = currentPath + name + File.separator;
                    }
                    pathView.setText(path);
                    currentPath = path;
                    loadDirectory(currentPath);
                    // loadDirectory built a new ArrayList, so the adapter must be pointed at it
                    // before the refresh, or it keeps showing the old directory.
                    adapter.items = entries;
                    adapter.notifyDataSetChanged();
                } else {
                    /* Fire the file selection event */
                    if ((listener!=null) && (selectionMode==0)) {
                        /* Pass the selected file path to the listener */
                        listener.onFileSelected(currentPath + entries.get(position).name);
                    }
                } //end if
            }
        });
        listContainer.addView(listView);
        /* Return the resulting dialog */
        builder.setView(panel);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // After the normal cancel handling, finish() is called on getActivity() only when its intent's
        // extras contain the named key. With no extras nothing more happens.
        super.onCancel(dialog);
        /* Close the activity when it was started with the DBAbstractFragment extra */
        assert getActivity()!=null;
        if ((getActivity().getIntent().getExtras()!=null) && getActivity().getIntent().getExtras().
                containsKey("com.drabenex.android.screens.db.DBAbstractFragment.fromfo"))
            getActivity().finish();
    }

    ////////////////// Inner classes /////////////////////////
    private final class FileItem {
        public boolean isDirectory = false;
        public String name;
    }
    /**
     * The list adapter is needed to show the file list.
     * Using it we can populate the file/folder list easily when browsing the file system.
     */
    private final class FileListAdapter extends BaseAdapter {
        /**
         * Not final, because the click handler replaces it with each newly loaded list.
         */
        ArrayList<FileItem> items;
        final Context context;

        public FileListAdapter(Context context, ArrayList<FileItem> items) {
            this.context=context;
            this.items=items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            // Rows are plain TextViews created here, so a recycled view can be cast and reused.
            if (cv==null) {
                cv=new TextView(context);
            }
            ((TextView)cv).setText(items.get(position).name);
            // Both branches set the typeface because a recycled row may still be bold from an
            // earlier directory entry.
            if (items.get(position).isDirectory) {
                ((TextView)cv).setTypeface(null, Typeface.BOLD);
            } else {
                ((TextView)cv).setTypeface(null, Typeface.NORMAL);
            }
            ((TextView)cv).setGravity(Gravity.CENTER_VERTICAL);
            return cv;
        }

    } //end FileListAdapter

    /**
     * This is a comparator for sorting the file/folder list
     * Folders are always before files.
     */
    private final class FileItemComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            final FileItem fi1 = (FileItem)obj1;
            final FileItem fi2 = (FileItem)obj2;
            // Names compare case-insensitively, but a directory/file mismatch overrides that and
            // puts directories first; a folder 'Zeta' sorts before a file 'alpha.csv'.
            int comp = fi1.name.compareToIgnoreCase(fi2.name);
            if (fi1.isDirectory!=fi2.isDirectory) {
                comp = fi1.isDirectory? -1 : 1;
            } //end if
            return comp;
        }
    } //end FileItemComparator
} //end FilePickerDialog
