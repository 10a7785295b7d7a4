/*
 * Shows a ten-second notice about the free edition with a link to the store listing. A tap on the
 * link or the end of the delay calls dismiss() and reports FREE_EDITION_DONE to the owning
 * activity. show() must set the activity field before the dialog is built, because the click
 * listener and the delayed runnable both read it. A Handler runnable drives the automatic close,
 * while a separate CountDownTimer only refreshes the visible seconds. onDismiss removes the
 * pending runnable so that it does not fire after the dialog has gone.
 */
package com.drabenex.android;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.TextView;

import com.drabenex.android.screens.ClassroomHostScreen;
import com.drabenex.android.screens.DrabeNexActivity;
import com.teachertoolfree.android.R;

public final class FreeEditionDialog extends AppCompatDialogFragment {
    private Handler handler;

    private Runnable dismissRunnable;

    private DrabeNexActivity activity;

    /**
     * The activity is stored before show(...) runs, so onCreateDialog() and both callbacks find it set.
     */
    public static void show(DrabeNexActivity activity) {
        FreeEditionDialog dialog = new FreeEditionDialog();
        dialog.activity = activity;
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View view = View.inflate(getContext(), R.layout.dialog_freeedition, null);
        builder.setView(view);
        final TextView tvCountdown = (TextView) view.findViewById(R.id.tv_countdown);
        TextView tvCommercialLink = (TextView) view.findViewById(R.id.tv_commercial_link);
        setCancelable(false);

        tvCommercialLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme is tried first; when no installed activity handles it,
                // ActivityNotFoundException switches to the web address of the same listing.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=com.drabenex.android")));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id=com.drabenex.android")));
                }
                FreeEditionDialog.this.dismiss();
                activity.navigateTo(ClassroomHostScreen.ScreenAction.FREE_EDITION_DONE, -1, -1);
            }
        });

        // closes the dialog automatically after the countdown
        handler = new Handler();
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                FreeEditionDialog.this.dismiss();
                activity.navigateTo(ClassroomHostScreen.ScreenAction.FREE_EDITION_DONE, -1, -1);
            }
        };
        // The delay of 10000 ms matches the timer length below, so the countdown reaches its end
        // when the runnable fires.
        handler.postDelayed(dismissRunnable, 10000);

        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 9400 ms left shows "9", and the first tick shows
                // "9" or "10" depending on timing.
                tvCountdown.setText("" + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                tvCountdown.setText("");
            }
        }.start();

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removing the runnable here stops a second FREE_EDITION_DONE when the link was already
        // tapped, or when the dialog closed early.
        handler.removeCallbacks(dismissRunnable);
    }

}
