/*
 * Handles a tap on a list row: it reads the row's text, records the name in the activity's
 * recent-pick queue and finishes the picker with that name as the result.
 */
package com.renvozo.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;

class AtItemClickListener implements AdapterView.OnItemClickListener {

	final AtFriendsActivity activity;

	AtItemClickListener(AtFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			int visiblePosition = activity.listView.getFirstVisiblePosition();
			// getChildAt counts only visible rows, so the adapter position is offset by the first
			// visible one. Position 7 with first visible 5 gives child 2.
			TextView item = (TextView) activity.listView.getChildAt(position - visiblePosition);
			String at = item.getText().toString();
			// Blank rows, such as the default empty row, do nothing.
			if (item.getText().toString().trim().length() > 0) {
				// Only the first @ is removed, so the keyword row "@abc" returns "abc".
				at = at.replaceFirst("@", "");
				activity.atQueue.enqueue(at);
				Intent i = new Intent();
				i.putExtra("name", at);
				activity.setResult(Activity.RESULT_CANCELED, i);
				activity.finish();
			}
		} catch (Exception e) {
			// Any failure, such as a null child or a row that is not a TextView, is only logged.
			Debug.logException(e);
		}
	}

}
