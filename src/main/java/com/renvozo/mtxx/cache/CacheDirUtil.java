package com.renvozo.mtxx.cache;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

/**
 * The app's cache directory: the external one when storage is mounted, else the internal one.
 */
public class CacheDirUtil {

	public static boolean isCacheDirAvailable() {
		return getCacheDir(BaseApplication.getApplication()) != null;
	}

	/**
	 * Returns null when there is no context or neither directory can be had.
	 */
	public static String getCacheDir(Context context) {
		if (context == null) {
			return null;
		}
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir == null ? null : dir.getPath();
	}

	/**
	 * Creates the sub directory of the cache directory, e.g. "databases", if it is missing.
	 */
	public static boolean ensureDir(Context context, String sub) {
		String cacheDir = getCacheDir(context);
		if (cacheDir == null) {
			return false;
		}
		File dir = new File(cacheDir, sub);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * The cache directory joined with sub, e.g. "/…/cache/databases/" for "databases/".
	 */
	public static String getDirPath(Context context, String sub) {
		return getCacheDir(context) + File.separator + sub;
	}
}
