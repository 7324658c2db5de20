package com.renvozo.share;

import android.content.DialogInterface;
import android.os.Message;

import com.renvozo.library.util.Debug.Debug;

/**
 * Posts 4098 with obj true. The locateDone flag drops clicks that arrive while one is being
 * handled.
 */
class SinaShareConfirmListener implements DialogInterface.OnClickListener {
	
	final SinaShareActivity activity;
	
	SinaShareConfirmListener(SinaShareActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
	        if (!activity.locateDone) {
	        	activity.locateDone = true;        	
		        Message msg = new Message();
		        msg.what = 4098;
		        msg.obj = true;
		        activity.mainHandler.sendMessage(msg);
		        activity.locateDone = false;
	        }
		} catch (Exception localExcetion) {
			Debug.logException(localExcetion);
		}
		
	}

}
