/*
 * Exports the classrooms checked in the classroom grid, either as one spreadsheet or as one file
 * per classroom, and then mails the files or moves them out of the cache. Tapping export fills
 * selectedClassrooms from the grid. The spreadsheet format runs exportTask on a new thread, and
 * that thread reports back through handler. The other format works through the list one classroom
 * at a time, going back and forth between processNextClassroom and onActivityResult. The two
 * cursors opened in onCreateView stay open until onDestroyView.
 */
package com.drabenex.android.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.drabenex.android.classroomui.ExcelExporter;
import com.drabenex.android.data.dao.StudentGroupClassroomDao;
import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.model.GridCell;
import com.drabenex.android.screens.adapters.CheckableCursorAdapter;
import com.drabenex.android.tools.FileTools;
import com.drabenex.android.util.MailSender;
import com.drabenex.android.widget.ExpandableHeightGridView;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

public class PrintFragment extends DialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "PrintFragment";

    /**
     * Message codes for handler. The first reports a finished export, with an optional toast text
     * in obj, and dismisses the dialog. The second carries an exception message and keeps the
     * dialog open.
     */
    private static final int MSG_EXPORT_TASK_XLS = 42;
    private static final int MSG_EXPORT_TASK_ERROR = 50;

    /**
     * Queue of classroom and student-group pairs still to export. The head at index 0 is the one
     * in progress, and onActivityResult removes it before launching the next. It is rebuilt on
     * every export tap.
     */
    private ArrayList<GridCell> selectedClassrooms;
    /**
     * Paths of the files returned by each per-classroom export. They are collected over the
     * onActivityResult round trips and mailed or moved together once the queue is empty.
     */
    private List<String> exportedFiles;
    private RadioButton mailRadio;

    CheckBox pictureCheckBox;
    CheckBox ttListCheckBox;

    private ExpandableHeightGridView classroomGrid;
    /** The grids' cursors, closed with the view that shows them. */
    private Cursor cursor;
    private Cursor studentgroupcursor;

    ProgressBar progressBar;
    RadioGroup formatGroup;

    Handler handler;
    Runnable exportTask;

    @SuppressLint("HandlerLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_print, container, false);

        // Clear export temp files from cache
        FileTools.clearFileCache(view.getContext());

        classroomGrid =  view.findViewById(R.id.gv_classroom);

        ExpandableHeightGridView studentGroupGrid = view.findViewById(R.id.gv_studentgroup);

        mailRadio = view.findViewById(R.id.rb_export_type_mail);
        formatGroup = view.findViewById(R.id.rgFormat);
        Button cancelButton = view.findViewById(R.id.btnCancel);
        Button exportButton = view.findViewById(R.id.btnExport);
        pictureCheckBox = view.findViewById(R.id.cbStudentPicture);
        ttListCheckBox = view.findViewById(R.id.cbTTlist);
        progressBar = view.findViewById(R.id.indeterminateBar);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        exportButton.setOnClickListener(this);

        // Classroom grid
        cursor = StudentGroupClassroomDao.getAllWithNames();
        // Each cell shows the cursor's studentgroupname and classroomname columns. onClick reads
        // the checked positions back through the adapter.
        CheckableCursorAdapter classroomAdapter = new CheckableCursorAdapter(getActivity(),
                cursor,
                new String[]{"studentgroupname", "classroomname"},
                null);
        classroomGrid.setAdapter(classroomAdapter);
        classroomGrid.setExpanded(true);

        // Student group grid
        studentgroupcursor = StudentGroupDao.getAllRaw();
        CheckableCursorAdapter studentGroupsAdapter = new CheckableCursorAdapter(getActivity(),
                studentgroupcursor,
                new String[]{"name"},
                null);
        studentGroupGrid.setAdapter(studentGroupsAdapter);
        studentGroupGrid.setExpanded(true);

        // Activer format Mail seulement si on dispose d'un logiciel de Mail
        boolean available = false;
        // Asks the package manager for activities that accept ACTION_SEND with an HTML type. An
        // empty result disables the mail radio button, so the mail path can't be chosen.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> listactivities = packageManager.queryIntentActivities(intent, 0);
        if ( listactivities.size() != 0) {
            available = true;
        }
        if (!available) {
            mailRadio.setEnabled(false);
        }

        formatGroup.setOnCheckedChangeListener(this);

        // Created on the UI thread in onCreateView, so its messages run there. This lets
        // exportTask, which runs on a worker thread, hide the progress bar and show toasts. Every
        // message hides the progress bar first.
        handler = new Handler() {
            @Override
            public void handleMessage(Message m) {
                super.handleMessage(m);
                progressBar.setVisibility(View.GONE);
                switch (m.what) {
                    case MSG_EXPORT_TASK_XLS:
                        // A null obj, as sent after mailing, dismisses the dialog without a toast.
                        if (m.obj != null) {
                            Toast toast = Toast.makeText(progressBar.getContext(), (String) m.obj, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        dismiss();
                        break;
                    case MSG_EXPORT_TASK_ERROR:
                        Toast toast = Toast.makeText(progressBar.getContext(), (String) m.obj, Toast.LENGTH_SHORT);
                        toast.show();
                        // onClick made the dialog non-cancelable for the spreadsheet export. After
                        // an error it becomes cancelable again and stays open.
                        setCancelable(true);
                        break;
                }
            }
        };

        // Runs off the UI thread, so every UI result goes back through the handler; getContext() may be
        // null if the fragment detached meanwhile, hence the "-" fallback text.
        exportTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // One workbook covers every queued classroom at once, with the two checkbox
                    // states passed as options. A null filename counts as failure and takes the
                    // error branch below.
                    String filename = ExcelExporter.exportWorkbook(getContext(), selectedClassrooms, ttListCheckBox.isChecked(), pictureCheckBox.isChecked());
                    Message msg;
                    if (filename != null) {
                        if (mailRadio.isChecked()) {
                            MailSender.sendFiles(new String[]{filename}, getContext());
                            // No text is sent after mailing, so the handler only dismisses.
                            msg = handler.obtainMessage(MSG_EXPORT_TASK_XLS, null);
                        } else {
                            if (FileTools.moveCacheFileToExternal(getContext(), filename)) {
                                Log.d(TAG, "Fichier déplacé");
                            } else {
                                Log.d(TAG, "Erreur lors du déplacement du fichier");
                            }
                            String resultMessage;
                            if (getContext() != null) {
                                resultMessage = getContext().getString(R.string.exportation_file_result) + '\n' + filename;
                            } else {
                                resultMessage = "-";
                            }
                            msg = handler.obtainMessage(MSG_EXPORT_TASK_XLS, resultMessage);
                        }
                        dismiss();
                    } else {
                        String resultMessage;
                        if (getContext() != null) {
                            resultMessage = getContext().getString(R.string.string_error_exportation);
                        } else {
                            resultMessage = "-";
                        }
                        // The failure text travels with the success code, so the dialog still
                        // closes after the toast.
                        msg = handler.obtainMessage(MSG_EXPORT_TASK_XLS, resultMessage);
                    }
                    msg.sendToTarget();
                } catch (Exception e) {
                    // Any exception ends here with the error code, which keeps the dialog open and
                    // makes it cancelable.
                    final Message msg = handler.obtainMessage(MSG_EXPORT_TASK_ERROR, e.getMessage());
                    msg.sendToTarget();
                }
            }
        };

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the one processNextClassroom passes to startActivityForResult, so
            // each return advances the queue by one classroom.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    assert data.getExtras() != null;
                    // The print screen returns its file path under this extra. A failed or
                    // cancelled run adds no path, but its classroom is still dropped, so the loop
                    // keeps going.
                    exportedFiles.add(data.getExtras().getString("com.drabenex.android.screens.ClassroomMapFragment.filepath"));
                } else {
                    Log.e(TAG, "An error occurs during classroom exportation");
                }
                // Remove current grid cell
                selectedClassrooms.remove(0);
                // Process next element
                processNextClassroom();
                break;
            default:
                // Do nothing
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cursor.close();
        studentgroupcursor.close();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog gets its content, so it is set
        // right after creation. The window then wraps its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The picture and list options apply only to the spreadsheet format, so both checkboxes
        // are enabled exactly when that radio button is checked.
        ttListCheckBox.setEnabled(i == R.id.rbAsSpreadsheet);
        pictureCheckBox.setEnabled(i == R.id.rbAsSpreadsheet);
    }

    @Override
    public void onClick(View view) {
        progressBar.setVisibility(View.VISIBLE);

        // get selected items
        selectedClassrooms = new ArrayList<>();
        exportedFiles = new ArrayList<>();

        // Each checked position becomes one GridCell. Its row holds the cursor's _id value and its
        // column the studentgroupid value, and processNextClassroom later sends them as the
        // classroom and student-group extras.
        CheckableCursorAdapter adapter = (CheckableCursorAdapter) classroomGrid.getAdapter();
        int position[] = adapter.getCheckedPositions();
        for (int aPosition : position) {
            Cursor crs = adapter.getCursorAt(aPosition);
            int classroomId = crs.getInt(crs.getColumnIndexOrThrow("_id"));
            int studentGroupId = crs.getInt(crs.getColumnIndexOrThrow("studentgroupid"));
            selectedClassrooms.add(new GridCell(classroomId, studentGroupId));
        }
        // The spreadsheet export runs on a worker thread and makes the dialog non-cancelable. Any
        // other format works through the queue with separate activity launches, and an empty
        // selection launches nothing.
        switch (formatGroup.getCheckedRadioButtonId()) {
            case R.id.rbAsSpreadsheet:
                setCancelable(false);
                Thread exportThread = new Thread(exportTask);
                exportThread.start();
                break;
            default:
                if (selectedClassrooms.size() > 0) {
                    processNextClassroom();
                }
        }
    }

    /**
     * Drives the per-classroom loop. While items remain, it opens DrabeNexActivity in print mode
     * for the head of the queue and waits for onActivityResult; once none remain, it delivers all
     * collected files. Example: with classrooms A and B checked, A is launched; A's result removes
     * A and launches B; B's result empties the queue, so both files are handled together.
     */
    private void processNextClassroom() {
        if (selectedClassrooms != null && selectedClassrooms.size() > 0) {
            // process first classroom
            GridCell classroom = selectedClassrooms.get(0);
            Intent intent = new Intent(getContext(), DrabeNexActivity.class);
            intent.putExtra("com.drabenex.android.screens.ClassroomMapFragment.printscreen", true);
            intent.putExtra("com.drabenex.android.screens.ClassroomMapFragment.classroom", classroom.row);
            intent.putExtra("com.drabenex.android.screens.DrabeNexAbstractActivity.studentgroup", classroom.column);
            // startActivityForResult needs an attached host, so a detached fragment fails here
            // with a message naming it.
            if (getHost() == null) {
                throw new IllegalStateException("Fragment " + this + " not attached to Activity");
            }
            startActivityForResult(intent, 1);
        } else {
            // End printing
            if (mailRadio.isChecked()) {
                MailSender.sendFiles(exportedFiles.toArray(new String[0]), getContext());
            } else {

                // Each file is moved out of the cache one at a time. A failed move is only logged,
                // and the path is still listed in the toast.
                for (String file : exportedFiles) {
                    if (FileTools.moveCacheFileToExternal(getContext(), file)) {
                        Log.d(TAG, "Fichier déplacé");
                    } else {
                        Log.d(TAG, "Erreur lors du déplacement du fichier");
                    }
                }
                // The toast lists each collected path on its own line below the result text.
                StringBuilder sb = new StringBuilder(getResources().getString(R.string.exportation_file_result));
                for (String file : exportedFiles) {
                    sb.append("\n").append(file);
                }
                Toast toast = Toast.makeText(getContext(), sb, Toast.LENGTH_LONG);
                toast.show();
            }
            progressBar.setVisibility(View.GONE);
            dismiss();
        }
    }

}
