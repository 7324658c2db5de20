/*
 * Receives a platform's results; PlatformHandler posts each call to the main thread and skips it
 * when no listener is set.
 */
package com.renvozo.libmtsns.framwork.core;

import com.renvozo.libmtsns.framwork.result.ErrorResult;

/**
 * 平台操作的回调，都在主线程
 */
public abstract class PlatformActionListener {

	/**
	 * 操作结果，result 的结果码 0 为成功
	 */
	public abstract void onStatus(PlatformHandler platform, int action, ErrorResult result, Object... others);

	/**
	 * Only the abstract methods have to be implemented; onProgress does nothing unless it is
	 * overridden.
	 */
	public abstract void onCancel(PlatformHandler platform, int action);

	/**
	 * 操作进度，figure 为百分比
	 */
	public void onProgress(PlatformHandler platform, int action, int figure) {
	}
}
