/*
 * Download listener that shows a toast naming the file when a download starts, does nothing on
 * failure, and opens the saved file through DownloadUtils.openFile when the download finishes.
 */
package com.mt.util.download;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.library.net.DownloadInfo;
import com.renvozo.library.net.DownloadListener;
import com.nine.pic.R;

/**
 * 下载的回调
 */
public class DownloadCallback implements DownloadListener {

	@Override
	public void onDownloadStart(Context context, DownloadInfo info) {
		if (null != info) {
			Toast.makeText(context,
					context.getString(R.string.start_download_with_name, info.getName()),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDownloadFailed(Context context, DownloadInfo info) {
	}

	@Override
	public boolean onDownloadFinish(Context context, DownloadInfo info) {
		String path = null == info ? null : info.getPath();

		boolean bHandled = false;
		if (!TextUtils.isEmpty(path)) {
			DownloadUtils.openFile(context, path);
			bHandled = true;
		}
		return bHandled;
	}

}
