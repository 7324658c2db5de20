/*
 * Background upload for the share screen. It checks the network first, then prepares the post text
 * and optional coordinates. It then passes either one picture or a list of pictures to
 * shareManager, whose shareCallback reports the outcome. Early failures reach the screen as
 * mainHandler messages. For multi-picture uploads, progress is written into sendingDialog.
 */
package com.renvozo.share;

import android.os.Message;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.network.NetworkUtils;
import com.mt.mtxx.b.login.StateCallback;
import com.nine.pic.R;

import java.io.File;

class UploadThread extends Thread {
	final SinaShareActivity activity;
	private boolean cancelled = false;

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean getCancelled() {
		return cancelled;
	}

	UploadThread(SinaShareActivity activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			// Resets the abort flag for each run.
			activity.sendAborted = false;
			int networkStatus = NetworkUtils.getNetworkStatus(activity);
			// Any network status other than 1 closes the dialog and reports the status in arg1 of
			// the networkError message.
			if (networkStatus != 1) {
				activity.sendingDialog.dismiss();
				Message msg = new Message();
				msg.what = SinaShareActivity.networkError;
				msg.arg1 = networkStatus;
				activity.mainHandler.sendMessage(msg);
				// The finally block still runs after this return.
				return;
			}

			// A null path or missing file posts loadPicFailed, and the method goes on.
			if (activity.sharePicPath == null || !new File(activity.sharePicPath).exists()) {
				Message msg = new Message();
				msg.what = SinaShareActivity.loadPicFailed;
				activity.mainHandler.sendMessage(msg);
			}
			String text = activity.contentEditText.getText().toString().trim();
			if (text == null || text.equalsIgnoreCase("")) {
					// Empty text is replaced with the default share text.
					text = activity.getString(R.string.share_defaultText);
			}
			text = text.trim();
			String lat = null;
			String lon = null;
			
			// Coordinates are attached only when location is on. Otherwise lat and lon stay null.
			if(activity.locationEnabled) {
				double[] locationData = activity.locationHelper.getLocation();
				// The tracker is stopped once a location has been read, so it is not used again in
				// this run.
				activity.locationHelper.stop();
				// Element 0 is a status. A non-zero status replaces the static locationCoords,
				// which all instances share. A zero status keeps the coordinates from an earlier
				// run.
				if (locationData[0]!=0) {
					SinaShareActivity.locationCoords  = locationData;
				}
				Debug.log("location", "SharePicToSinaActivity->send->loactionData=" + SinaShareActivity.locationCoords [0] + "," + SinaShareActivity.locationCoords [1] + "," + SinaShareActivity.locationCoords [2]);
				// Coordinates are sent only when the status is 1. Elements 1 and 2 become the text
				// latitude and longitude, so {1, 12.5, 45.25} gives "12.5" and "45.25".
				if (SinaShareActivity.locationCoords [0] == 1) {
					lat = Double.toString(SinaShareActivity.locationCoords [1]);
					lon = Double.toString(SinaShareActivity.locationCoords [2]);
				}
			}
			
			// Type 1 shares one picture at sharePicPath, and type 2 shares sharePicsPathList. Any
			// other type sends nothing.
			if (activity.sharePicType == 1) {
				activity.shareManager.shareText(text, activity.sharePicPath, lat, lon, activity.shareCallback);

			} else if (activity.sharePicType == 2) {
				if (activity.sendingDialog != null) {
					// Before the first upload the dialog shows "0/N", where N is the list size.
					activity.sendingDialog.setMessage(activity.getString(R.string.share_uploading) + "0" + "/" + activity.sharePicsPathList.size());
				}
				activity.shareManager.shareImages(text, activity.sharePicsPathList, lat, lon,
						new StateCallback() {
							@Override
							public void onStateChanged(int state, int count) {
								// this.state is a field of StateCallback, not of this thread. The
								// dialog is updated only when the reported state is above it.
								// Example: state 2 with count 5 shows "2/5".
								if (state > this.state) {
									if (activity.sendingDialog != null) {
										activity.sendingDialog.setMessage(activity.getString(R.string.share_uploading) + state + "/" + count);
									}
								}
							}
						}, 
						activity.shareCallback);
			}
		} catch (Exception e) {
			// Exceptions are only printed. No message is sent to the screen.
			e.printStackTrace();
		} finally {
			// Sets this thread's interrupt flag as run ends, whether the method returned early,
			// finished or threw.
			Thread.currentThread().interrupt();
		}
	}
}
