/*
 * Drives LocationTracker against Robolectric's LocationManager in three stages. With GPS and
 * network disabled, start returns 0. With GPS enabled, start returns 1, and a wait passes over a
 * fix at latitude 0 and returns the next fix as {1, latitude, longitude}. Calling stop on a
 * tracker that never got a fix ends its wait with {0, 0, 0}.
 */
package com.mt.util.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The location rules the share screen rests on, with Robolectric's LocationManager as the device. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

	/**
	 * Every simulated fix comes from the GPS provider and is stamped with the current time; only
	 * latitude and longitude vary.
	 */
	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void needsAProviderSkipsZeroFixesAndStopEndsTheWait() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager device = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertEquals(0, new LocationTracker().start(app));

		shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationTracker tracker = new LocationTracker();
		assertEquals(1, tracker.start(app));
		// The wait blocks, so it runs on the common pool while this thread simulates fixes and
		// idles the main looper that delivers them.
		CompletableFuture<double[]> waited = CompletableFuture.supplyAsync(tracker::waitForLocation);
		shadowOf(device).simulateLocation(fix(0, 116.4));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1500);
		shadowOf(device).simulateLocation(fix(39.9, 116.4));
		shadowOf(Looper.getMainLooper()).idle();
		// The result carries latitude 39.9, not 0, so the zero-latitude fix did not end the wait;
		// getLocation afterwards reports the same triple.
		assertArrayEquals(new double[] { 1, 39.9, 116.4 }, waited.get(5, TimeUnit.SECONDS), 1e-9);
		assertArrayEquals(new double[] { 1, 39.9, 116.4 }, tracker.getLocation(), 1e-9);

		LocationTracker stopped = new LocationTracker();
		stopped.start(app);
		CompletableFuture<double[]> ended = CompletableFuture.supplyAsync(stopped::waitForLocation);
		// No fix is ever simulated for this tracker, so only stop can end the wait, and it is
		// expected to return the all-zero triple within five seconds.
		stopped.stop();
		assertArrayEquals(new double[] { 0, 0, 0 }, ended.get(5, TimeUnit.SECONDS), 1e-9);
		assertArrayEquals(new double[] { 0, 0, 0 }, stopped.getLocation(), 1e-9);
	}
}
