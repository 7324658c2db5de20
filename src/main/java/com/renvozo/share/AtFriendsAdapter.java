/*
 * List adapter that puts the typed keyword with an @ in row 0 and one fetched friend name in each
 * following row. activity.friends must be non-null while this adapter is in use. The handler
 * installs it only when that array has at least one entry.
 */
package com.renvozo.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mt.mtxx.storage.GlobalConfig;
import com.nine.pic.R;

import java.lang.ref.WeakReference;

class AtFriendsAdapter extends BaseAdapter {
	final AtFriendsActivity activity;
	private WeakReference<Context> contextRef;

	AtFriendsAdapter(AtFriendsActivity activity, Context context) {
		this.activity = activity;
		contextRef = new WeakReference<Context>(context);
	}

	public int getCount() {
		// Counts the extra keyword row, so 3 friends give 4 rows.
		return activity.friends.length + 1;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused. The context is held
		// weakly, so get() gives null once the context has been collected.
		View view = View.inflate(contextRef.get(), R.layout.share_at_listview, null);
		if (position == 0) {
			((TextView) view).setText("@" + activity.keyword);
		} else {
			((TextView) view).setText(activity.friends[position - 1]);
		}
		// Row height is 50 scaled by GlobalConfig.zoomScale, so a scale of 1.5 gives (int) 75.0 =
		// 75 pixels.
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (50 * GlobalConfig.zoomScale)));
		return view;
	}
}
