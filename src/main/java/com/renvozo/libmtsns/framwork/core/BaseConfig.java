/*
 * Carries the action code and the checkLogin flag shared by every doAction request.
 */
package com.renvozo.libmtsns.framwork.core;

/**
 * 平台操作参数的基类，getAction 给出操作码
 */
public abstract class BaseConfig {

	/**
	 * 执行前检查登录：未授权时以 -1002 回调
	 */
	public boolean checkLogin = false;

	protected abstract int getAction();
}
