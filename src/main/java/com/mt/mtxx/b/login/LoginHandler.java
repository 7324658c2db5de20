/*
 * Runs a login flow as a small state machine on an Android Handler. Each stage number is posted as
 * the message code, and handleMessage dispatches it. A message with code 0 checks Weibo
 * authorization. If the user is already authorized, the flow jumps straight to done; otherwise it
 * advances to a login stage, whose listener advances to done.
 */
package com.mt.mtxx.b.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.renvozo.account.BaseAuthListener;
import com.renvozo.account.Listener;
import com.renvozo.account.WeiboAuthListener;
import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.mt.util.share.managers.SinaWeiboManager;

public class LoginHandler extends Handler {

	/**
	 * Current stage, also sent as the message code, so its values must match the constants below.
	 */
	private int stage;
	protected Activity activity;

	private void setStage(int stage) {
		this.stage = stage;
		sendEmptyMessage(this.stage);
	}

	public static boolean isWeiboAuthorized(Activity activity) {
		if (activity == null)
			return false;
		PlatformSinaWeibo sinaweibo = (PlatformSinaWeibo) PlatformManager.getPlatform(activity, PlatformSinaWeibo.class);
		return sinaweibo.isAuthorized();
	}

	/**
	 * From 0 it posts START_LOGIN, and from 1 it posts STATE_DONE; a call made after 2 posts 3,
	 * which falls through to the default branch.
	 */
	public void advanceStage() {
		stage++;
		sendEmptyMessage(stage);
	}

	private static final int CHECK_LOGIN_STATE = 0;
	private static final int START_LOGIN = 1;
	private static final int STATE_DONE = 2;

	private void onStageDone() {

	}

	private void checkLoginState() {
		//检查登录状态
		if (isWeiboAuthorized(activity)) {
			//已登录
			setStage(STATE_DONE);
		} else {
			//未登录
			advanceStage();
		}
	}

	private void startLogin() {
		if (activity != null) {
			// The listener's onDone moves stage 1 to 2; with a null activity nothing is posted and
			// the flow stays at stage 1.
			new SinaWeiboManager(activity).login(new WeiboAuthListener(activity, this.getAuthType(), new Listener() {
				public void onDone() {
					advanceStage();
				}
			}));
		}
	}

	/**
	 * Subclasses can override this to start a different kind of authorization through the same
	 * flow.
	 */
	protected BaseAuthListener.AuthType getAuthType() {
		return BaseAuthListener.AuthType.LOGIN;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case CHECK_LOGIN_STATE:
			checkLoginState();
			break;
		case START_LOGIN:
			startLogin();
			break;
		case STATE_DONE:
			onStageDone();
			break;
		default:
			super.handleMessage(msg);
			break;

		}
	}
}
