/*
 * Exposes a static token through getToken. Nothing here assigns it.
 */
package com.renvozo.share;

public class ShareTokenHolder {
	private static String token;
	public static String getToken() {
		return token;
	}
}
