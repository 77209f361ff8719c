// Stand-in for Google Play services, which is not rebuilt here: updates come from the platform's
// LocationManager (GPS provider, the request's interval).
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	private final LocationManager locationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private android.location.LocationListener updates;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		// Calls onConnected synchronously, unlike Play services, which connects asynchronously.
		callbacks.onConnected(null);
	}

	public void disconnect() {
		if (updates != null) {
			locationManager.removeUpdates(updates);
			updates = null;
		}
	}

	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		updates = listener::onLocationChanged;
		// Fastest interval and priority are ignored here.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, updates);
	}
}
