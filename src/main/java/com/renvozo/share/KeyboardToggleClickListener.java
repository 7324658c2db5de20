package com.renvozo.share;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

class KeyboardToggleClickListener implements View.OnClickListener {

	final SinaShareActivity activity;

	KeyboardToggleClickListener(SinaShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// State 0 hides the keyboard. Any other state hides the face grid instead.
		if (activity.faceGridState == 0) {
			activity.inputMethodManager.hideSoftInputFromWindow(activity.contentEditText.getWindowToken(), 0);
			// Message 4128 is posted from a Timer thread 100 ms after the hide request.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					activity.mainHandler.sendEmptyMessage(4128);
					timer.cancel();
				}
			}, 100);
		} else {
			activity.hideFaceGrid();
		}
	}
}
