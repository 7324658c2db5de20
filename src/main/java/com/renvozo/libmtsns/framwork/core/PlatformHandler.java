/*
 * Base of each platform: it keeps the current activity as context and the listener for results.
 * Subclasses do their work and then report through callback, callbackCancel or callbackProgress.
 * Each of these goes through post, which hands the call to the main looper.
 */
package com.renvozo.libmtsns.framwork.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.libmtsns.framwork.result.ErrorResult;

/**
 * 平台基类，由 PlatformManager 以 Activity 构造；结果经 callback 在主线程交给 actionListener
 */
public abstract class PlatformHandler {

	private Activity activity;
	private PlatformActionListener actionListener;

	protected PlatformHandler(Activity activity) {
		this.activity = activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Null after setActivity(null); isContextValid also rejects an activity that is finishing.
	 */
	public Context getContext() {
		return activity;
	}

	public boolean isContextValid() {
		return activity != null && !activity.isFinishing();
	}

	public void setActionListener(PlatformActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public abstract void login();

	public abstract void logout();

	public abstract boolean isLoggedIn();

	public abstract boolean isAuthorized();

	public abstract void doAction(BaseConfig params);

	/**
	 * 登录经另一界面返回结果的平台在此接收
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Lets subclasses in other packages read the protected getAction of a params object.
	 */
	protected static int actionOf(BaseConfig params) {
		return params.getAction();
	}

	/**
	 * Callable from a worker thread: the listener call runs later on the main thread, with others
	 * passed through unchanged.
	 */
	public void callback(final int action, final ErrorResult result, final Object... others) {
		post(new Runnable() {
			public void run() {
				actionListener.onStatus(PlatformHandler.this, action, result, others);
			}
		});
	}

	public void callbackCancel(final int action) {
		post(new Runnable() {
			public void run() {
				actionListener.onCancel(PlatformHandler.this, action);
			}
		});
	}

	public void callbackProgress(final int action, final int figure) {
		post(new Runnable() {
			public void run() {
				actionListener.onProgress(PlatformHandler.this, action, figure);
			}
		});
	}

	private void post(final Runnable call) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The listener is read when the post runs, not when it was made, so a listener
				// cleared in between drops the call and one set in between receives it.
				if (actionListener != null) {
					call.run();
				}
			}
		});
	}
}
