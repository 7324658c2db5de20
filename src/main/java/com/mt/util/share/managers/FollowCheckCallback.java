/*
 * Receives the followed flag SinaWeiboManager reports for follow checks.
 */
package com.mt.util.share.managers;

public interface FollowCheckCallback {
	public void onResult(boolean followed);
}
