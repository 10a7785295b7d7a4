/*
 * Loads a mode in two phases around an indeterminate, non-cancelable progress dialog. onPreExecute
 * shows the dialog on the UI thread, and loadMode runs with START on the worker thread.
 * onPostExecute then calls loadMode with END on the UI thread and dismisses the dialog, so START
 * always comes before END. The activity is held weakly, and each phase is skipped if it has been
 * collected. onProgressUpdate is empty, so publishing progress changes nothing on screen.
 */
package com.drabenex.android.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.drabenex.android.screens.DrabeNexActivity;
import com.drabenex.android.screens.db.BaseToolbarActivity;
import com.teachertoolfree.android.R;

import java.lang.ref.WeakReference;

/**
 * Background task used to load a mode, with a progress bar.
 */
public final class ModeLoadTask extends AsyncTask<Object, String, Object> {

    private ProgressDialog progressDialog;

    private final WeakReference<DrabeNexActivity> activityRef;

    /**
     * The same mode value is passed to both loadMode phases.
     */
    private final int mode;

    public ModeLoadTask(DrabeNexActivity activity, int mode) {
        activityRef = new WeakReference<DrabeNexActivity>(activity);
        this.mode = mode;
    }

    private void loadInBackground() {
        try {
            DrabeNexActivity reference = activityRef.get();
            if (reference != null) {
                publishProgress(reference.getResources().getString(R.string.database_loading));
                // START runs off the UI thread, so the work it does must not touch views.
                reference.loadMode(mode, BaseToolbarActivity.ModeLoading.LoadStep.START);
            }
            // This publishes with no values, and the empty onProgressUpdate ignores it.
            publishProgress();

        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    @Override
    protected Object doInBackground(Object... bundles) {
        loadInBackground();
        return "-";
    }

    @Override
    protected void onPostExecute(Object object) {
        DrabeNexActivity reference = activityRef.get();
        if (reference != null) {
            reference.loadMode(mode, BaseToolbarActivity.ModeLoading.LoadStep.END);
        }
        // The dialog is null when the activity was already gone during onPreExecute.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        DrabeNexActivity reference = activityRef.get();
        if (reference != null) {
            progressDialog = new ProgressDialog(reference);
            progressDialog.setMessage(reference.getResources().getString(R.string.database_loading));
            progressDialog.setCancelable(false); // prevent dialog to be
                                                 // cancelled
            progressDialog.setIndeterminate(true); // set progress bar as
                                                   // indeterminate
            progressDialog.show();
        }

    }

    @Override
    protected void onProgressUpdate(String... values) {

    }

}
