package com.renvozo.library.util.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvozo.share.SinaShareActivity;

/**
 * How the settings screen signs in to Sina Weibo.
 */
public class LoginTypeHelper {

	/**
	 * 1: the settings screen signs in with the Weibo sign-in itself, the one way this app has.
	 */
	public static int getLoginType(Context context) {
		return 1;
	}

	/**
	 * Any other type signs in by way of the Weibo share screen, which signs in first.
	 */
	public static void share2Sina(Activity activity, int loginType) {
		activity.startActivity(new Intent(activity, SinaShareActivity.class));
	}
}
