/*
 * Subscribes GPS and network listeners to Android's LocationManager and turns their fixes into a
 * three-element array of flag, latitude and longitude. start must run first: it records which
 * providers are enabled and subscribes to them. waitForLocation then seeds the fields from the
 * last known fixes and polls the flags that the listeners set. getLocation rereads the fix from
 * whichever provider waitForLocation succeeded with. stop unsubscribes and clears the listening
 * flags, which also ends the polling loop. A flag of 1.0 means a usable fix, 0 means none, and
 * -2.0 means an exception while waiting.
 */
package com.mt.util.download;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.renvozo.library.util.Debug.Debug;

public class LocationTracker {

	/**
	 * Log tag that GpsListener and NetworkListener also use.
	 */
	public static String TAG = "location";

	LocationManager locationManager;
	public boolean gpsEnabled = false;
	public boolean networkEnabled = false;
	/**
	 * Written by the listener callbacks and read by the polling thread, which is why these fields
	 * are volatile.
	 */
	volatile Location gpsLocation;
	volatile Location networkLocation;
	Location currentLocation;
	public String provider;

	/**
	 * The same array is reset and returned by every waitForLocation call, so a caller holding it
	 * sees it overwritten by the next call.
	 */
	double coordinates[] = { 0.0, 0.0, 0.0 };

	LocationListener gpsListener;
	private LocationListener networkListener;

	/**
	 * start sets these to true and stop sets them to false; the polling loop in waitForLocation
	 * runs only while one of them is true.
	 */
	volatile boolean gpsListening = false;
	volatile boolean networkListening = false;
	volatile boolean gpsUpdated = false;
	volatile boolean networkUpdated = false;

	long minTime = 0;
	long minDistance = 0;
	int timeout = 10 * 1000;
	int maxAttempts = 55;
	private long pollInterval = 1000;// 轮询时间间隔

	public LocationTracker() {
		gpsListener = new GpsListener(this);
		networkListener = new NetworkListener(this);
	}

	/**
	 * Returns 1 when at least one provider was subscribed, 0 when neither GPS nor network is
	 * enabled, and -1 if any step threw.
	 */
	public int start(Context context) {
		try {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// checking gps is enabled
			if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gpsEnabled = true;
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, minTime, minDistance,
						gpsListener);
				gpsListening = true;
			}
			// checking network is enabled
			if (locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				networkEnabled = true;
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, minTime,
						minDistance, networkListener);
				networkListening = true;
			}

			Debug.log(TAG, "LocationTools->initial->canGPS=" + gpsEnabled
					+ " canNetwork=" + networkEnabled);
			if (!gpsEnabled && !networkEnabled)
				return 0;
		} catch (Exception e) {
			Debug.logError(e);
			return -1;
		}
		return 1;
	}

	public double[] waitForLocation() {

		Debug.log(TAG, "LocationTools->loadLocation");
		try {
			// Clears the shared array so that a call never returns coordinates left over from an
			// earlier call.
			coordinates[0] = 0;
			coordinates[1] = 0;
			coordinates[2] = 0;
			// Last known fixes only fill the fields; nothing is returned until a listener callback
			// sets the matching updated flag.
			if (gpsEnabled) {
				gpsLocation = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (networkEnabled) {
				networkLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			int i = 0;

			// GPS is checked before network on each pass, so GPS wins when both have a usable fix.
			// Each pass sleeps pollInterval, so the logged time is i times pollInterval; for
			// example, i = 5 logs time=5000ms.
			while (gpsListening || networkListening) {
				if (gpsUpdated) {
					// A latitude or longitude of exactly 0 is treated as no fix.
					if (gpsLocation != null && gpsLocation.getLatitude() != 0
							&& gpsLocation.getLongitude() != 0) {
						coordinates[0] = 1.0;
						coordinates[1] = gpsLocation.getLatitude();
						coordinates[2] = gpsLocation.getLongitude();
						Debug.log(TAG,
								"LocationTools->loadLocation from GPS, time="
										+ pollInterval * i + "ms----->"
										+ coordinates[0] + "," + coordinates[1]
										+ "," + coordinates[2]);
						provider = LocationManager.GPS_PROVIDER;
						return coordinates;
					} else {
						coordinates[0] = 0;
						Debug.log(TAG,
								"loadLocation->GPS 无法获得经纬,time="
										+ pollInterval * i + "ms");
					}
				}

				if (networkUpdated) {
					if (networkLocation != null
							&& networkLocation.getLatitude() != 0
							&& networkLocation.getLongitude() != 0) {
						coordinates[0] = 1.0;
						coordinates[1] = networkLocation.getLatitude();
						coordinates[2] = networkLocation.getLongitude();
						Debug.log(TAG,
								"LocationTools->loadLocation from Network, time="
										+ pollInterval * i + "ms----->"
										+ coordinates[0] + "," + coordinates[1]
										+ "," + coordinates[2]);
						provider = LocationManager.NETWORK_PROVIDER;
						return coordinates;
					} else {
						coordinates[0] = 0;
						Debug.log(TAG,
								"loadLocation->Network 无法获得经纬,time="
										+ pollInterval * i + "ms");
					}
				}

				// An interruption during the sleep lands in the catch below and yields flag -2.0.
				Thread.sleep(pollInterval);
				i++;

			}
		} catch (Exception e) {
			Debug.logError(e);
			coordinates[0] = -2.0;
			Debug.log(TAG, "loadLocation->获得经纬出现异常");
		}
		return coordinates;
	}

	/**
	 * Builds a fresh array instead of reusing coordinates, from the fix of the provider last
	 * recorded by waitForLocation. If no provider was recorded, currentLocation keeps its previous
	 * value, and the log names network.
	 */
	public double[] getLocation() {
		String providerName = LocationManager.NETWORK_PROVIDER;
		if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
			currentLocation = networkLocation;
		} else if (LocationManager.GPS_PROVIDER.equals(provider)) {
			currentLocation = gpsLocation;
			providerName = LocationManager.GPS_PROVIDER;
		}
		// check location first
		if (currentLocation != null && currentLocation.getLatitude() != 0
				&& currentLocation.getLongitude() != 0) {
			double[] coords = { 1.0, currentLocation.getLatitude(),
					currentLocation.getLongitude() };
			Debug.log(TAG, "LocationTools->getLocation from " + providerName + ":"
					+ coords[0] + "," + coords[1] + "," + coords[2]);
			return coords;
		} else {
			double[] coords = { 0.0, 0.0, 0.0 };
			return coords;
		}
	}

	/**
	 * Clearing the listening flags also lets a waitForLocation loop on another thread exit after
	 * its current sleep, returning coordinates with flag 0.
	 */
	public void stop() {
		Debug.log(TAG, "LocationTools->finish");
		if (locationManager != null) {
			if (networkListener != null) {
				locationManager.removeUpdates(networkListener);
				networkListening = false;
			}
			if (gpsListener != null) {
				locationManager.removeUpdates(gpsListener);
				gpsListening = false;
			}
		}
	}

}
