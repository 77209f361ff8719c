/*
 * Positive button of the GPS prompt: it opens the system location source settings so the user can
 * turn GPS on.
 */
package com.jaldazo.android.StillRiding;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsListener implements DialogInterface.OnClickListener {

	final StillRidingActivity activity;

	LocationSettingsListener(StillRidingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// The activity is stored because a dialog listener has no context of its own to start an
		// activity from.
		activity.startActivity(locationSettingsIntent);
	}
}
