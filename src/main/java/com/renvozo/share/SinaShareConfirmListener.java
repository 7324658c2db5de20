package com.renvozo.share;

import android.content.DialogInterface;
import android.os.Message;

import com.renvozo.library.util.Debug.Debug;

/**
 * Posts the finish message with obj true. The clickLocked flag drops clicks that arrive while one
 * is being handled.
 */
class SinaShareConfirmListener implements DialogInterface.OnClickListener {
	
	final SinaShareActivity activity;
	
	SinaShareConfirmListener(SinaShareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
	        if (!activity.clickLocked) {
	        	activity.clickLocked = true;        	
		        Message msg = new Message();
		        msg.what = SinaShareActivity.finish;
		        msg.obj = true;
		        activity.mainHandler.sendMessage(msg);
		        activity.clickLocked = false;
	        }
		} catch (Exception e) {
			Debug.logException(e);
		}
		
	}

}
