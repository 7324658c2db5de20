/*
 * Runnable that DownloadUtils posts to the main looper when a download is requested off Wi-Fi.
 * When run, it shows a two-button warning dialog through DownloadUtils.showDialog. Its three
 * fields carry the request to ContinueClickListener, which starts the download with them, while
 * CancelClickListener only closes the dialog.
 */
package com.mt.util.download;

import android.content.Context;
import android.content.DialogInterface;

import com.nine.pic.R;

final class WifiPromptTask implements Runnable {

	final Context context;
	final String url;
	final String savePath;

	WifiPromptTask(Context context, String url, String savePath) {
		this.context = context;
		this.url = url;
		this.savePath = savePath;
	}

	@Override
	public void run() {
		final String title = context.getString(R.string.network_alert);
		final String message = context.getString(R.string.non_wifi_alert);
		final String strPositive = context
				.getString(R.string.continue_download);
		final String strNegative = context.getString(R.string.cancel);
		final DialogInterface.OnClickListener positiveClick = new ContinueClickListener(this);
		final DialogInterface.OnClickListener negativeClick = new CancelClickListener(this);
		DownloadUtils.showDialog(context, title, message, strPositive,
				positiveClick, strNegative, negativeClick);
	}
}
