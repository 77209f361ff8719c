/*
 * Main screen: it tracks the phone's position with a Google Play Services location client and
 * sends it by SMS as a maps link to a stored recipient. onResume registers an SmsSentReceiver and
 * connects the client, onConnected starts updates, and onLocationChanged keeps the coordinates for
 * buildMapsLink. onPause unregisters the receiver and disconnects the client. The listener classes
 * read and write the package-private prefs, number, status and target fields. The recipient comes
 * from the preference keys ConfigPage writes and is reloaded whenever the config or preferences
 * screen returns.
 */
package com.jaldazo.android.StillRiding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StillRidingActivity extends FragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
	private LocationManager locationManager;
	private TextView locationField;
	private BroadcastReceiver smsSentReceiver;
	private Button sendButton;
	private String smsTargetName;
	/**
	 * Asks for high-accuracy fixes about every 5000 ms, and accepts them as often as every 16 ms
	 * when another client's updates make them available.
	 */
	private static final LocationRequest locationRequest = LocationRequest.create().setInterval(5000L).setFastestInterval(16L).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	private LocationClient locationClient;
	/**
	 * Both stay 0.0 until the first fix, and they keep the last fix after updates stop.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Package-private so SendSmsClickListener and SmsSentReceiver can use them directly.
	 */
	SharedPreferences prefs;
	String smsTargetNumber;
	TextView numberField;
	private TextView nameField;
	TextView statusField;

	
	/**
	 * A new receiver is registered on each onResume, and onPause unregisters it, so the two must
	 * stay paired.
	 */
	private void registerSmsReceiver() {
		smsSentReceiver = new SmsSentReceiver(this);
		registerReceiver(smsSentReceiver, new IntentFilter("com.jaldazo.android.StillRiding.SMS_SENT_ACTION"));
	}
	
	/**
	 * Created only once and reused, so each resume reconnects the same client.
	 */
	private void initLocationClient() {
		if(locationClient == null) {
			locationClient = new LocationClient(getApplicationContext(), this, this);
		}
	}
	
	@Override
	public void onDisconnected() {

	}

	void showGpsDisabledDialog(Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(R.string.fr_dialog_title_gps);
		alertDialogBuilder.setMessage(R.string.fr_query_turn_on_gps);
		alertDialogBuilder.setIcon(R.drawable.ic_dialog_alert);
		alertDialogBuilder.setPositiveButton("YES", new LocationSettingsListener(this));
		alertDialogBuilder.setNegativeButton("NO", new CancelDialogListener(this));
		alertDialogBuilder.show();
	}

	@Override
	public void onLocationChanged(Location loc) {
		this.longitude = loc.getLongitude();
		this.latitude = loc.getLatitude();
		// Shows four decimals, for example latitude 51.507351 and longitude -0.127758 appear as
		// "51.5074/-0.1278". The stored doubles keep full precision for the link.
		locationField.setText(String.format("%.4f",latitude) + "/" + String.format("%.4f",longitude));
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Updates can only be requested once the client is connected, so they start here rather
		// than in onResume.
		locationClient.requestLocationUpdates(locationRequest, this);		
	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}
	
    void showHelp() {
    	HelpDialog dlg = new HelpDialog(this);
        dlg.setTitle("Help contents");
        dlg.show();
    }

	public void setupSendButton() {
		sendButton.setOnClickListener(new SendSmsClickListener(this));
	}
	
	// Google Maps link to the current position, labelled with the GMT time
	String buildMapsLink() {
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return "https://maps.google.com/maps?q=description+(Here%20at%20"+format.format(date)+")+%40"+latitude+","+longitude;
	}
	
	void loadSmsTarget() {
	    smsTargetNumber = prefs.getString(getString(R.string.pref_sms_target_number), "");
	    numberField.setText(smsTargetNumber);
	    smsTargetName = prefs.getString(getString(R.string.pref_sms_target_name), "");
	    nameField.setText(smsTargetName);
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		if (reqCode == 2) {
			loadSmsTarget();
		}
		else if (reqCode == 1) {
			loadSmsTarget();		
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // With readAgain false, the XML defaults are applied only when they have never been
        // applied before, so values the user has already set are kept.
        PreferenceManager.setDefaultValues(this,R.xml.preferences,false);
        locationField = (TextView) findViewById(R.id.locationField);
        sendButton = (Button) findViewById(R.id.sms_send_message);
        numberField = (TextView) findViewById(R.id.sms_number);
        nameField = (TextView) findViewById(R.id.sms_name);
        statusField = (TextView) findViewById(R.id.sms_status);
		setupSendButton();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loadSmsTarget();
        // The GPS prompt can be turned off in preferences and is shown only when the GPS provider
        // is disabled at creation.
        if (prefs.getBoolean(getString(R.string.pref_prompt_for_gps), true)) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				showGpsDisabledDialog(this);
			}        	
        }
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help does not return true here, so it falls through to the superclass call below after
        // showing the dialog.
        if (item.getItemId() == R.id.help) {
            showHelp();
        }
        else if (item.getItemId() == R.id.prefs) {
            startActivityForResult(new Intent(this, EditPreferences.class), 2);
            return true;
        }
        else if (item.getItemId() == R.id.config) {
            startActivityForResult(new Intent(this, ConfigPage.class), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Balances the registration made in onResume, so the receiver is not left registered while
    	// the activity is paused.
    	if(smsSentReceiver != null) {
    		unregisterReceiver(smsSentReceiver);
    	}
    	if(locationClient != null) {
    		locationClient.disconnect();
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        registerSmsReceiver();
        initLocationClient();
        if(locationClient != null) {
        	locationClient.connect();
        }
        // The check runs after connect(), and a missing or outdated Play Services only shows the
        // platform's error dialog, with request code 10.
        int servicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getBaseContext());
        if (servicesStatus != ConnectionResult.SUCCESS) {
        	Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(servicesStatus, this, 10);
        	errorDialog.show();
        }    	
    }

}
