/*
 * Handles the positive button of the non-Wi-Fi prompt: it starts the download with the URL and
 * save path held by the owning WifiPromptTask, registers DownloadCallback as the listener class,
 * and dismisses the dialog.
 */
package com.mt.util.download;

import android.content.DialogInterface;

import com.renvozo.library.net.DownloadService;

class ContinueClickListener implements DialogInterface.OnClickListener {
	final WifiPromptTask owner;

	ContinueClickListener(WifiPromptTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DownloadService.startDownload(owner.context, owner.url, owner.savePath, false,
				null, DownloadCallback.class);
		dialog.dismiss();
	}

}
