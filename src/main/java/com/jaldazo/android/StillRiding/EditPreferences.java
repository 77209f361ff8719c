/*
 * Builds the settings list from the preference XML; the framework saves each change to the default
 * shared preferences, where the main activity reads it.
 */
package com.jaldazo.android.StillRiding;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: edits the preferences in res/xml/preferences. StillRidingActivity opens it with
 * request 2 and reloads the recipient when it returns.
 */
public class EditPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
