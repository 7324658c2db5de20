/*
 * Keeps the activity it was given and a package-visible listener for platform actions. The
 * listener only writes logs and changes no state.
 */
package com.renvozo.share;

import android.app.Activity;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.libmtsns.framwork.core.PlatformActionListener;
import com.renvozo.libmtsns.framwork.core.PlatformHandler;
import com.renvozo.libmtsns.framwork.result.ErrorResult;

public class ShareHelper {
	private Activity activity;
	
	public ShareHelper(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Listener that only logs callbacks under tag "qwe". onProgress updates are ignored.
	 */
	PlatformActionListener listener = new PlatformActionListener() {

		@Override
		public void onCancel(PlatformHandler platform, int action) {
			// The platform is named by the simple name of its runtime class, so platform must be
			// non-null here as well.
			Debug.log("qwe", "platform:" + platform.getClass().getSimpleName() + " action:"+ action + " user cancel");
		}

		@Override
		public void onStatus(PlatformHandler platform, int action, ErrorResult result, Object... others) {
			// result is dereferenced, so onStatus needs a non-null ErrorResult.
			Debug.log("qwe", "platform:" + platform.getClass().getSimpleName() + " action:"+ action + " resultCode:" + result.getCode() + " resultMsg:"+ result.getMsg());
		}

		@Override
		public void onProgress(PlatformHandler platform, int action, int busiCode) {
		}
	};
}
