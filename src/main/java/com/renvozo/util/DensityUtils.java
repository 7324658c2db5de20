package com.renvozo.util;

import android.content.Context;

import com.renvozo.library.util.device.DeviceInfo;

/**
 * Keeps the application context so dp can be turned into px where no context is at hand.
 */
public class DensityUtils {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static int dipToPx(float dp) {
		return DeviceInfo.dipToPx(context, dp);
	}
}
