/*
 * Receives the followed flag SinaWeiboManager reports for follow actions.
 */
package com.mt.util.share.managers;

public interface FollowCallback {
    public void onResult(boolean followed);
}
