/*
 * Share outcome callback; SinaWeiboManager calls onAuthFail after logging the platform out.
 */
package com.mt.util.share.managers;

public interface ShareCallback {
	public void onSuccess();
	public void onError(String error);
	public void onCancel();
	public void onAuthFail();
}
