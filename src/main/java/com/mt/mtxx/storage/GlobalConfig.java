/*
 * Holds process-wide static settings shared across the app: image and preview dimensions, quality,
 * zoom, a cached bitmap, the bitmap config, and temporary file paths built from the template
 * directory. The path fields are computed once when the class loads and are rebuilt by
 * updatePaths. getCacheDirectory resolves a cache folder from the application context.
 */
package com.mt.mtxx.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtxx.config.PicSizeConstants;
import com.renvozo.mtxx.config.SavePathUtils;

import java.io.File;

@SuppressLint("SdCardPath")
public class GlobalConfig {
	/**
	 * Any class may write these fields and others read them; fields without an initializer start
	 * at 0.
	 */
	public static int imageWidth;
    public static int imageHeight;
	public static int previewWidth;
	public static int previewHeight;
	public static int quality;
	public static float zoomScale;
	public static Bitmap cachedBitmap = null;
	public static int currentMode = 0;
	public static int defaultWidth = PicSizeConstants.SMALL_WIDTH;
	public static int defaultHeight = PicSizeConstants.SMALL_HEIGHT;
	public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	/**
	 * Evaluated once when the class first loads, so if the template directory changes, these
	 * strings stay stale until updatePaths runs.
	 */
	public static String sharePath = SavePathUtils.getTemplateDir() + "/share.jpg";
	public static String goMeihuaPath = SavePathUtils.getTemplateDir() + "/goMeihuaTemp.jpg";
	public static String goMeirongPath = SavePathUtils.getTemplateDir() + "/goMeirongTemp.jpg";
	/**
	 * Holds the same string as sharePath; updatePaths rebuilds both together.
	 */
	public static String shareImagePath = SavePathUtils.getTemplateDir() + "/share.jpg";
	
	public static int targetWidth = 1000;
	public static int targetHeight = 1200;
	
	public static boolean ready = false;
	public static String savePathKey = "savePath";
	private static String cacheDir = null;
	
	public static int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * Prefers the app's external cache directory, and falls back to a fixed path when there is no
	 * application context or getExternalCacheDir returns null, for example when storage is
	 * unavailable.
	 */
	public static String getCacheDirectory() {
		Context appContext = BaseApplication.getApplication();
		if(appContext!=null){
			File cacheDirectory = appContext.getExternalCacheDir();
			if (cacheDirectory != null) {
				return cacheDirectory.getPath();
			}
		}
		// Fall back to the default cache path on external storage
		final String extFilesDirStr = "/sdcard/Android/data/com.mt.mtxx.mtxx/cache";
		return extFilesDirStr;
	}

	/**
	 * Rebuilds all four temp paths from the current template directory; StorageUtil calls this
	 * after creating the save directory.
	 */
	public static void updatePaths(String savePath) {
		sharePath = SavePathUtils.getTemplateDir() + "/share.jpg";
		shareImagePath = SavePathUtils.getTemplateDir() + "/share.jpg";

		goMeihuaPath = SavePathUtils.getTemplateDir()
				+ "/goMeihuaTemp.jpg";
		goMeirongPath = SavePathUtils.getTemplateDir()
				+ "/goMeirongTemp.jpg";
	}

}
