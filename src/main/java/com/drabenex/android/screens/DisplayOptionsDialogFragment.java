/*
 * Dialog with four switches for whether seats show the student's picture, last name, first name
 * and age. The switches start from the session settings. OK writes them back to the settings,
 * saves them to the default preferences, sends DISPLAY_OPTIONS_CHANGED to the host and closes the
 * dialog, while Cancel closes it without changes. onCreateDialog removes the title and wraps the
 * window, and onStart then fixes its width from a resource.
 */
package com.drabenex.android.screens;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.drabenex.android.screens.ClassroomHostScreen.ScreenAction;
import com.teachertoolfree.android.R;

public final class DisplayOptionsDialogFragment extends android.support.v4.app.DialogFragment
{
    /**
     * Set in onAttach; onCreateView reads it, so the fragment must be attached before its view is
     * created.
     */
    ClassroomHostScreen teacherHost;

    @Override
    public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.dialog_frag_display, container, false);

        // Init values
        ((android.widget.Switch)root.findViewById(R.id.cbPhoto)).setChecked(teacherHost.getSession().settings.showPicture);
        ((android.widget.Switch)root.findViewById(R.id.cbName)).setChecked(teacherHost.getSession().settings.showLastName);
        ((android.widget.Switch)root.findViewById(R.id.cbFirstname)).setChecked(teacherHost.getSession().settings.showFirstName);
        ((android.widget.Switch)root.findViewById(R.id.cbAge)).setChecked(teacherHost.getSession().settings.showAge);

        // Button actions
        root.findViewById( R.id.btnOK ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public final void onClick( View v )
            {
                // Settings are updated before navigateTo, so whatever handles
                // DISPLAY_OPTIONS_CHANGED sees the new values.
                teacherHost.getSession().settings.showPicture = ((android.widget.Switch)root.findViewById(R.id.cbPhoto)).isChecked();
                teacherHost.getSession().settings.showLastName = ((android.widget.Switch)root.findViewById(R.id.cbName)).isChecked();
                teacherHost.getSession().settings.showFirstName = ((android.widget.Switch)root.findViewById(R.id.cbFirstname)).isChecked();
                teacherHost.getSession().settings.showAge = ((android.widget.Switch)root.findViewById(R.id.cbAge)).isChecked();
                Context context = v.getContext();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // These preference keys store the four choices beyond the current session.
                editor.putBoolean("pref_student_picture", teacherHost.getSession().settings.showPicture);
                editor.putBoolean("pref_student_lastname", teacherHost.getSession().settings.showLastName);
                editor.putBoolean("pref_student_firstname", teacherHost.getSession().settings.showFirstName);
                editor.putBoolean("pref_student_age", teacherHost.getSession().settings.showAge);
                editor.apply();

                teacherHost.navigateTo( ScreenAction.DISPLAY_OPTIONS_CHANGED,
                                    -1,
                                    -1 );
                dismiss();
            }
        } );

        // Close dialog
        root.findViewById( R.id.btnCancel ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public final void onClick( View v ) { dismiss(); }
        } );

        return root;
    }

    @Override
    public final void onAttach(final Context activity)
    {
        super.onAttach(activity);
        try
        {
            teacherHost = (ClassroomHostScreen) activity;
        }
        catch (final ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement ClassroomHostScreen");
        }
    }

    @Override
    public final Dialog onCreateDialog (Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title feature is requested here, in onCreateDialog, before the dialog is given its
        // content view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // no dialog title
        if (dialog.getWindow() != null)
        {
            dialog.getWindow().setLayout( android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT ); // width
        }
        return dialog;
    }

    @Override
    public final void onStart()
    {
        // Override dialog width
        int dialogWidth = getResources().
                getDimensionPixelSize( R.dimen.dimen_width_dialog_frag_display );
        if (getDialog().getWindow() != null)
        {
            // The width from dimen_width_dialog_frag_display replaces the WRAP_CONTENT width set
            // in onCreateDialog, while the height keeps wrapping its content.
            getDialog().getWindow().setLayout( dialogWidth,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT ); // width
        }
        super.onStart();
    }
}
