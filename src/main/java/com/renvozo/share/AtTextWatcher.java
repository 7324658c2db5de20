/*
 * Watches the search box. Text without @ becomes the activity's keyword and starts a friends
 * fetch. Blank text shows the default rows. Any typed @ is removed again.
 */
package com.renvozo.share;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.renvozo.library.util.ui.toast.ToastHelper;
import com.nine.pic.R;

public class AtTextWatcher implements TextWatcher {
	final AtFriendsActivity activity;

	public AtTextWatcher(AtFriendsActivity activity) {
		this.activity = activity;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * 过滤掉输入的@
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!s.toString().contains("@")) {
			// The keyword is read from the EditText rather than from s, and a new string is stored
			// on each change. The handler relies on that to tell old results from new ones.
			activity.keyword = activity.searchEdit.getText().toString();
			if (activity.keyword.trim().length() > 0) {
				// The keyword row is shown right away, before any fetch result arrives.
				activity.keywordItems[0] = "@" + activity.keyword;
				activity.adapter = new ArrayAdapter<String>(activity, R.layout.share_at_listview, activity.keywordItems);
				activity.listView.setAdapter(activity.adapter);
				// A thread is started on every non-blank change. If one is already loading,
				// FriendsFetchRunnable exits, and the running fetch later posts a refetch.
				new Thread(new FriendsFetchRunnable(activity)).start();
			} else {
				// Empty or whitespace-only text shows the recent names, or a single blank row if
				// there are none.
				activity.adapter = new ArrayAdapter<String>(activity, R.layout.share_at_listview, activity.defaultItems);
				activity.listView.setAdapter(activity.adapter);
			}
		} else {
			// Drops the @ where it was typed and leaves the cursor there. This setText fires this
			// watcher again with the shortened text.
			int at = s.toString().indexOf('@');
			activity.searchEdit.setText(new StringBuilder(s).deleteCharAt(at));
			ToastHelper.showText(activity.getString(R.string.share_noat));
			activity.searchEdit.setSelection(at);
		}
	}

}
