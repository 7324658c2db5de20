package com.renvozo.share;

import android.content.DialogInterface;

import com.renvozo.library.util.Debug.Debug;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final SinaShareActivity activity;

	DialogDismissListener(SinaShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Does nothing while clickLocked is set. Otherwise it holds the flag only for the
			// dismiss, then clears it.
			if (!activity.clickLocked) {
				activity.clickLocked = true;
				dialog.dismiss();
				activity.clickLocked = false;
			}
		} catch (Exception e) {
			Debug.logException(e);	
		}
	}

}
