package com.sina.weibo.sdk;

/**
 * Stand-in for the Weibo SDK's error, which no registry serves: the service's error code and
 * message (see WeiboApi).
 */
public class WeiboException extends Exception {

	private final int code;

	public WeiboException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
