/*
 * Broadcast receiver tied to one PlatformWeixin; it turns Weixin result broadcasts into callbacks
 * on that platform, always reported against platform.currentAction. A broadcast is dropped unless
 * the platform context is valid and the package extra matches this app. An intent that carries
 * authCode is treated as an authorization result and never reaches the errCode switch. Any other
 * intent is mapped by errCode to a cancel, a deny error, a success with a timeline flag, or a
 * generic -1006 error.
 */
package com.renvozo.libmtsns.Weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.libmtsns.Weixin.auth.WeixinAuthSender;
import com.renvozo.libmtsns.framwork.result.ErrorResult;
import com.renvozo.libmtsns.framwork.util.PackageUtil;
import com.renvozo.libmtsns.framwork.util.SNSLog;

class WeixinResponseReceiver extends BroadcastReceiver {

    final PlatformWeixin platform;

    WeixinResponseReceiver(PlatformWeixin platform) {
        super();
        this.platform = platform;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (platform.isContextValid()) {

            String dstPackage = intent.getStringExtra("package");
            String curPackage = PackageUtil.getPackageName(context);
            SNSLog.debug("weixin receiver:" + dstPackage + " curPack:" + curPackage);
            // An empty package extra, or one naming another app, ends processing here, so results
            // meant for a different app trigger no callbacks.
            if (TextUtils.isEmpty(dstPackage) || !dstPackage.equals(curPackage)) {
                return;
            }
            // A missing errCode reads as -1, which matches none of the cases and so is reported
            // through the default branch as error -1006.
            int errorCode = intent.getIntExtra("errCode", -1);
            String authCode = intent.getStringExtra("authCode");
            // The key is read as spelled, "transation"; its value is used only to decide the
            // timeline flag on success.
            String transaction = intent.getStringExtra("transation");
            SNSLog.info("Chat Receiver running" + " errCode:" + errorCode + " transation:" + transaction);
            if (authCode != null) {
                SNSLog.info("from command_sendauth: " + authCode + " errorCode:" + errorCode + " currentAction " +
                        "" + platform.currentAction);
                // 授权结果
                if (errorCode == 0) {
                    WeixinAuthSender.send(platform.getContext(), authCode);
                    // When the code arrives, action 3005 goes on to request a token and action
                    // 3008 resumes the paused flow; any other action gets only the send above.
                    if(platform.currentAction == 3005) {
                        platform.requestToken(authCode);
                    } else if(platform.currentAction == 3008) {
                        platform.continueAfterAuthorize();
                    }
                }
                // This also returns when errCode is nonzero, so a failed or cancelled
                // authorization produces no callback at all.
                return;
            }
            switch (errorCode) {
                case -2:
                    platform.callbackCancel(platform.currentAction);
                    break;
                case -4:
                    platform.callback(platform.currentAction, new ErrorResult(
                            -1008, context.getString(WeixinStrings.weixin_errcode_deny)));
                    break;
                case 0:
                    boolean isTimeLine  = PlatformWeixin.Scene.isTimeLineScene(transaction);
                    SNSLog.debug("isTimeLine:" + isTimeLine);
                    platform.callback(platform.currentAction, ErrorResult
                            .fromCode(context, 0),isTimeLine);
                    break;
                default:
                    platform.callback(platform.currentAction, ErrorResult
                            .fromCode(context, -1006));
                    break;
            }
        }
    }
}
