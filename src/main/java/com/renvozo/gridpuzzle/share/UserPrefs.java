package com.renvozo.gridpuzzle.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings screen's handle on the share preferences, the "share" file that the Weibo share
 * screen keeps its re-login text in.
 */
public class UserPrefs {

	final SharedPreferences preferences;

	public UserPrefs(Context context) {
		preferences = context.getSharedPreferences("share", Context.MODE_PRIVATE);
	}
}
