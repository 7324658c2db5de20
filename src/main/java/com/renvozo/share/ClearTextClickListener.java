/*
 * Clears the search box and shows the default rows again.
 */
package com.renvozo.share;

import android.view.View;
import android.widget.ArrayAdapter;

import com.nine.pic.R;

class ClearTextClickListener implements View.OnClickListener {
	final AtFriendsActivity activity;

	ClearTextClickListener(AtFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// setText fires AtTextWatcher with empty text, and that already installs the default
		// adapter. The lines after it set the same state again and clear the keyword row.
		activity.searchEdit.setText("");
		activity.keywordItems[0] = "";
		activity.adapter = new ArrayAdapter<String>(activity, R.layout.share_at_listview, activity.defaultItems);
		activity.listView.setAdapter(activity.adapter);
	}
}
