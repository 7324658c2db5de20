/*
 * Runs on a background thread to restore the recent-pick list from storage. It has three outcomes:
 * a readable queue, an unreadable or empty store, or no file at all. Each adapter is built here,
 * but it reaches the list only through handler message 3. The keyboard is opened whenever no
 * usable cache exists.
 */
package com.renvozo.share;

import android.os.Message;
import android.widget.ArrayAdapter;

import com.renvozo.library.util.Debug.Debug;
import com.mt.util.share.managers.AtQueue;
import com.nine.pic.R;

class CacheLoadRunnable implements Runnable {

	final AtFriendsActivity activity;

	CacheLoadRunnable(AtFriendsActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.atQueueStorage.fileExists()) {
			AtQueue loadQueue = activity.atQueueStorage.load();
			// A file that cannot be read is deleted and the in-memory queue is emptied.
			if (loadQueue == null) {
				activity.atQueue.clearQueue();
				Debug.log("queue", "cache exist,read = null");
				activity.atQueueStorage.delete();
			} else {
				Debug.log("queue", "cache exist,read != null");
				activity.atQueue = loadQueue;
				String[] temps = activity.atQueue.getStrArray();
				if (temps != null) {
					// The cached names become the rows shown while the search box is blank.
					activity.defaultItems = temps;
					activity.adapter = new ArrayAdapter<String>(activity, R.layout.share_at_listview, activity.defaultItems);
					Message msg = new Message();
					msg.what = 3;
					activity.handler.sendMessage(msg);
				} else {
					// A queue with no names is treated like a bad cache. It is cleared and
					// deleted, and the keyboard opens. The list is left as it was.
					activity.atQueue.clearQueue();
					activity.atQueueStorage.delete();
					activity.showKeyboard();
				}
			}
		} else {
			Debug.log("queue", "cache not exists");
			// With no cache file, the list shows one blank row.
			activity.keywordItems = new String[] { "" };
			activity.adapter = new ArrayAdapter<String>(activity, R.layout.share_at_listview, activity.keywordItems);
			Message msg = new Message();
			msg.what = 3;
			activity.handler.sendMessage(msg);
			activity.showKeyboard();
		}
	}
}
