/*
 * Receives the friends list; SinaWeiboManager may pass an empty list on failure.
 */
package com.mt.util.share.managers;

import java.util.ArrayList;

public interface FriendsCallback {
	public void onResult(ArrayList<String> friends);
}
