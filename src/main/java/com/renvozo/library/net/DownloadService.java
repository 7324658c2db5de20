package com.renvozo.library.net;

import android.content.Context;
import android.os.Handler;

import com.mt.util.net.net.ExecutorManager;
import com.mt.util.net.net.HttpManager;
import com.mt.util.net.net.NetResponse;
import com.renvozo.library.util.network.NetworkUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads a file over HTTP through the app's HttpManager, off the main thread, one task per URL
 * at a time.
 */
public class DownloadService {

	private static final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());
	private static final AtomicInteger lastTaskId = new AtomicInteger();

	/**
	 * Downloads url to the file savePath. A new listenerClass instance hears onDownloadStart at
	 * once, then onDownloadFinish or onDownloadFailed, all on the main thread. With checkWifi the
	 * download starts only on Wi-Fi. name is what the listener shows; null takes the file's name.
	 * Returns the task id, or -1 when nothing starts.
	 */
	public static int startDownload(final Context context, final String url, String savePath,
			boolean checkWifi, String name, Class<? extends DownloadListener> listenerClass) {
		if (checkWifi && !"wifi".equals(NetworkUtils.getNetworkType(context))) {
			return -1;
		}
		final DownloadListener listener;
		try {
			listener = listenerClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(listenerClass + " cannot be created", e);
		}
		if (!downloading.add(url)) {
			return -1;
		}
		final File file = new File(savePath);
		final DownloadInfo info = new DownloadInfo(name != null ? name : file.getName(), savePath);
		final Handler mainHandler = new Handler(context.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownloadStart(context, info);
			}
		});
		ExecutorManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final NetResponse response = HttpManager.getInstance().download(url,
						file.getParent() + File.separator, file.getName(), null, null, null, null);
				downloading.remove(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (response.success) {
							listener.onDownloadFinish(context, info);
						} else {
							listener.onDownloadFailed(context, info);
						}
					}
				});
			}
		});
		return lastTaskId.incrementAndGet();
	}

	public static boolean isDownloading(Context context, String url) {
		return downloading.contains(url);
	}
}
