/*
 * Closes an alert dialog by cancelling it when its button is pressed; StillRidingActivity uses it
 * for the "NO" choice of the GPS prompt.
 */
package com.jaldazo.android.StillRiding;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final StillRidingActivity activity;

	CancelDialogListener(StillRidingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dlg,int which) {
		dlg.cancel();
	}
}
