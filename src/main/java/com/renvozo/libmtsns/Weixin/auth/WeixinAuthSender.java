/*
 * Broadcasts a Weixin auth code under ACTION_AUTH_CODE, with the code in the extra "authCode".
 */
package com.renvozo.libmtsns.Weixin.auth;

import android.content.Context;
import android.content.Intent;

/**
 * 把微信授权得到的 code 广播给本应用
 */
public class WeixinAuthSender {

	public static final String ACTION_AUTH_CODE = "com.renvozo.libmtsns.Weixin.AUTH_CODE";

	public static void send(Context context, String authCode) {
		Intent intent = new Intent(ACTION_AUTH_CODE);
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtra("authCode", authCode);
		context.sendBroadcast(intent);
	}
}
