/*
 * Swaps the activity between its help layout and its normal content, based on the value the
 * activity's display state reports, and refreshes the options menu after each swap.
 */
package com.drabenex.android.classroomui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.drabenex.android.screens.DrabeNexActivity;
import com.teachertoolfree.android.R;

public final class HelpToggle {
		
	public static void toggleHelp(DrabeNexActivity act) {
		final RelativeLayout rlHelp = (RelativeLayout)act.contentView.getRootView().findViewById(R.id.rlHelp);
		// Only a display value of -1 shows help and hides the content and footer; any other value
		// restores them.
		if (act.displayState.getDisplay() ==-1) {
			rlHelp.setVisibility(View.VISIBLE);
			act.contentView.setVisibility(View.GONE);
			if (act.helpIconView != null) {
				final Animation animation = AnimationUtils.loadAnimation(act.getApplicationContext(), R.anim.clockwise);
				act.helpIconView.startAnimation(animation);
			}
			act.contentView.setVisibility(View.GONE);
			act.footerView.setVisibility(View.INVISIBLE);
			// Asks Android to rebuild the options menu so it matches the newly shown layout.
			act.invalidateOptionsMenu();
		} else {
			rlHelp.setVisibility(View.GONE);
			act.contentView.setVisibility(View.VISIBLE);
			act.footerView.setVisibility(View.VISIBLE);
			act.invalidateOptionsMenu();
		}
	}

}
