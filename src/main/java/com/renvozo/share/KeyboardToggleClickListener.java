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
		// stateIdle hides the keyboard. Any other state hides the face grid instead.
		if (activity.faceGridState == SinaShareActivity.stateIdle) {
			activity.inputMethodManager.hideSoftInputFromWindow(activity.contentEditText.getWindowToken(), 0);
			// The showFaces message is posted from a Timer thread 100 ms after the hide request.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					activity.mainHandler.sendEmptyMessage(SinaShareActivity.showFaces);
					timer.cancel();
				}
			}, 100);
		} else {
			activity.hideFaceGrid();
		}
	}
}
