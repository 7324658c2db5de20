/*
 * Return button handler: ends the picker with RESULT_CANCELED and an empty intent, the same result
 * the back key gives.
 */
package com.renvozo.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final AtFriendsActivity activity;

	FinishClickListener(AtFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		activity.setResult(Activity.RESULT_CANCELED, i);
		activity.finish();
	}
}
