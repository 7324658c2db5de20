package com.renvozo.share;

import android.os.Message;
import android.view.View;

class BackClickListener implements View.OnClickListener {

	final SinaShareActivity activity;

	BackClickListener(SinaShareActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// clickLocked blocks repeated taps until something clears it again.
		if (!activity.clickLocked) {
			activity.clickLocked = true;
			if (activity.inputMethodManager != null) {
				activity.inputMethodManager.hideSoftInputFromWindow(activity.contentEditText.getWindowToken(), 0);
			}
			// The finish message is sent 100 ms after the request to hide the keyboard.
			Message msg = new Message();
			msg.what = SinaShareActivity.finish;
			activity.mainHandler.sendMessageDelayed(msg, 100);
		}
	}
}
