/*
 * Sends the current position by SMS when the send button is clicked. The text is a maps link from
 * StillRidingActivity.buildMapsLink, and the number comes from the activity's number field. Send
 * results arrive at SmsSentReceiver through the SMS_SENT_ACTION broadcast.
 */
package com.jaldazo.android.StillRiding;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.List;

class SendSmsClickListener implements View.OnClickListener {
	final StillRidingActivity activity;

	SendSmsClickListener(StillRidingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The link uses the last stored coordinates, which stay at 0.0,0.0 until the first
		// location update arrives.
		String msgText = "Now here " + activity.buildMapsLink();
		if (TextUtils.isEmpty(activity.numberField.getText())) {
			Toast.makeText(activity, "Please enter a message recipient.", Toast.LENGTH_SHORT).show();
		}
		else {
			SmsManager sm = SmsManager.getDefault();
			// divideMessage splits text longer than one SMS into parts, and each part is sent
			// below.
			List<String> messageParts = sm.divideMessage(msgText);
			String destinationNumber = activity.numberField.getText().toString();
			activity.smsTargetNumber = destinationNumber;
			// The status is cleared so the receiver's result is the only text shown for this send.
			activity.statusField.setText("");
			for (String text : messageParts) {
				// Every part asks for the same sent broadcast with request code 0 and no delivery
				// intent, so SmsSentReceiver runs once for each part and the last result stays on
				// screen.
				sm.sendTextMessage(destinationNumber, null, text,
						PendingIntent.getBroadcast(activity, 0, new Intent("com.jaldazo.android.StillRiding.SMS_SENT_ACTION"), 0), null);
			}
		}
	}
}
