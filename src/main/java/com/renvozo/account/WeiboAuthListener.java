/*
 * Runs a Sina Weibo sign-in for an activity and reports each stage through the inherited handler
 * as progress, failure or done messages. The SDK result arrives through onSuccess, onError and
 * onCancel. onSuccess checks the platform's authorization, posts a progress message and, on a
 * worker thread, asks SinaWeiboManager to authorize. Either outcome goes to finishAuth, which on a
 * further thread builds a BaseUser from stored Weibo data and branches on the constructor's
 * AuthType.
 */
package com.renvozo.account;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.renvozo.app.JgqtApplication;
import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;
import com.renvozo.libmtsns.SinaWeibo.model.SinaUserInfo;
import com.renvozo.libmtsns.SinaWeibo.user.SinaUserInfoFetcher;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.core.PlatformHandler;
import com.mt.util.share.managers.BaseUser;
import com.mt.util.share.managers.InviteCallback;
import com.mt.util.share.managers.LoginCallback;
import com.mt.util.share.managers.SinaWeiboManager;
import com.nine.pic.R;

public class WeiboAuthListener extends BaseAuthListener implements LoginCallback{

	/**
	 * Created lazily on the first authorizing worker thread, then reused by later onSuccess calls
	 * on this listener.
	 */
	SinaWeiboManager authManager;
    Listener authCallback;
    /**
     * Application context, which outlives the activity, used when saving the fetched user name.
     */
    private Context appContext;
	
	public WeiboAuthListener(Activity activity, AuthType authType) {
        super(activity, authType);
        appContext=activity.getApplicationContext();
    }
	
    /**
     * this(...) already sets appContext; this constructor adds the callback that finishAuth and
     * onCancel notify.
     */
    public WeiboAuthListener(Activity activity, AuthType authType, Listener authListener) {
        this(activity, authType);
        this.authCallback = authListener;
        appContext=activity.getApplicationContext();
    }


    
    /**
     * A null or empty msg means success; any other text is copied into user.error. The user is
     * built before the branch, so the stored user name is saved for every auth type. An AuthType
     * for which justLogin, login, justAuth, connect and bind are all false reaches only the final
     * onDone call.
     */
    final void finishAuth(final String msg) {
    	//开线程获取用户信息，不阻塞主线程
        new Thread() {
            public void run() {
                BaseUser user = buildWeiboUser();
                if (!TextUtils.isEmpty(msg)) {
                	user.error = msg;
                }
                // justLogin only sends MSG_JUST_LOGIN_DONE. login and justAuth send
                // MSG_HIDE_PROGRESS, notify the callback and return, so only connect and bind use
                // the built user.
                if (authType.justLogin()) {
                	Message m=handler.obtainMessage(MSG_JUST_LOGIN_DONE);
                	handler.sendMessage(m);
                } else {
                	if (authType.login()) {
                	    handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                		if (authCallback != null) {
                			authCallback.onDone();
                			return;
                		}
                        return;
                    }
                    if (authType.justAuth()) {
                        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        if (authCallback != null) {
                            authCallback.onDone();
                            return;
                        }
                        return;
                    }
                    // For connect and bind, onDone is called only after the result handler
                    // returns.
                    if (authType.connect()) {
                        handleAuthResult(user,SinaWeiboManager.platformType,"weibo");
                        
                    } else if (authType.bind()) {
                        handleBindResult(user,SinaWeiboManager.platformType,"weibo");
                    }
                    
                    if (authCallback != null) {
                        authCallback.onDone();
                    }
                }
            }
        }.start();
    }

    /**
     * Fields stay unset when their source is missing: with no access token, token and expires_in
     * stay unset; with no profile, name, avatar, gender, province and city stay unset and the name
     * is not saved. uid is read in either case.
     */
    final BaseUser buildWeiboUser() {
        BaseUser user = new BaseUser();
        SinaUserInfo weiboUser = SinaUserInfoFetcher.getUserInfo(JgqtApplication.getApplication());
        com.sina.weibo.sdk.a.b token = SinaUserInfoFetcher.getAccessToken(JgqtApplication.getApplication());
        if (token != null) {
            user.token = token.b();
            // Appending an empty string stores the value of token.d() as text.
            user.expires_in = token.d() + "";
        }
        user.uid = SinaUserInfoFetcher.getUid(JgqtApplication.getApplication());
        if (weiboUser != null) {
            user.name = weiboUser.name;
            user.avatar = weiboUser.avatar;
            user.gender = weiboUser.gender;
            user.province = weiboUser.province;
            user.city = weiboUser.city;
            SinaUserInfoFetcher.saveUserName(appContext, user.name);
        }
        return user;
    }
	
	@Override
	public void onSuccess() {
		// With no activity nothing is posted, so the UI gets neither progress nor failure.
		if (this.activity != null) {
			final Message message = new Message();
			final PlatformHandler platformHandler = PlatformManager.getPlatform(activity,
					PlatformSinaWeibo.class);
			// The progress message and the fetch start only when the platform reports
			// authorization; otherwise MSG_FAILED asks the user to retry.
			if (platformHandler.isAuthorized()) {
				message.what = MSG_SHOW_PROGRESS;
				if (authType.connect()) {
					message.obj = activity.getString(R.string.transfer_account_ing);
				} else if (authType.bind()) {
					message.obj = activity.getString(R.string.bind_account_ing);
				} else if (authType.login() || authType.loginAndAlbum() || authType.justLogin() || authType.justAuth()) {
					message.obj = activity.getString(R.string.logining);
				}
				handler.sendMessage(message);
				new Thread() {
					public void run() {
						if (authManager==null) {
							authManager=new SinaWeiboManager(activity);
						}
						// Both outcomes end in finishAuth, which starts its own thread; an error
						// string becomes user.error.
						authManager.authorize(platformHandler, new InviteCallback() {
							@Override
							public void onSuccess() {
								finishAuth(null);
							}
							@Override
							public void onError(String error) {
								finishAuth(error);
							}
						});
					}
				}.start();
			} else {
				message.what = MSG_FAILED;
				message.obj = activity.getString(R.string.author_failed_retry);
				handler.sendMessage(message);
			}
		}
	}
	
	@Override
	public void onError(String msg) {
		Message m=new Message();
		m.what=MSG_FAILED;
		m.obj=msg;
		handler.sendMessage(m);
	}
	
	@Override
	public void onCancel() {
		// Only an ExtendedListener hears about a cancel; a plain Listener or a null callback gets
		// nothing, and no handler message is sent.
		if (authCallback instanceof ExtendedListener) {
			((ExtendedListener) authCallback).onFailure();
		}
	}

}
