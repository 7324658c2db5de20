/*
 * Login outcome callback: success, error with a message, or cancellation.
 */
package com.mt.util.share.managers;

public interface LoginCallback {
	public void	onSuccess();
	public void onError(String error);
	public void onCancel();
}
