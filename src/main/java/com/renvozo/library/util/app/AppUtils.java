package com.renvozo.library.util.app;

import android.content.Context;
import android.content.Intent;

public class AppUtils {

	/**
	 * The installed package's launch intent, or null when it is not installed or has no launcher.
	 */
	public static Intent getLaunchIntent(Context context, String packageName) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}
}
