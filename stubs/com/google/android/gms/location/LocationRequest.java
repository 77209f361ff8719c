// Stand-in for Google Play services, which is not rebuilt here: a(long) sets the update interval
// in ms, b(long) the fastest interval, a(int) the priority.
package com.google.android.gms.location;

public class LocationRequest {
	long interval;
	long fastestInterval;
	int priority;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest a(long interval) {
		this.interval = interval;
		return this;
	}

	public LocationRequest b(long fastestInterval) {
		this.fastestInterval = fastestInterval;
		return this;
	}

	public LocationRequest a(int priority) {
		this.priority = priority;
		return this;
	}
}
