/*
 * Turns the result of an external platform login or bind into account-server calls and UI
 * feedback. handleAuthResult and handleBindResult do the AccountManager work on the calling
 * thread, then post one message to a Handler. The handler shows or hides a progress dialog, shows
 * toasts, and sends the JUST_LOGIN, QQ_LOGIN and BIND_SINA broadcasts that screens register for.
 * AuthType records which flow the listener was built for; the handler itself does not read it.
 */
package com.renvozo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastHelper;
import com.renvozo.progressdialog.MtProgressDialog;
import com.mt.mtxx.storage.GlobalConfig;
import com.mt.util.download.StringUtils;
import com.mt.util.share.managers.BaseUser;
import com.nine.pic.R;

import java.util.Locale;

public class BaseAuthListener {
    /**
     * Sent for MSG_JUST_LOGIN_DONE; SettingActivity's LOGIN_COMPLETE_ACTION holds this same value,
     * so its receiver fires on it.
     */
    public static String JUST_LOGIN_ACTION = "complete_just_login";
    /**
     * Handler message codes: 256 to 262 cover results and progress, 16 and 18 connect and bind,
     * and 4115 and 4116 the just-login and QQ-login broadcasts. The switch dispatches on these
     * values, so each must stay distinct.
     */
    protected final int MSG_LOGIN_SUCCESS = 256;
    protected final int MSG_LOGGED_IN = 257;
    protected final int MSG_FAILED = 258;
    protected final int MSG_SHOW_PROGRESS = 259;
    protected final int MSG_HIDE_PROGRESS = 260;
    protected final int MSG_UPDATE_PROGRESS = 261;
    protected final int MSG_PROGRESS_TEXT = 262;
    protected final int MSG_CONNECT = 16;
    protected final int MSG_BIND_SUCCESS = 18;

    protected final int MSG_JUST_LOGIN_DONE = 4115;
    protected final int MSG_QQ_LOGIN_DONE = 4116;

    protected String logTag = "account";
    /**
     * QQ_LOGIN_ACTION is sent with a boolean "is_qq_vip" extra.
     */
    public static String QQ_LOGIN_ACTION = "complete_qq_login";
    public static String BIND_SINA_ACTION = "complete_bind_sinaweibo";
    public static String SINA_NAME_EXTRA = "extra_sina_name";

    /**
     * Built on the first MSG_SHOW_PROGRESS and reused after that.
     */
    protected MtProgressDialog progressDialog;
    protected Activity activity;
    protected AuthType authType;

    /**
     * Each predicate below is true for exactly one constant.
     */
    public enum AuthType {
        BIND, CONNECT, LOGIN, JUST_LOGIN, LOGIN_AND_ALBUM, ALBUM, AVATAR, QQ_MATERIAL_LOGIN, JUST_AUTH;

        public boolean bind() {
            return this == BIND;
        }

        public boolean connect() {
            return this == CONNECT;
        }

        public boolean login() {
            return this == LOGIN;
        }

        public boolean qqMaterialLogin() {
            return this == QQ_MATERIAL_LOGIN;
        }

        public boolean justLogin() {
            return this == JUST_LOGIN;
        }

        public boolean justAuth() {
            return this == JUST_AUTH;
        }

        public boolean loginAndAlbum() {
            return this == LOGIN_AND_ALBUM;
        }

        public boolean getAlbum() {
            return this == ALBUM;
        }

        public boolean isSetAvatar() {
            return this == AVATAR;
        }
    }

