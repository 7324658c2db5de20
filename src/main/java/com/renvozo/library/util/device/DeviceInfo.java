package com.renvozo.library.util.device;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {

	/**
	 * The side of the small picture size; the normal and HD sizes derive from it.
	 */
	public static int getBaseSize() {
		return 640;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Rounds to the nearest pixel: 15 dp at density 1.5 gives 23 px.
	 */
	public static int dipToPx(Context context, float dp) {
		return (int) (dp * getDensity(context) + 0.5f);
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}
}
