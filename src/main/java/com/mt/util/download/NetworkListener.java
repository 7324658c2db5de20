/*
 * Receives network-provider fixes and passes them to a LocationTracker. Each fix is stored in
 * networkLocation and sets networkUpdated, which the polling loop in waitForLocation checks after
 * GPS on each pass. The other callbacks only log.
 */
package com.mt.util.download;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.renvozo.library.util.Debug.Debug;

// network listener
class NetworkListener implements LocationListener {

	/**
	 * Tracker whose shared volatile fields each fix writes; it is set once, at construction.
	 */
	final LocationTracker tracker;

	NetworkListener(LocationTracker locationTracker) {
		tracker = locationTracker;
	}

	@Override
	public void onLocationChanged(Location location) {
		Debug.log(LocationTracker.TAG,"mNetWorkListener->onLocationChanged:"+location.getLatitude()+","+location.getLongitude());
		tracker.networkUpdated = true;
		tracker.networkLocation = location;
	}

	@Override
	public void onProviderDisabled(String s) {
		Debug.log(LocationTracker.TAG,"mNetWorkListener->onStatusChanged");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Debug.log(LocationTracker.TAG,"mNetWorkListener->onStatusChanged");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Debug.log(LocationTracker.TAG,"mNetWorkListener->onStatusChanged");
	}
}
