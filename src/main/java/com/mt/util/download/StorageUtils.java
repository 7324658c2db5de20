/*
 * File-system helpers: an external-storage root path computed once when the class loads, plus
 * methods that create a directory tree and delete a directory's contents.
 */
package com.mt.util.download;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;

@SuppressLint("SdCardPath")
public class StorageUtils {
	public static String storageRoot = "/sdcard/";
	static String fileScheme = "file";

	static {
		storageRoot = Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/**
	 * mkdirs returns false when the directory already exists, so after a failure the existence
	 * check is repeated before one more try; this covers another thread or process creating it in
	 * between.
	 */
	public static boolean ensureDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				if (!dir.exists()) {
					if (!dir.mkdirs()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 清空文件夹
	 */
	public static boolean clearDirectory(String path) {
		// Returns true only when path is a directory and every direct child was deleted; an empty
		// directory gives true. Only one level is removed, so a non-empty subdirectory fails to
		// delete and makes the result false, while later files are still tried.
		boolean bNormal = false;
		try {
			File pathFile = new File(path);
			if (pathFile.isDirectory()) {
				File[] arrayFiles = pathFile.listFiles();
				bNormal = true;
				for (File file : arrayFiles) {
					bNormal &= file.delete();
				}
			}
		} catch (Exception e) {
			Debug.logException(e);
		}

		return bNormal;
	}
}
