/*
 * Holds a platform's app key, null until setAppKey is called.
 */
package com.renvozo.libmtsns.framwork.core;

/**
 * 平台配置，由 SnsXmlParser 从平台配置文件读出；子类与其平台同包
 */
public abstract class PlatformConfig {

	private String appKey;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
