/*
 * Receives GPS fixes from Android's location service and passes them to a LocationTracker. Each
 * fix is stored in the tracker's gpsLocation and sets its gpsUpdated flag, which waitForLocation
 * polls from another thread. The provider and status callbacks only log.
 */
package com.mt.util.download;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.renvozo.library.util.Debug.Debug;

// gps listener
class GpsListener implements LocationListener {

	/**
	 * Tracker whose volatile fields each fix writes; it is set once, in the constructor.
	 */
	final LocationTracker tracker;

	GpsListener(LocationTracker locationTracker) {
		tracker = locationTracker;
	}

	@Override
	public void onLocationChanged(Location location) {
		Debug.log(LocationTracker.TAG,"mGPSListener->onLocationChanged:"+location.getLatitude()+","+location.getLongitude());
		tracker.gpsUpdated = true;
		tracker.gpsLocation = location;
	}

	@Override
	public void onProviderDisabled(String s) {
		Debug.log(LocationTracker.TAG,"mGPSListener->onStatusChanged");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Debug.log(LocationTracker.TAG,"mNetWorkListener->onStatusChanged");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Debug.log(LocationTracker.TAG,"mGPSListener->onStatusChanged");
	}
}
