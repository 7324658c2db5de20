/*
 * Handles Sina Weibo login, posting, followed-name lookup and profile fetch on top of WeiboApi.
 * login and doAction each start a new thread, call WeiboApi and store what they get through
 * SinaUserInfoFetcher. They then report through the callback methods of PlatformHandler, which
 * deliver on the main thread. toResult turns a WeiboException into an ErrorResult. Login state
 * exists only in the SinaUserInfoFetcher preferences, so isLoggedIn and isAuthorized read it from
 * there each time.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.app.Activity;
import android.content.Context;

import com.renvozo.libmtsns.SinaWeibo.model.SinaUserInfo;
import com.renvozo.libmtsns.SinaWeibo.user.SinaUserInfoFetcher;
import com.renvozo.libmtsns.framwork.core.BaseConfig;
import com.renvozo.libmtsns.framwork.core.PlatformHandler;
import com.renvozo.libmtsns.framwork.result.ErrorResult;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.nine.pic.R;
import com.sina.weibo.sdk.WeiboApi;
import com.sina.weibo.sdk.WeiboException;
import com.sina.weibo.sdk.a.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 新浪微博平台：登录（65537）、发微博（2001）、关注列表（2003）、用户资料（2004）。
 * 请求在工作线程中进行，结果回到主线程
 */
public class PlatformSinaWeibo extends PlatformHandler {

	public PlatformSinaWeibo(Activity activity) {
		super(activity);
	}

	@Override
	public void login() {
		// The application context is taken before the thread starts, so the background work does
		// not depend on the activity.
		final Context context = getContext().getApplicationContext();
		new Thread() {
			public void run() {
				try {
					// The result is committed before the success callback is posted, so a listener
					// that checks isLoggedIn in onStatus already sees it.
					SinaUserInfoFetcher.saveAccessToken(context, WeiboApi.authorize(context));
					callback(65537, ErrorResult.fromCode(context, 0));
				} catch (WeiboException e) {
					callback(65537, toResult(context, e));
				}
			}
		}.start();
	}

	@Override
	public void logout() {
		SinaUserInfoFetcher.clear(getContext());
	}

	@Override
	public boolean isLoggedIn() {
		return SinaUserInfoFetcher.getAccessToken(getContext()) != null;
	}

	@Override
	public boolean isAuthorized() {
		b token = SinaUserInfoFetcher.getAccessToken(getContext());
		// Authorized means a stored token whose saved expiry, kept as expiresTime, is still later
		// than now; isLoggedIn only checks that one is stored.
		return token != null && token.d() > System.currentTimeMillis();
	}

	@Override
	public void doAction(final BaseConfig params) {
		final Context context = getContext().getApplicationContext();
		final int action = actionOf(params);
		new Thread() {
			public void run() {
				// With checkLogin set, a missing or expired login reports -1002 under the
				// requested action and sends no request.
				if (params.checkLogin && !isAuthorized()) {
					callback(action, ErrorResult.fromCode(context, -1002));
					return;
				}
				b token = SinaUserInfoFetcher.getAccessToken(context);
				// Only InviteParams, FriendshipsInfoParams and ShareParams are handled; for any
				// other type the thread ends without a callback.
				try {
					if (params instanceof InviteParams) {
						Properties profile = WeiboApi.showUser(context, token);
						SinaUserInfo info = new SinaUserInfo();
						info.id = profile.getProperty("uid");
						info.name = profile.getProperty("screen_name");
						info.avatar = profile.getProperty("avatar");
						info.gender = profile.getProperty("gender");
						info.province = profile.getProperty("province");
						info.city = profile.getProperty("city");
						SinaUserInfoFetcher.saveUserInfo(context, info);
						callback(action, ErrorResult.fromCode(context, 0));
					} else if (params instanceof FriendshipsInfoParams) {
						String keyword = ((FriendshipsInfoParams) params).keyword;
						ArrayList<String> names = new ArrayList<String>();
						// Keyword "li" keeps both "Lisa" and "Ali"; the filtered names go to the
						// listener as the extra argument of onStatus.
						for (String name : WeiboApi.friends(context, token)) {
							if (keyword == null || name.toLowerCase().contains(keyword.toLowerCase())) {
								names.add(name);
							}
						}
						callback(action, ErrorResult.fromCode(context, 0), names);
					} else if (params instanceof ShareParams) {
						share(context, token, (ShareParams) params);
						callback(action, ErrorResult.fromCode(context, 0));
					}
				} catch (WeiboException e) {
					callback(action, toResult(context, e));
				}
			}
		}.start();
	}

	/**
	 * 逐张上传图片，每张之后报告进度（百分比，向上取整），再发出文字
	 */
	private void share(Context context, b token, ShareParams params) throws WeiboException {
		List<String> pictures = new ArrayList<String>();
		// images takes priority over srcImage; with neither set, nothing is uploaded and only the
		// text is posted.
		if (params.images != null) {
			pictures.addAll(params.images);
		} else if (params.srcImage != null) {
			pictures.add(params.srcImage);
		}
		List<String> picIds = new ArrayList<String>();
		for (int i = 0; i < pictures.size(); i++) {
			picIds.add(WeiboApi.uploadPicture(context, token, pictures.get(i)));
			// Reports the rounded-up share done. For 3 pictures: (100+2)/3=34, (200+2)/3=67,
			// (300+2)/3=100. A failed upload throws out of the loop, so later pictures are not
			// sent and the text is not posted.
			callbackProgress(2001, ((i + 1) * 100 + pictures.size() - 1) / pictures.size());
		}
		WeiboApi.update(context, token, params.text, picIds);
	}

	private static ErrorResult toResult(Context context, WeiboException e) {
		SNSLog.info("weibo error " + e.getCode() + ": " + e.getMessage());
		// Codes not listed fall back to the generic -1006 result; the two listed -1006 cases carry
		// their own message instead of the text from fromCode.
		switch (e.getCode()) {
		case 21332:
			return ErrorResult.fromCode(context, -1002);
		case 20019:
			return new ErrorResult(-1006, context.getString(R.string.sns_repeat_same_msg_tips));
		case 20005:
			return new ErrorResult(-1006, context.getString(R.string.share_error_loadPic));
		default:
			return ErrorResult.fromCode(context, -1006);
		}
	}
}
