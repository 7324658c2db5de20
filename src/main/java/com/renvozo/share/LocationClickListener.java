/*
 * Location button on the share screen. When location is off, it starts a LocationTracker. A start
 * result of 1 swaps the button for a progress indicator and waits for a fix on a LocationRunnable
 * thread. Any other result shows an alert and stops the tracker. When location is on, it switches
 * it off.
 */
package com.renvozo.share;

import android.app.AlertDialog;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;
import com.mt.util.download.LocationTracker;
import com.nine.pic.R;

class LocationClickListener implements View.OnClickListener {
	final SinaShareActivity activity;

	LocationClickListener(SinaShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This listener only clears locationEnabled and never sets it.
		if (!activity.locationEnabled) {
			activity.locationHelper = new LocationTracker();
			int initialstate = activity.locationHelper.start(activity);
			Debug.log("location", "SharePicToSinaActivity->openLocation->initialstate=" + initialstate);
			// Only a start result of 1 goes on to wait for a location. For any other value the
			// user is told that the location is not available.
			if (initialstate == 1) {
				activity.locationButton.setVisibility(View.INVISIBLE);
				activity.locateProgress.setVisibility(View.VISIBLE);
				new Thread(new LocationRunnable(activity)).start();
			} else {
				new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.prompt)).setMessage(activity.getString(R.string.share_unlocated))
						.setPositiveButton(activity.getString(R.string.ok), null).setCancelable(true).create().show();
				activity.locationHelper.stop();
			}
		} else {
			// Turns location off, restores the button icon and stops any tracker still running.
			activity.locationEnabled = false;
			activity.locationButton.setBackgroundResource(R.drawable.share_locate);
			if (activity.locationHelper != null) {
				activity.locationHelper.stop();
			}
		}
	}
}
