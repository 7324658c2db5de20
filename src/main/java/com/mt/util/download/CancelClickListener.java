/*
 * Handles the negative button of the non-Wi-Fi prompt by dismissing the dialog, without starting
 * any download.
 */
package com.mt.util.download;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final WifiPromptTask owner;

	CancelClickListener(WifiPromptTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
