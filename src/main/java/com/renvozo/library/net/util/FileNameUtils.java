package com.renvozo.library.net.util;

public class FileNameUtils {

	/**
	 * The text after the last '.' of the file name: "/a/b.apk" gives "apk"; "/a.b/c" gives "".
	 */
	public static String getExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		if (dot < 0 || dot < fileName.lastIndexOf('/')) {
			return "";
		}
		return fileName.substring(dot + 1);
	}
}
