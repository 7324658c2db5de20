/*
 * Thin wrappers over android.util.Log. Methods without a tag log under the fixed tag "Debug", and
 * methods that take a tag pass it through unchanged. Throwable methods log at error level with an
 * empty message and the stack trace. The exceptions are logWarning and warn(Throwable), which log
 * at warn level. Message methods use debug, info or error level as their names say.
 */
package com.renvozo.library.util.Debug;

import android.util.Log;

/**
 * Logging helpers; everything goes to android.util.Log under the given tag or TAG.
 */
public class Debug {

	private static final String TAG = "Debug";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void logMessage(String msg) {
		Log.i(TAG, msg);
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void logError(Throwable e) {
		Log.e(TAG, "", e);
	}

	public static void logWarning(Throwable e) {
		Log.w(TAG, e);
	}

	public static void logException(Throwable e) {
		Log.e(TAG, "", e);
	}

	public static void logThrowable(Throwable e) {
		Log.e(TAG, "", e);
	}

	public static void printException(Throwable e) {
		Log.e(TAG, "", e);
	}

	public static void printStackTrace(Throwable e) {
		Log.e(TAG, "", e);
	}

	public static void warn(Throwable e) {
		Log.w(TAG, e);
	}

	public static void error(Throwable e) {
		Log.e(TAG, "", e);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
