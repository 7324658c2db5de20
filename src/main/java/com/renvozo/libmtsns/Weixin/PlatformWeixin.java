/*
 * Weixin platform whose results arrive by broadcast rather than from requests it makes itself. The
 * constructor registers a WeixinResponseReceiver for ACTION_RESPONSE on the application context.
 * requestToken and continueAfterAuthorize pass the outcomes to the listener. The auth code lives
 * only in this object's field, so the login state lasts only as long as the instance.
 */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import com.renvozo.libmtsns.framwork.core.BaseConfig;
import com.renvozo.libmtsns.framwork.core.PlatformHandler;
import com.renvozo.libmtsns.framwork.result.ErrorResult;

/**
 * 微信平台。微信的回应由 WXEntryActivity 以广播交给 WeixinResponseReceiver，再回调到 actionListener
 */
public class PlatformWeixin extends PlatformHandler {

	/**
	 * WXEntryActivity 发出的回应广播
	 */
	public static final String ACTION_RESPONSE = "com.renvozo.libmtsns.Weixin.RESPONSE";

	/**
	 * 当前等待微信回应的操作
	 */
	int currentAction;

	private String authCode;

	public static class Scene {

		public static final String TIMELINE = "timeline";

		/**
		 * 发往朋友圈的请求，其 transaction 以 TIMELINE 开头
		 */
		public static boolean isTimeLineScene(String transaction) {
			// A null transaction is never a timeline scene.
			return transaction != null && transaction.startsWith(TIMELINE);
		}
	}

	public PlatformWeixin(Activity activity) {
		super(activity);
		activity.getApplicationContext().registerReceiver(new WeixinResponseReceiver(this),
				new IntentFilter(ACTION_RESPONSE));
	}

	/**
	 * 微信在自己的界面中授权，授权 code 经 WXEntryActivity 回来
	 */
	@Override
	public void login() {
		currentAction = 3005;
	}

	@Override
	public void logout() {
		authCode = null;
	}

	@Override
	public boolean isLoggedIn() {
		// Logged in and authorized mean the same here: a code has been received and logout has not
		// cleared it.
		return authCode != null;
	}

	@Override
	public boolean isAuthorized() {
		return authCode != null;
	}

	/**
	 * 没有请求交给本平台：微信的回应都经 WXEntryActivity 回来
	 */
	@Override
	public void doAction(BaseConfig params) {
	}

	/**
	 * 保存授权 code 并回调 3005
	 */
	void requestToken(String code) {
		authCode = code;
		// The code is also passed to the listener as the extra argument of onStatus.
		callback(3005, ErrorResult.fromCode(getContext(), 0), code);
	}

	/**
	 * 授权后继续 3008
	 */
	void continueAfterAuthorize() {
		callback(3008, ErrorResult.fromCode(getContext(), 0));
	}
}
