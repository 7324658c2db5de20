/*
 * Helpers that return the app's package name and a class's package.
 */
package com.renvozo.libmtsns.framwork.util;

import android.content.Context;

public class PackageUtil {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 类所在的包名，如 com.a.B 为 com.a
	 */
	public static String getClassPackage(Class<?> clazz) {
		String name = clazz.getName();
		int dot = name.lastIndexOf('.');
		// A nested class named com.a.B$C gives com.a; a class name with no dot gives an empty
		// string.
		return dot < 0 ? "" : name.substring(0, dot);
	}
}
