/*
 * Chooses its content from the "settings" argument: "advanced" and "display" load preference XML,
 * and "data" shows the database buttons by inflating frag_db_settings_data and binding them
 * through the host SettingsActivity. Any other value leaves the standard preference view with
 * nothing added.
 */
package com.drabenex.android.screens.preference;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teachertoolfree.android.R;

/**
 * Shows the preference screen selected by the "settings" argument.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment {
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Expects an arguments bundle; a missing key or a null value loads no preferences.
		if (getArguments().containsKey("settings")) {
			String settings = getArguments().getString("settings");
			if (settings != null) {
				if (settings.equals("advanced")) {
					addPreferencesFromResource(R.xml.pref_advanced);
				} else if (settings.equals("display")) {
					addPreferencesFromResource(R.xml.pref_pres);
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
													 Bundle savedInstanceState) {
		View retVal = null;
		String settings = getArguments().getString("settings");

		if ("data".equals(settings)) {
			// The host activity must be a SettingsActivity, because binding the buttons is handed
			// to its bindDataButtons.
			View view = View.inflate(container.getContext(), R.layout.frag_db_settings_data, null);
			retVal = ((SettingsActivity) getActivity()).bindDataButtons(view);
		} else {
			retVal = super.onCreateView(inflater, container, savedInstanceState);
		}

		return retVal;
	}
}
