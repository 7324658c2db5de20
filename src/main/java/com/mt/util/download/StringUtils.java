/*
 * String helpers: an emptiness test, and a length count that weighs characters above 0xff as two.
 */
package com.mt.util.download;

import com.renvozo.library.util.Debug.Debug;

public class StringUtils {
	public static boolean isEmpty(String str) {
		return (str == null) || (str.equals(""));
	}

	public static int getByteLength(String str) {
		int byteLength = 0;
		if (str != null) {
			try {
				// Each character above 0xff becomes two asterisks, so "a中" counts as 3; a null
				// string yields 0.
				byteLength += str.replaceAll("[^\\x00-\\xff]", "**").length();
			} catch (Exception e) {
				Debug.logError(e);
			}
		}
		return byteLength;
	}
}
