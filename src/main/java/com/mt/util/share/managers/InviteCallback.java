/*
 * Success or error-message callback for invite requests from SinaWeiboManager.authorize.
 */
package com.mt.util.share.managers;

public interface InviteCallback {
	public void onSuccess();
	public void onError(String error);
}