    public BaseAuthListener(Activity activity, AuthType authType) {
        this.activity = activity;
        this.authType = authType;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the listener. The handle methods post to it from whatever thread calls them.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The broadcast goes out first. Hiding progress is queued as a separate message,
                // so it runs after this case returns.
                case MSG_JUST_LOGIN_DONE: {
                    Intent intent = new Intent();
                    intent.setAction(JUST_LOGIN_ACTION);
                    activity.sendBroadcast(intent);

                    sendEmptyMessage(MSG_HIDE_PROGRESS);
                    ToastHelper.showText(BaseApplication.getApplication().getString(R.string.share_loginSuccess));
                    break;
                }
                case MSG_QQ_LOGIN_DONE: {
                    // msg.obj must be a Boolean; the cast unboxes it.
                    boolean isQQVip = (Boolean) msg.obj;
                    Intent intent = new Intent();
                    intent.setAction(QQ_LOGIN_ACTION);
                    intent.putExtra("is_qq_vip", isQQVip);
                    activity.sendBroadcast(intent);

                    sendEmptyMessage(MSG_HIDE_PROGRESS);
                    // A non-VIP login is still broadcast, with is_qq_vip false, but gets no toast.
                    if (isQQVip)
                        ToastHelper.showText(activity.getString(R.string.share_loginSuccess));
                    break;
                }
                case MSG_LOGGED_IN:
                    sendEmptyMessage(MSG_HIDE_PROGRESS);
                    ToastHelper.showText(activity.getString(R.string.share_loginSuccess));
                    break;
                case MSG_FAILED:
                    sendEmptyMessage(MSG_HIDE_PROGRESS);
                    // Shows whatever obj holds, such as a platform error or a server response
                    // string.
                    ToastHelper.showText("" + msg.obj);
                    break;
                case MSG_LOGIN_SUCCESS:
                    // A newly created account only hides the progress dialog; it gets no toast or
                    // broadcast.
                    sendEmptyMessage(MSG_HIDE_PROGRESS);

                    break;
                case MSG_SHOW_PROGRESS:
                    // The text defaults to transfer_ing unless obj is set. The dialog is shown
                    // only when the activity is not finishing and the dialog is not already
                    // showing, and any exception is logged.
                    try {
                        if (progressDialog == null) {
                            progressDialog = new MtProgressDialog(activity);
                            progressDialog.setTitleText(activity.getString(R.string.wait));
                        }

                        String msgStr = activity.getString(R.string.transfer_ing);
                        if (msg.obj != null) {
                            msgStr = "" + msg.obj;
                        }
                        progressDialog.setMessage(msgStr);
                        if (activity != null && !activity.isFinishing() && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    } catch (Exception e) {
                        Debug.logException(e);
                    }
                    break;
                case MSG_HIDE_PROGRESS:
                    try {
                        // Dismisses only a showing dialog of a live activity; an
                        // IllegalArgumentException from dismissing is printed.
                        if (activity != null && !activity.isFinishing() && progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
                // No action is taken for this code.
                case MSG_CONNECT:

                    break;
                case MSG_BIND_SUCCESS:

                    // Both "weibo" and "qq" binds arrive here, so BIND_SINA_ACTION is broadcast
                    // for either platform.
                    sendEmptyMessage(MSG_HIDE_PROGRESS);
                    ToastHelper.showText(activity.getString(R.string.bind_success));
                    Intent bindIntent = new Intent();
                    bindIntent.setAction(BIND_SINA_ACTION);
                    activity.sendBroadcast(bindIntent);
                    break;
                case MSG_UPDATE_PROGRESS:
                    // Both text updates need MSG_SHOW_PROGRESS to have created the dialog first.
                    progressDialog.setMessage("" + msg.obj);
                    break;
                case MSG_PROGRESS_TEXT:
                    progressDialog.setMessage("" + msg.obj);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Blocks the calling thread on connectPlatform and downloadAvatar, then reports through the
     * handler. A platform error short-circuits to MSG_FAILED. User info is saved only on a
     * "success" response. A new account gets MSG_LOGIN_SUCCESS, which just hides progress, and an
     * existing one gets the login toast.
     */
    protected void handleAuthResult(BaseUser baseUser, String authName, String platform) {
        Debug.logDebug(logTag, "user=" + baseUser);

        Message msg = new Message();
        if (baseUser != null) {
            if (!StringUtils.isEmpty(baseUser.error)) {
                msg.what = MSG_FAILED;
                msg.obj = baseUser.error;
            } else {
                MTUser mtUser = new MTUser();
                mtUser.getInfoFromBaseUser(baseUser);

                Debug.logDebug(logTag, "before connect mtUser=" + mtUser);

                // The locale string comes from the activity's configuration, falling back to
                // Locale.CHINA's "zh_CN" when the activity is null.
                String connectResponse = AccountManager.getInstance(activity).connectPlatform(mtUser, baseUser.uid, platform, activity != null ? activity.getResources().getConfiguration().locale.toString() : Locale.CHINA.toString());

                // The avatar is written to the GlobalConfig cache directory plus "/avatar.png".
                String avatarFileName = "avatar.png";
                String avatarFile = AccountManager.getInstance(activity).downloadAvatar(mtUser, GlobalConfig.getCacheDirectory() + "/", avatarFileName);
                // A failed or empty download keeps the previous avatarLocalPath.
                if (!StringUtils.isEmpty(avatarFile)) {
                    mtUser.avatarLocalPath = avatarFile;
                }

                msg = new Message();
                // The constant is compared first, so a null response falls to MSG_FAILED with a
                // null obj.
                if ("success".equals(connectResponse)) {
                    mtUser.saveAllInfo2SP(activity);
                    if (mtUser.isNewCreated) {
                        msg.what = MSG_LOGIN_SUCCESS;
                    } else {
                        msg.what = MSG_LOGGED_IN;
                    }
                } else {
                    msg.what = MSG_FAILED;
                    msg.obj = connectResponse;
                }
            }
        } else {
            msg.what = MSG_FAILED;
            // A null user means authorisation failed; the retry text becomes the toast.
            msg.obj = activity.getString(R.string.author_failed_retry);
        }
        handler.sendMessage(msg);
    }

    /**
     * Binds the platform account to the saved user id. It builds ExternalAuthInfo from the token,
     * uid and name and calls bindExternalPlatform on the calling thread. On "success" it stores
     * the uid and name locally for "weibo" or "qq", and for QQ the VIP flag as well. Any other
     * platform string still reports MSG_BIND_SUCCESS, with nothing saved.
     */
    protected void handleBindResult(BaseUser baseUser, String authName, String platform) {
        Debug.logDebug(logTag, "user=" + baseUser);

        Message msg = new Message();
        if (baseUser != null) {
            Debug.logDebug(logTag, "before bind baseUser=" + baseUser);
            if (!StringUtils.isEmpty(baseUser.error)) {
                msg.what = MSG_FAILED;
                msg.obj = baseUser.error;
            } else {
                ExternalAuthInfo externalAuthInfo = new ExternalAuthInfo();
                // The bind targets the account whose id was saved by an earlier login.
                externalAuthInfo.account = AccountManager.getSavedUserId(activity);
                externalAuthInfo.platform = platform;
                externalAuthInfo.externalToken = baseUser.token;
                externalAuthInfo.externalUid = baseUser.uid;
                externalAuthInfo.externalUserName = baseUser.name;
                String bindResponse = AccountManager.getInstance(activity).bindExternalPlatform(externalAuthInfo,
                        activity != null ? activity.getResources().getConfiguration().locale.toString() : Locale.CHINA
                                .toString());

                msg = new Message();
                if ("success".equals(bindResponse)) {
                    MTUser user = new MTUser();
                    // The platform names are matched exactly, with case significant.
                    if ("weibo".equals(platform)) {
                        user.weiboId = externalAuthInfo.externalUid;
                        user.weiboName = externalAuthInfo.externalUserName;
                        user.saveWeiboUser(activity);
                    } else if ("qq".equals(platform)) {
                        user.qqId = externalAuthInfo.externalUid;
                        user.qqName = externalAuthInfo.externalUserName;
                        user.isQQVip = baseUser.isQQVip;
                        user.saveQQUser(activity);
                    }

                    msg.what = MSG_BIND_SUCCESS;
                } else {
                    msg.what = MSG_FAILED;
                    msg.obj = bindResponse;
                }
            }
        } else {
            msg.what = MSG_FAILED;
            // A null user is reported as a failed bind with the retry text.
            msg.obj = activity.getString(R.string.bind_failed_retry);
        }
        // Exactly one result message is posted for each call.
        handler.sendMessage(msg);
    }
}
