/*
 * Common base of the database screens: the lists and editors of classrooms, student groups,
 * students and tracking lists. It installs the screen's Toolbar as the action bar, so each screen's
 * options menu shows in it, builds the confirmation dialog shown before a deletion, and turns the
 * checked rows of a multiple-choice ListView into a SparseBooleanArray. It also carries two nested
 * contracts used outside the database screens: StudentSelectionListener for the tab fragments of
 * the main screen, and ModeLoading.LoadStep for ModeLoadTask.
 */
package com.drabenex.android.screens.db;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.teachertoolfree.android.R;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    /**
     * Marks the fragments of the main screen that show the students of the current lesson (the
     * seating map and the student table).
     */
    public interface StudentSelectionListener {
    }

    /**
     * A mode is loaded in two phases: START off the UI thread, where no view may be touched, then
     * END on the UI thread.
     */
    public interface ModeLoading {
        enum LoadStep {
            START,
            END
        }

        void loadMode(int mode, LoadStep step);
    }

    /**
     * Uses the layout's Toolbar as the action bar. Its title is hidden, because every database
     * screen shows its own title in its layout.
     */
    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Returns a builder for the dialog that confirms a deletion: a warning icon, a title, the given
     * message and a cancel button that only closes the dialog. The caller adds the positive button
     * that does the work, then creates and shows the dialog.
     */
    protected AlertDialog.Builder buildConfirmDialog(String message) {
        return new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.db_confirm_delete_title))
                .setMessage(message)
                .setIcon(R.drawable.ic_warning_24dp)
                .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Returns the checked positions of a multiple-choice list, holding only the rows that are
     * checked now: an empty array means nothing is checked, and every key is a checked position,
     * in ascending order. Example: rows 0 and 2 checked, row 1 checked then unchecked, gives the
     * keys 0 and 2.
     */
    protected SparseBooleanArray getCheckedPositions(ListView listView) {
        SparseBooleanArray checked = new SparseBooleanArray();
        SparseBooleanArray states = listView.getCheckedItemPositions();
        if (states != null) {
            for (int i = 0; i < states.size(); i++) {
                if (states.valueAt(i)) {
                    checked.put(states.keyAt(i), true);
                }
            }
        }
        return checked;
    }
}
