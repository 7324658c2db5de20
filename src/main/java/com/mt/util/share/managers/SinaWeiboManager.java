/*
 * Drives login, sharing, friend listing, invites and follow checks on the Sina Weibo platform
 * handler for one Activity. Each request method stores its callback in a field, attaches the
 * shared actionListener to the handler, and sends a params object through doAction. onStatus
 * reports results by switching first on the action code and then on the result code, forwarding to
 * whichever callback field is set. onProgress scales progress for shareImages. Because callbacks
 * live in fields, a second request of the same kind replaces the callback of one still pending.
 * fetchFriends and the share methods only log an exception thrown during setup.
 */
package com.mt.util.share.managers;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.app.JgqtApplication;
import com.renvozo.libmtsns.SinaWeibo.FriendshipsInfoParams;
import com.renvozo.libmtsns.SinaWeibo.InviteParams;
import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;
import com.renvozo.libmtsns.SinaWeibo.ShareParams;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.core.PlatformActionListener;
import com.renvozo.libmtsns.framwork.core.PlatformHandler;
import com.renvozo.libmtsns.framwork.result.ErrorResult;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastHelper;
import com.mt.mtxx.b.login.StateCallback;
import com.nine.pic.R;

import java.util.ArrayList;

public class SinaWeiboManager extends ShareConstants {
	public boolean followed;
	public static String appKey = "YOUR_SINA_WEIBO_APP_KEY";
	public static String platformName = "sina";
	public static String platformType = "sina";
	public static String followAction = "follow"; // 关注
	public static String hasFollowAction = "hasFollow";// 是否关注

	/**
	 * Needed for getPlatform; when null, onStatus ignores every result, logout does nothing and
	 * isLoggedIn returns false.
	 */
	Activity activity;
	LoginCallback loginListener;
	ShareCallback shareListener;
	FriendsCallback friendsListener;
	InviteCallback inviteListener;
	FollowCallback followResultListener;
	FollowCheckCallback followCheckListener;
	StateCallback progressListener;
	/**
	 * Image count of the current shareImages call; 0 turns progress reporting off.
	 */
	int totalCount = 0;

	public SinaWeiboManager(Activity act) {
		this.activity = act;
	}

