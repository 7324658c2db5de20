package com.umeng.analytics;

/**
 * Stand-in for the analytics SDK, which no registry serves: an ad and analytics service is not
 * rebuilt. It keeps the channel the app reports so a run can read it back.
 */
public class a_2 {

	static String channel;

	/**
	 * Sets the channel that later events are reported under.
	 */
	public static void a(String channelId) {
		channel = channelId;
	}
}
