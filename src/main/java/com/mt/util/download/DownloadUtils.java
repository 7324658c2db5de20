/*
 * Entry points for starting downloads and for the dialogs around them. startDownloadChecked
 * rejects a null context or an empty save path and skips a URL that is already downloading. When
 * checking is on and the network type is not "wifi", it posts a WifiPromptTask to the main looper
 * instead of starting; that task asks through showDialog, and its listeners start the download
 * later. Other helpers choose a download directory, build dialogs, and open a finished file in
 * another app.
 */
package com.mt.util.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.renvozo.app.JgqtApplication;
import com.renvozo.dialog.DialogBuilder;
import com.renvozo.dialog.SafeDialog;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.net.DownloadService;
import com.renvozo.library.net.util.FileNameUtils;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.network.NetworkUtils;
import com.nine.pic.R;

import java.io.File;

public class DownloadUtils {

	public static int startDownload(final Context context,
			final String downloadUrl, final String savePath) {

		return startDownloadChecked(context, downloadUrl, savePath, true);
	}

	public static int startDownloadChecked(final Context context,
			final String downloadUrl, final String savePath, boolean isCheck) {
		// Stays -1 whenever no task is started here, including while the user is only being
		// prompted; a task started later from the prompt's Continue button has no id returned to
		// this caller.
		int nTaskId = -1;
		if (null == context) {
			Debug.logMessage("startDownload context is null");
		} else if (TextUtils.isEmpty(savePath)) {
			Toast.makeText(JgqtApplication.getApplication(), R.string.savepath_inable,
					Toast.LENGTH_SHORT).show();
		} else if ((!DownloadService.isDownloading(context, downloadUrl))) {
			if (isCheck) {

				if (!"wifi".equals(NetworkUtils.getNetworkType(context))) {
					final WifiPromptTask promptRunnable = new WifiPromptTask(
							context, downloadUrl, savePath);
					// Posting to the main looper lets callers on any thread trigger the prompt,
					// because dialogs must be shown on the UI thread.
					Handler handler = new Handler(context.getMainLooper());
					handler.post(promptRunnable);
				} else {
					nTaskId = DownloadService.startDownload(context, downloadUrl,
							savePath, false, null, DownloadCallback.class);
				}
			} else {
				nTaskId = DownloadService.startDownload(context, downloadUrl, savePath,
						false, null, DownloadCallback.class);
			}
		} else {
			Toast.makeText(context, R.string.downloading_progress,
					Toast.LENGTH_SHORT).show();
		}
		return nTaskId;
	}

	/**
	 * The negative button is added only when its label is non-empty, and the same test picks
	 * create(1) or create(2). The dialog is already showing when it is returned.
	 */
	public static SafeDialog showDialog(final Context context,
			final String title, final String message,
			final String strPositive, final DialogInterface.OnClickListener positiveClick,
			final String strNegative, final DialogInterface.OnClickListener negativeClick) {
		SafeDialog dialog = null;
		final DialogBuilder builder = new DialogBuilder(context);
		builder.setMessage(message).setPositiveButton(strPositive,
				positiveClick);
		if (!TextUtils.isEmpty(strNegative)) {
			builder.setNegativeButton(strNegative, negativeClick);
		}
		builder.setTitle(title);
		if (TextUtils.isEmpty(strNegative)) {
			dialog = builder.create(1);
		} else {
			dialog = builder.create(2);
		}
		dialog.show();
		return dialog;
	}

	/**
	 * 获取下载路径
	 */
	public static String getDownloadPath() {
		// Uses the public Downloads directory, but switches to the app's cache directory when
		// external storage is not mounted.
		File downDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		String path = downDir.getPath();
		if (!isSdCardMounted()) {
			path = BaseApplication.getApplication().getCacheDir() + "";
			Debug.logInfo("AppTools.getDownloadPath——no sdcard, download to ram");
		}
		return path;
	}

	/**
	 * 打开文件
	 */
	public static void openFile(Context context, String filename) {
		// A missing or unknown extension leaves the MIME type empty or null, and the intent then
		// rests on the file URI alone. FLAG_ACTIVITY_NEW_TASK is required when the context is not
		// an Activity. Any failure, such as no app to handle the file, is only logged.
		try {
			String type = "";
			String extension = FileNameUtils.getExtension(filename);

			if (!TextUtils.isEmpty(extension)) {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				type = mime.getMimeTypeFromExtension(extension);
			}
			File file = new File(filename);
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.fromFile(file), type);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {
			Debug.logException(e);
		}
	}

	public static void showDialogWithType(Context context, String title,
			String message, String strPositive,
			DialogInterface.OnClickListener positiveClickListener, String strNegative,
			DialogInterface.OnClickListener negativeClickListener, boolean type) {
		DialogBuilder dialogBuilder = new DialogBuilder(context);
		dialogBuilder.setTitle(title).setMessage(message);
		if (!TextUtils.isEmpty(strNegative)) {
			dialogBuilder.setNegativeButton(strNegative, negativeClickListener);
		}
		if (!TextUtils.isEmpty(strPositive)) {
			dialogBuilder
					.setPositiveButton(strPositive, positiveClickListener);
		}
		// Unlike showDialog, both buttons are optional here; true picks create(1) and false picks
		// create(2), and showSimpleDialog always passes false.
		if (type) {
			dialogBuilder.create(1).show();
		} else {
			dialogBuilder.create(2).show();
		}
	}

	public static void showSimpleDialog(Context context, String title,
			String message, String strPositive,
			DialogInterface.OnClickListener positiveClickListener, String strNegative,
			DialogInterface.OnClickListener negativeClickListener) {
		showDialogWithType(context, title, message, strPositive,
				positiveClickListener, strNegative, negativeClickListener, false);
	}

	/**
	 * Compares the state string with MEDIA_MOUNTED, so a read-only mount counts as not mounted.
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
