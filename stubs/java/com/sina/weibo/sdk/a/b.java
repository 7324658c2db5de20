package com.sina.weibo.sdk.a;

/**
 * Stand-in for the Weibo SDK's access token (its obfuscated name), which no registry serves:
 * the token string, its expiry time (ms since the epoch) and the uid it signs in.
 */
public class b {

	private final String token;
	private final long expiresTime;
	private final String uid;

	public b(String token, long expiresTime, String uid) {
		this.token = token;
		this.expiresTime = expiresTime;
		this.uid = uid;
	}

	public String b() {
		return token;
	}

	public String c() {
		return uid;
	}

	public long d() {
		return expiresTime;
	}
}
