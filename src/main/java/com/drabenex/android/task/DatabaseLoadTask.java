/*
 * Opens the shared database on a background thread while an indeterminate progress dialog is
 * shown, then hands control back to the activity. onPreExecute builds the dialog on the UI thread
 * without showing it. The background step publishes the loading text, and onProgressUpdate sets
 * that text and shows the dialog. DatabaseHelper.getInstance then opens the database and the
 * dialog is dismissed. onPostExecute calls initViews. If the database cannot be opened, the dialog
 * is dismissed and the task cancelled, so initViews is not called. The activity is held weakly,
 * and every step does nothing when it is gone.
 */
package com.drabenex.android.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.drabenex.android.database.DatabaseHelper;
import com.drabenex.android.screens.DrabeNexActivity;
import com.teachertoolfree.android.R;

import java.lang.ref.WeakReference;

/**
 * Background task used to preload the database, with a progress bar
 */
public final class DatabaseLoadTask extends AsyncTask<Object, String, Object> {

    private ProgressDialog progressDialog;

    private final WeakReference<DrabeNexActivity> activityRef;

    private final Bundle extras;

    public DatabaseLoadTask(DrabeNexActivity activity) {
        activityRef = new WeakReference<DrabeNexActivity>(activity);
        // This constructor leaves extras null, so initViews always receives null from this task.
        this.extras = null;
    }

    private void loadDatabase() {
        try {
            DrabeNexActivity reference = activityRef.get();
            if (reference != null) {
                publishProgress(reference.getResources().getString(R.string.database_loading));
                // getInstance creates the helper and opens the writable connection on first use,
                // which is the slow part this task keeps off the UI thread.
                DatabaseHelper.getInstance(reference);
                progressDialog.dismiss();
            }

        } catch (Exception exc) {
            exc.printStackTrace();
            // The user cannot close the dialog; the task is cancelled, so that onPostExecute
            // does not build the screen on a database that is not open.
            progressDialog.dismiss();
            cancel(false);
        }

    }

    @Override
    protected Object doInBackground(Object... bundles) {
        loadDatabase();
        // The returned value is ignored by onPostExecute.
        return "-";
    }

    @Override
    protected void onPostExecute(Object object) {
        DrabeNexActivity reference = activityRef.get();
        if (reference != null) {
            reference.initViews(extras);
        }
    }

    @Override
    protected void onPreExecute() {
        DrabeNexActivity reference = activityRef.get();
        if (reference != null) {

            progressDialog = new ProgressDialog(reference);
            progressDialog.setCancelable(false); // prevent dialog to be
                                                 // cancelled
            progressDialog.setIndeterminate(true); // set progress bar as
                                                   // indeterminate
        }

    }

    @Override
    protected void onProgressUpdate(String... text) {
        // The dialog exists only if the activity was present in onPreExecute, and it is shown on
        // the first update only.
        progressDialog.setMessage(text[0]);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

}
