package com.renvozo.library.net;

import android.content.Context;

/**
 * What DownloadService reports on the main thread, to a new instance of the class it is given.
 */
public interface DownloadListener {

	void onDownloadStart(Context context, DownloadInfo info);

	void onDownloadFailed(Context context, DownloadInfo info);

	/**
	 * Returns whether the finished file was handled.
	 */
	boolean onDownloadFinish(Context context, DownloadInfo info);
}
