package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's event recorder, which no registry serves: an ad and analytics
 * service is not rebuilt. Events are logged and kept in memory, in order, as "event=value".
 */
public class b {

	/** The events recorded since the process started. */
	public static final List<String> events = new ArrayList<String>();

	static boolean catchExceptions = true;

	public static synchronized void a(Context context, String event, String value) {
		events.add(event + "=" + value);
		Log.i("analytics", "[" + a_2.channel + "] " + event + "=" + value);
	}

	/**
	 * Whether the SDK would catch and report the app's uncaught exceptions.
	 */
	public static void a(boolean enabled) {
		catchExceptions = enabled;
	}
}
