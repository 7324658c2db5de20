package com.nine.pic.wxapi;

import android.content.Intent;

import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.Weixin.WXBaseEntryActivity;

/**
 * The screen WeChat starts with its response; it passes the response on to the WeChat platform's
 * receiver as a broadcast and closes.
 */
public class WXEntryActivity extends WXBaseEntryActivity {

	@Override
	public void a(int errCode, String transaction, String authCode) {
		Intent intent = new Intent(PlatformWeixin.ACTION_RESPONSE);
		intent.putExtra("package", getPackageName());
		intent.putExtra("errCode", errCode);
		intent.putExtra("authCode", authCode);
		intent.putExtra("transation", transaction);
		sendBroadcast(intent);
		finish();
	}
}
