package com.renvozo.share;

import android.os.Message;
import android.view.View;

import com.renvozo.ad.AdController;
import com.renvozo.ad.AdEvents;
import com.renvozo.library.util.Debug.Debug;

class SinaShareClickListener implements View.OnClickListener {

	final SinaShareActivity activity;
	
	SinaShareClickListener(SinaShareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
        try {
        	if (!activity.isLoggedIn()) {
        		activity.login();
        	} else {
				// clickLocked blocks a second click while this one runs and is cleared again before
				// returning. While the sending dialog is showing, the click does nothing.
				if (!activity.clickLocked) {
					activity.clickLocked = true;
					if ((activity.sendingDialog != null)
							&& (activity.sendingDialog.isShowing()))
						activity.clickLocked = false;
					else {
						// textLength is the length computed by LengthLimitWatcher, so sending
						// only happens at 140 or less.
						if (activity.textLength <= activity.maxTextLength) {
							// Any earlier timeout timer is cancelled here because the new dialog
							// replaces sendTimeoutTimer.
							if (activity.sendTimeoutTimer != null)
								activity.sendTimeoutTimer.cancel();
							activity.sendTimeoutTimer = null;
							activity.uploadThread = null;
							System.gc();
							activity.sendingDialog = new ShareProgressDialog(activity, activity);
							if (activity.fromAdSource)
								AdEvents.logAdEvent(activity.getApplicationContext(),
													AdEvents.shareSinaEvent,
													AdController.loadAd());
							if ((activity.inputMethodManager != null) && (activity.contentEditText != null))
								activity.inputMethodManager.hideSoftInputFromWindow(activity.contentEditText.getWindowToken(),
																					0);
							activity.uploadThread = new UploadThread(activity);
							activity.uploadThread.start();
						} else {
							// number of characters over the 140 limit
							int remindNumber = activity.textLength - activity.maxTextLength;
							Message msg = new Message();
							// arg1 carries the overflow, e.g. 152 gives 12.
							msg.what = SinaShareActivity.textTooMuch;
							msg.arg1 = remindNumber;
							activity.mainHandler.sendMessage(msg);
						}
						activity.clickLocked = false;
					}
				}
        	}
        } catch (Exception e) {
        	Debug.logException(e);
        }
	}

}
