package com.renvozo.share;

import android.os.Message;
import android.view.View;

class SendClickListener implements View.OnClickListener {

	final SinaShareActivity activity;

	SendClickListener(SinaShareActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// locateDone blocks repeated taps until something clears it again.
		if (!activity.locateDone) {
			activity.locateDone = true;
			if (activity.inputMethodManager != null) {
				activity.inputMethodManager.hideSoftInputFromWindow(activity.contentEditText.getWindowToken(), 0);
			}
			// Message 4098 is sent 100 ms after the request to hide the keyboard.
			Message msg = new Message();
			msg.what = 4098;
			activity.mainHandler.sendMessageDelayed(msg, 100);
		}
	}
}
