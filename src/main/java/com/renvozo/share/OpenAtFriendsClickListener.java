package com.renvozo.share;

import android.content.Intent;
import android.view.View;

class OpenAtFriendsClickListener implements View.OnClickListener {

	final SinaShareActivity activity;

	OpenAtFriendsClickListener(SinaShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Resets faceGridState to stateIdle, then opens the picker with request code 0.
		activity.faceGridState = SinaShareActivity.stateIdle;
		Intent i = new Intent(activity, AtFriendsActivity.class);
		activity.startActivityForResult(i, 0);
	}
}
