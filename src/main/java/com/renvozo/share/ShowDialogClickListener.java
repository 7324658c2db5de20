/*
 * Shows the share screen's picture dialog. A null dialog makes the click do nothing.
 */
package com.renvozo.share;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {

	final SinaShareActivity activity;

	ShowDialogClickListener(SinaShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.picDialog != null) {
			activity.picDialog.show();
		}
	}
}