	/**
	 * One listener serves all requests and tells results apart only by action code, not by which
	 * call made them.
	 */
	PlatformActionListener actionListener = new PlatformActionListener() {
		@Override
		public void onCancel(PlatformHandler platform, int action) {
			Debug.warn(platformName, "-- onCancel --");
			// Only a cancelled login is reported; without a login callback a short toast is shown
			// instead.
			switch (action) {
			case 65537: // 登录
				if (loginListener != null) {
					loginListener.onCancel();
				} else {
					ToastHelper.showTextWithDuration(JgqtApplication.getApplication().getString(R.string.login_canceled), Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onStatus(PlatformHandler platform, final int action, ErrorResult resultMsg, Object... results) {
			if (platform == null || resultMsg == null) {
				Debug.warn(platformName, "error in platformActionListener!platform is null or resultMsg is null!");
				return;
			}

			Debug.logDebug(platformName, "equal:" + platform.getClass().toString() + " -:" + action + " code:" + resultMsg.getCode() + " string:" + resultMsg.getMsg());
			// Only results from the PlatformSinaWeibo handler class are handled below.
			if (activity == null || !platform.getClass().equals(PlatformSinaWeibo.class)) {
				return;
			}
			// 结果码为0表示成功，其余未单独处理的结果码按失败处理
			switch (action) {
			case 65537: // 登录
				// Code 0 reports success and -1008 reports cancel; -1002 and errors without a
				// message end with no callback at all.
				switch (resultMsg.getCode()) {
				case 0:
					if (loginListener != null) {
						loginListener.onSuccess();
					}
					break;
				case -1008:
					if(loginListener != null) {
						loginListener.onCancel();
					}
					break;
				case -1002:
					break;
				default:
					if(TextUtils.isEmpty(resultMsg.getMsg())) {
						break;
					}
					if (loginListener != null) {
						loginListener.onError(resultMsg.getMsg());
					}
					break;
				}
				break;
			case 2001: // 分享
				switch (resultMsg.getCode()) {
				case 0:
					if (shareListener != null) {
						shareListener.onSuccess();
					}
					break;
				// Java matches the explicit labels before default wherever it is listed, so -1008,
				// -1002 and -1001 still reach their own cases.
				default:
					if (TextUtils.isEmpty(resultMsg.getMsg())) {
						// do nothing
					} else {
						if (shareListener != null) {
							shareListener.onError(resultMsg.getMsg());
						}
					}
					break;
				case -1008:
					if(shareListener != null) {
						shareListener.onCancel();
					}
					break;
				case -1002:
					// Unlike the login branch, -1002 here logs the handler out before reporting
					// onAuthFail.
					platform.logout();
					if (shareListener != null) {
						shareListener.onAuthFail();
					}
					break;
				case -1001:
					break;
				}
				break;

			case 2004: // 邀请
				// Errors without a message, -1008 and -1001 end with no invite callback.
				switch (resultMsg.getCode()) {
				case 0:
					if(inviteListener != null) {
						inviteListener.onSuccess();
					}
					break;
				default:
					if(TextUtils.isEmpty(resultMsg.getMsg())) {
						break;
					}
					if (inviteListener != null) {
						inviteListener.onError(resultMsg.getMsg());
					}
					break;
				case -1008:
					break;
				case -1001:
					break;
				}
				break;
			case 2003: // 好友列表
				switch (resultMsg.getCode()) {
				case 0:
					// A null list from the platform becomes an empty one; with no results at all
					// the callback is not called.
					if(results.length > 0) {
						ArrayList<String> result = (ArrayList<String>) results[0];
						if (result == null) {
							result = new ArrayList<String>();
						}
						if (friendsListener != null) {
							friendsListener.onResult(result);
						}
					}
					break;
				default:
					if(TextUtils.isEmpty(resultMsg.getMsg())) {
						break;
					}
					if(friendsListener != null) {
						// A failure with a message is reported as an empty list, so callers cannot
						// tell it from having no friends.
						friendsListener.onResult(new ArrayList<String>());
					}
					break;
				case -1001:
					break;
				}
				break;
			case 2005: // 关注
				switch (resultMsg.getCode()) {
				case 0:
					if (results.length > 0) {
						Boolean followed = (Boolean) results[0];
						if (followed != null && followResultListener != null) {
							followResultListener.onResult(followed.booleanValue());
						}
					}
					break;
				// Other codes are forwarded the same way as success, so the callback gets whatever
				// flag the platform returned.
				default:
					if (results.length > 0) {
						Boolean followed = (Boolean) results[0];
						if (followed != null && followResultListener != null) {
							followResultListener.onResult(followed.booleanValue());
						}
					}
					break;
				case -1001:
					break;
				}
				break;

			case 2006: // 是否关注
				// Same shape as the follow branch, but it reports to followCheckListener.
				switch (resultMsg.getCode()) {
				case 0:
					if (results.length > 0) {
						Boolean followed = (Boolean) results[0];
						if (followed != null && followCheckListener != null) {
							followCheckListener.onResult(followed.booleanValue());
						}
					}
					break;
				default:
					// followed is replaced by results[0]; without results, nothing is reported.
					Boolean followed = false;
					if (results.length > 0) {
						followed = (Boolean) results[0];
						if (followed != null && followCheckListener != null) {
							followCheckListener.onResult(followed.booleanValue());
						}
					}
					break;
				case -1001:
					break;
				}
				break;
				
			default:
				break;
			}
		}

		@Override
		public void onProgress(PlatformHandler platform, int action, int figure) {
			super.onProgress(platform, action, figure);
			switch(action) {
			case 2001: // 分享
				if (progressListener != null && totalCount > 0) {
					// figure is treated as a percentage of totalCount and truncated: figure 50
					// with 3 images gives 1 of 3, and figure 100 gives 3 of 3.
					int current = (int) (figure / 100.0 * totalCount);
					progressListener.onStateChanged(current, totalCount);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends an invite request with checkLogin set; the stored callback is only called from the
	 * invite branch of onStatus.
	 */
	public void authorize(PlatformHandler handler, InviteCallback listener) {
		inviteListener = listener;
		handler.setActionListener(actionListener);
		InviteParams inviteParams = new InviteParams();
		inviteParams.checkLogin = true;
		handler.doAction(inviteParams);
	}
	
	public void logout() {
		if(activity != null) {
			final PlatformHandler handler = PlatformManager.getPlatform(activity, PlatformSinaWeibo.class);
			handler.logout();
		}
	}
	public boolean isLoggedIn() {
		if(activity == null) return false;
		PlatformHandler handler = PlatformManager.getPlatform(activity, PlatformSinaWeibo.class);
		return handler.isLoggedIn();
	}

	public void login(LoginCallback listener) {

		this.loginListener = listener;
		final PlatformHandler platform = PlatformManager.getPlatform(activity, PlatformSinaWeibo.class);

		platform.setActionListener(actionListener);
		// Logging out first forces a new login even when a session already exists.
		if (platform.isLoggedIn()) {
			platform.logout();
		}
		platform.login();
	}

	/**
	 * 获取好友列表
	 * 
	 * @param keyword
	 *            过滤关注列表中名字的关键字
	 * @param listener
	 *            获取好友列表的结果回调，成功与失败都在回调里。
	 */
	public void fetchFriends(String keyword, FriendsCallback listener) {
		// If setup throws, the error is only logged and the friends callback is not called from
		// here.
		try {
			this.friendsListener = listener;
			final PlatformHandler platform = PlatformManager.getPlatform(activity, PlatformSinaWeibo.class);

			platform.setActionListener(actionListener);
			FriendshipsInfoParams param = new FriendshipsInfoParams();
			param.keyword = keyword;
			param.fetchAll = true;
			param.checkLogin = true;
			platform.doAction(param);
		} catch (Exception e) {
			Debug.printException(e);
		}
	}

	/**
	 * 分享文字
	 * 
	 * @param listener
	 *            分享结果回调，成功与失败都在回调里。
	 */
	public void shareText(String text, String appName, String url, String srcImage, ShareCallback listener) {
		// Sends text, link, app name and source image as one share request; setup exceptions are
		// only logged.
		try {
			this.shareListener = listener;
			final PlatformHandler platform = PlatformManager.getPlatform(activity, PlatformSinaWeibo.class);

			platform.setActionListener(actionListener);
			ShareParams shareParams = new ShareParams();
			shareParams.url = url;
			shareParams.srcImage = srcImage;
			shareParams.text = text;
			shareParams.appName = appName;
			shareParams.checkLogin = true;
			platform.doAction(shareParams);
		} catch (Exception e) {
			Debug.printException(e);
		}
	}
	

	/**
	 * 分享图片
	 * 
	 * @param listener
	 *            分享结果回调，成功与失败都在回调里。
	 */
	public void shareImages(String text, ArrayList<String> images, String url, String srcImage, StateCallback progressListener, ShareCallback listener) {
		try {
			this.shareListener = listener;
			final PlatformHandler platform = PlatformManager.getPlatform(activity, PlatformSinaWeibo.class);

			platform.setActionListener(actionListener);
			// Progress state is set before doAction so that onProgress can use it for this share.
			this.progressListener = progressListener;
			// A null image list gives totalCount 0, which turns progress reporting off.
			this.totalCount = images != null ? images.size() : 0;
			ShareParams shareParams = new ShareParams();
			shareParams.url = url;
			shareParams.srcImage = srcImage;
			shareParams.text = text;
			shareParams.images = images;
			shareParams.checkLogin = true;
			platform.doAction(shareParams);
		} catch (Exception e) {
			Debug.printException(e);
		}
	}
}
