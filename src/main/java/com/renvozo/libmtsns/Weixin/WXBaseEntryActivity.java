/*
 * Abstract activity that receives the Weixin client's callback intents. In onCreate it shows an
 * empty RelativeLayout, reads the app key from the Weixin platform config, and builds the api
 * field with c.a using that key and false. It then passes the launch intent and this activity to
 * api.a. Each later intent is passed the same way in onNewIntent. Exceptions from api.a are
 * printed and then ignored.
 */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.tencent.mm.sdk.f.a;
import com.tencent.mm.sdk.f.b;
import com.tencent.mm.sdk.f.c;

/**
 * 微信客户端回调activity
 */

public abstract class WXBaseEntryActivity extends Activity implements b {

	private a api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SNSLog.info("WXBaseEntryActivity onCreate");
		super.onCreate(savedInstanceState);
		setContentView(new RelativeLayout(this));

		// getPlatformConfig throws a RuntimeException when no config shares PlatformWeixin's
		// package, and nothing here catches it, so onCreate fails if the Weixin config is missing.
		PlatformWeixinConfig weixinConfig = (PlatformWeixinConfig) PlatformManager.getPlatformConfig(this,PlatformWeixin.class);
		api = c.a(this, weixinConfig.getAppKey(), false);

		try {
			api.a(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SNSLog.info("WXBaseEntryActivity onNewIntent");
		// Updates the stored intent so that later getIntent calls return this intent, not the one
		// that first launched the activity.
		setIntent(intent);
		try {
			// This relies on api having been set in onCreate, which runs before any onNewIntent on
			// the same instance.
			api.a(intent, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
