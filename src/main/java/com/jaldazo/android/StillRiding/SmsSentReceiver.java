/*
 * Reports the outcome of each sent SMS part. It maps the broadcast's result code to a message and
 * chooses a short or long vibration, each of which can be turned off in preferences. It then shows
 * the message as a toast and in the activity's status field, green on success and red on error.
 */
package com.jaldazo.android.StillRiding;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.widget.Toast;

class SmsSentReceiver extends BroadcastReceiver {
	final StillRidingActivity activity;

	SmsSentReceiver(StillRidingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts as an error, so only RESULT_OK clears it and every other code, known or not,
		// counts as a failure.
		boolean isResultError = true;
		String resultString = null;
		// getResultCode returns the code SmsManager set on the sent PendingIntent for this part.
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			resultString = "Message sent!";
			isResultError = false;
			break;
		case android.telephony.SmsManager.RESULT_ERROR_RADIO_OFF:
			resultString = "Error: Radio off.";
			break;
		case android.telephony.SmsManager.RESULT_ERROR_NULL_PDU:
			resultString = "Error: Null PDU.";
			break;
		case android.telephony.SmsManager.RESULT_ERROR_NO_SERVICE:
			resultString = "Error: No service.";
			break;
		case android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			resultString = "Error.";
			break;
		default:
			resultString = "Error.";
		}

		if (isResultError) {
			// Both vibration preferences default to true when unset. An error gives a 600 ms buzz
			// and a success gives 200 ms, so the two can be told apart without looking.
			if (activity.prefs.getBoolean(activity.getString(R.string.pref_vibro_error), true)) {
				Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(600);
			}
		} else if (activity.prefs.getBoolean(activity.getString(R.string.pref_vibro_ok), true)) {
			Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(200);
		}

		Toast.makeText(activity, resultString, Toast.LENGTH_SHORT).show();
		activity.statusField.setText(resultString);
		int textColor;
		if (isResultError) {
			textColor = Color.RED;
		} else {
			textColor = Color.GREEN;
		}
		activity.statusField.setTextColor(textColor);
	}
}
