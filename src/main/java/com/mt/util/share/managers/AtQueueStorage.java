/*
 * Stores one AtQueue object in a file using Java object serialization and reads it back. The
 * constructor fixes the path once. It takes the cache directory, or the template directory when no
 * cache directory is returned, and appends /atContacts/ and the given name. save creates the
 * directory and file as needed and overwrites the file. load and delete work on the same path;
 * load returns null when the file is absent or cannot be read.
 */
package com.mt.util.share.managers;

import android.content.Context;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.cache.CacheDirUtil;
import com.renvozo.mtxx.config.SavePathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AtQueueStorage {

	private String fileName;
	private String filePath;
	private String dirPath;
	private static String subDirectory = "/atContacts/";
	public static String queueTag = "queue";
	
	public AtQueueStorage(Context context, String name) {
		
		this.fileName = name;
		String path = CacheDirUtil.getCacheDir(context);
		if (path == null) {
			dirPath = SavePathUtils.getTemplateDir();
		} else {
			dirPath = path;
		}
		// subDirectory starts and ends with a slash, so a cache dir of /cache and name q give
		// dirPath /cache/atContacts/ and filePath /cache/atContacts/q.
		dirPath += subDirectory;
		filePath = dirPath + fileName;
		Debug.logDebug(queueTag, "mPath="+dirPath+" mFilePath="+filePath);
	}
	
	/**
	 * Returns null only when a step throws; a false result from mkdirs or createNewFile still
	 * returns the File.
	 */
	public File createFile(String dir, String filePath) {
		File file = null;
		try {
			file = new File(dir);
			if(file != null && !file.exists()) {
				file.mkdirs();
			}
			file = new File(filePath);
			if(!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			Debug.printException(e);
			file = null;
		}
		return file;
	}
	public boolean fileExists() {
		return new File(filePath).exists();
	}
	public boolean save(AtQueue queue) {
		boolean result = false;
		ObjectOutputStream objectOut = null;

		try {
			File file = createFile(dirPath, filePath);
			// If createFile returned null, FileOutputStream throws a NullPointerException, which
			// the catch turns into false; an existing file is truncated and replaced.
			objectOut = new ObjectOutputStream(new FileOutputStream(file));
			objectOut.writeObject(queue);
			objectOut.flush();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public AtQueue load() {
		AtQueue queue = new AtQueue();
		FileInputStream fileIn = null;
		ObjectInputStream objectIn = null;
		try {
			File file = new File(filePath);
			// null covers both a missing file and a failed read or cast, so callers cannot tell
			// them apart; the AtQueue created above is never the one returned.
			if (!file.exists()) {
				return null;
			}
			fileIn = new FileInputStream(file);
			objectIn = new ObjectInputStream(fileIn);
			queue = (AtQueue) objectIn.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return queue;
	}

	public void delete() {
		try {
			File file = new File(filePath);
			if(file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
