/*
 * Writes log messages at info, debug and error level, all under the tag libmtsns.
 */
package com.renvozo.libmtsns.framwork.util;

import android.util.Log;

public class SNSLog {

	private static final String TAG = "libmtsns";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
