package com.renvozo.share;

import android.os.Message;

import com.renvozo.library.util.Debug.Debug;

public class LocationRunnable implements Runnable {

	final SinaShareActivity activity;

	public LocationRunnable(SinaShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// Blocks until the tracker returns. An exception, or no result, is logged and sent as
			// message 0, a failed lookup.
			double[] data = activity.locationHelper.waitForLocation();
			Message msg = new Message();
			// Element 0 of the result becomes the message code, and the whole array travels as
			// obj.
			msg.what = (int) data[0];
			msg.obj = data;
			activity.locationHandler.sendMessage(msg);
		} catch (Exception e) {
			Debug.logException(e);
			activity.locationHandler.sendEmptyMessage(0);
		}
	}
}
