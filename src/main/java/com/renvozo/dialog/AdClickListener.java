/*
 * Callback that AdDialog invokes when the ad image is tapped.
 */
package com.renvozo.dialog;

public interface AdClickListener {

    public void onAdClick();
}
