/*
 * Screen for choosing the SMS recipient, either typed into the number and name fields or picked
 * from the contacts. A pick opens the system contact picker, and onActivityResult looks up the
 * contact's mobile number and display name, fills the fields and saves them. The values are stored
 * in the default shared preferences under the same keys StillRidingActivity reads, after each pick
 * and when back is pressed. onCreate loads them again into the fields.
 */
package com.jaldazo.android.StillRiding;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ConfigPage extends Activity {
	private SharedPreferences prefs;
	private EditText numberField;
	private EditText nameField;
	private Button contactButton;
	private String targetNumber;
	private String targetName;
	
	/**
	 * Reads the display name from the first row of the picked contact's URI, and returns null when
	 * the query yields no row.
	 */
	private String queryDisplayName(Uri contactUri) {
		String displayName = null;
		Cursor queryCursor = this.getContentResolver().query(contactUri, null, null, null, null);
		if(queryCursor.moveToFirst()) {
			int columnIndex = queryCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			displayName = queryCursor.getString(columnIndex);
		}
		queryCursor.close();
		return displayName;
	}
	
	// Looks up the mobile number of the picked contact
	private String queryPhoneNumber(Uri contactUri) {
		String contactId = "";
		String phoneNumber = null;
		Cursor queryCursor = this.getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
		if(queryCursor.moveToFirst()) {
			int columnIndex = queryCursor.getColumnIndex(ContactsContract.Contacts._ID);
			contactId = queryCursor.getString(columnIndex);
		}
		queryCursor.close();
		queryCursor = this.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Phone.CONTACT_ID + " = ? AND "+ Phone.TYPE + " = " + Phone.TYPE_MOBILE, new String[]{contactId}, null);
		if(queryCursor.moveToFirst()) {
			int columnIndex = queryCursor.getColumnIndex(Phone.NUMBER);
			phoneNumber = queryCursor.getString(columnIndex);
		}
		queryCursor.close();
		return phoneNumber;	
	}
	
	public void bindContactButton() {
		contactButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// Request code 1 is the value onActivityResult checks to recognise the picker's
				// answer.
				ConfigPage.this.startActivityForResult(contactPickerIntent, 1);				
			}
			
		});
		
	}
	/**
	 * Reads the values back from the text fields rather than from targetNumber and targetName, so
	 * fields edited by hand are saved as typed, and callers must update the fields before calling
	 * this.
	 */
	void savePreferences() {
		targetNumber = numberField.getText().toString();
		targetName = nameField.getText().toString();
	    SharedPreferences.Editor prefsEd = prefs.edit();
	    prefsEd.putString(getString(R.string.pref_sms_target_number), targetNumber);
	    prefsEd.putString(getString(R.string.pref_sms_target_name), targetName);
	    prefsEd.commit(); 			
	}
	
	/**
	 * An unset key falls back to "", which leaves the field empty.
	 */
	void loadPreferences() {
	    targetNumber = prefs.getString(getString(R.string.pref_sms_target_number), "");
	    numberField.setText(targetNumber);
	    targetName = prefs.getString(getString(R.string.pref_sms_target_name), "");
	    nameField.setText(targetName);
	}
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		if (reqCode == 1) {
			if (resCode == RESULT_OK) {
				Uri contactUri = data.getData();
				String newNumber = queryPhoneNumber(contactUri);
				String displayName = queryDisplayName(contactUri);
				// A contact without a mobile number clears any previously chosen number rather
				// than keeping it, and the toast below reports this.
				if(!TextUtils.isEmpty(newNumber)) {
					targetNumber = newNumber;
				}
				else {
					targetNumber = "";
				}
				// The fields must be set before savePreferences runs, because that method takes
				// its values from the fields and would otherwise save the old text.
				numberField.setText(targetNumber);
				if(!TextUtils.isEmpty(displayName)) {
					targetName = displayName;
				}
				else {
					targetName = "Unamed Contact";
				}
				nameField.setText(targetName);
				if(TextUtils.isEmpty(targetNumber)) {
					Toast.makeText(this, getResources().getString(R.string.no_sms_number_for_contact) + " " + targetName, Toast.LENGTH_LONG).show();
				}
				savePreferences();
			}
		}
		
	}
	@Override
	public void onBackPressed() {
		// Saves before the superclass finishes the activity, so typed edits reach the preferences
		// before StillRidingActivity reloads them in its onActivityResult.
		savePreferences();
		super.onBackPressed();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_page);   
        numberField = (EditText) findViewById(R.id.cfg_contact_phone);
        nameField = (EditText) findViewById(R.id.cfg_contact_name);
        contactButton = (Button) findViewById(R.id.sms_contact);
        bindContactButton();
        // prefs must be assigned before loadPreferences, which reads from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loadPreferences();
	}
}
