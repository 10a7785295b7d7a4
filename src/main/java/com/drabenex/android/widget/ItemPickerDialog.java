/*
 * Shows a list dialog of options taken from a string-array resource and passes the int value
 * matched to the tapped option to a target object. newInstance stores the target, the resource and
 * the values, and the dialog itself is built in onCreateDialog. The target is kept as a plain Object and is
 * only cast when an option is clicked. A dialog the system recreates (after a rotation or a process
 * restart) takes the resource and the values from its arguments, and its activity as target.
 */
package com.drabenex.android.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * Shows a dialog with a list of options.
 */
public class ItemPickerDialog extends AppCompatDialogFragment {
    private Object target;
    private int titleRes;
    private int itemsRes;
    private int[] values;
    /**
     * Creates a new ItemPickerDialog
     * @param target   receiver of the result, must implement ItemSelectListener
     * @param itemsRes list of options to show (references to string resources)
     * @param values   values passed to the target for each option
     * @return a new ItemPickerDialog instance
     */
    public static ItemPickerDialog newInstance(Object target, int itemsRes, int[] values) {
        final ItemPickerDialog dialog = new ItemPickerDialog(); // Create actual dialog
        dialog.target = target;
        dialog.itemsRes = itemsRes;
        // titleRes is set only here, so the title check in onCreateDialog always skips setting a title.
        dialog.titleRes = 0;
        // values is indexed by the tapped position, so it needs at least as many entries as
        // itemsRes has options; three options need values[0] to values[2].
        dialog.values = values;
        final Bundle args = new Bundle();
        args.putInt("itemsRes", itemsRes);
        args.putIntArray("values", values);
        dialog.setArguments(args);
        return dialog;
    }
    /**
     * Callback events interface. The target is notified when an option is selected
     */
    public interface ItemSelectListener {
        void onItemSelected(int itemValue);
    }
    /**
     * Builds the list dialog; a click passes the option's value to the target.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (target == null) {
            target = getActivity();
            itemsRes = getArguments().getInt("itemsRes");
            values = getArguments().getIntArray("values");
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        if (titleRes !=0) builder.setTitle(titleRes);
        assert getFragmentManager()!=null;
        // If target does not implement ItemSelectListener, the cast in the click handler throws
        // ClassCastException.
        builder.setItems(itemsRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getFragmentManager().executePendingTransactions();
                /* Notify the target of the chosen value */
                ((ItemSelectListener)ItemPickerDialog.this.target).onItemSelected(values[which]);
            }
        });
        return builder.create();
    }
}
