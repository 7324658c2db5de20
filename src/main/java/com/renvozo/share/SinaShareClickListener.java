package com.renvozo.share;

import android.os.Message;
import android.view.View;

import com.renvozo.ad.AdController;
import com.renvozo.ad.AdEvents;
import com.renvozo.library.util.Debug.Debug;

class SinaShareClickListener implements View.OnClickListener {

	final SinaShareActivity activity;
	
	SinaShareClickListener(SinaShareActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onClick(View v) {
        try {
        	if (!activity.isLoggedIn()) {
        		activity.login();
        	} else {
				// locateDone blocks a second click while this one runs and is cleared again before
				// returning. While the sending dialog is showing, the click does nothing.
				if (!activity.locateDone) {
					activity.locateDone = true;
					if ((activity.sendingDialog != null)
							&& (activity.sendingDialog.isShowing()))
						activity.locateDone = false;
					else {
						// pendingState is the length computed by LengthLimitWatcher, so sending
						// only happens at 140 or less.
						if (activity.pendingState <= 140) {
							// Any earlier timeout timer is cancelled here because the new dialog
							// replaces inputTimer.
							if (activity.inputTimer != null)
								activity.inputTimer.cancel();
							activity.inputTimer = null;
							activity.sendGuard = null;
							System.gc();
							activity.sendingDialog = new ShareProgressDialog(activity, activity);
							if (activity.fromAdSource)
								AdEvents.logAdEvent(activity.getApplicationContext(),
													AdEvents.shareSinaEvent,
													AdController.loadAd());
							if ((activity.inputMethodManager != null) && (activity.contentEditText != null))
								activity.inputMethodManager.hideSoftInputFromWindow(activity.contentEditText.getWindowToken(),
																					0);
							activity.sendGuard = new UploadThread(activity);
							activity.sendGuard.start();
						} else {
							// number of characters over the 140 limit
							int remindNumber = activity.pendingState - 140;
							Message msg = new Message();
							// arg1 carries the overflow, e.g. 152 gives 12.
							msg.what = 4116;
							msg.arg1 = remindNumber;
							activity.mainHandler.sendMessage(msg);
						}
						activity.locateDone = false;
					}
				}
        	}
        } catch (Exception localExcetion) {
        	Debug.logException(localExcetion);
        }
	}

}
