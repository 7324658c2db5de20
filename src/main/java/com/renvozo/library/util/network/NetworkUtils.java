package com.renvozo.library.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvozo.library.util.Debug.Debug;
import com.mt.util.download.DownloadUtils;
import com.nine.pic.R;

public class NetworkUtils {

	/**
	 * 1 when a connected network is active, -1 when there is none.
	 */
	public static int getNetworkStatus(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() ? 1 : -1;
	}

	/**
	 * "wifi" on Wi-Fi, "mobile" on mobile data, "other" on another connected network and "none"
	 * without a connection.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
			default:
				return "other";
		}
	}

	/**
	 * Tells the user that the network, whose status getNetworkStatus gave, cannot be used.
	 */
	public static void showNetworkErrorDialog(Context context, int status) {
		Debug.log("network", "network status " + status);
		DownloadUtils.showDialog(context, context.getString(R.string.prompt),
				context.getString(R.string.network_error), context.getString(R.string.ok), null,
				null, null);
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
