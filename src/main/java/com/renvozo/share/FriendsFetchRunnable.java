/*
 * Fetches friend names matching the activity's keyword. The result goes into activity.friends, and
 * handler message 1 reports it.
 */
package com.renvozo.share;

import android.os.Message;

import com.renvozo.library.util.Debug.Debug;
import com.mt.util.share.managers.FriendsCallback;
import com.mt.util.share.managers.SinaWeiboManager;

import java.util.ArrayList;

class FriendsFetchRunnable implements Runnable {
	final AtFriendsActivity activity;

	FriendsFetchRunnable(AtFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Only one fetch runs at a time. Other threads return at once.
		if (!activity.loading) {
			try {
				activity.loading = true;
				// Keeps the exact string this fetch is for, so the handler and the check below can
				// tell whether keyword changed.
				activity.lastKeyword = activity.keyword;
				activity.friendsFetcher = new SinaWeiboManager(activity);
				activity.friendsFetcher.fetchFriends(activity.keyword, new FriendsCallback() {
					@Override
					public void onResult(ArrayList<String> friend) {
						// Posts message 1 so the adapter is swapped on the main thread.
						activity.friends = friend.toArray(new String[friend.size()]);
						Debug.log("friend", "friends.length-->" + activity.friends.length);
						Message msg = new Message();
						msg.what = 1;
						activity.handler.sendMessage(msg);
					}
				});
			} catch (Exception e) {
				Debug.logException(e);
			} finally {
				activity.loading = false;
				// Reference comparison: if the user typed again while this fetch ran, its thread
				// found loading set and gave up. Example: the user types "a" and then "ab". The
				// "ab" thread exits, this check sees the changed keyword, and message 2 starts a
				// fetch for "ab".
				if (activity.lastKeyword != activity.keyword) {
					Message msg = new Message();
					msg.what = 2;
					activity.handler.sendMessage(msg);
				}
			}
		}
	}
}
