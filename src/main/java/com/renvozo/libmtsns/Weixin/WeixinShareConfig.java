/*
 * Settings object with action code 3007 for sharing a web page: a title, a description, a
 * thumbnail image path and a URL, plus an enabled switch (on) and a loading-dialog switch (off).
 */
package com.renvozo.libmtsns.Weixin;

import com.renvozo.libmtsns.framwork.core.BaseConfig;

public class WeixinShareConfig extends BaseConfig {


	@Override
	protected int getAction() {
		return 3007;
	}

	/**
	 * 是否开启该功能
	 */
	public boolean enabled = true;

	/**
	 * 分享标题
	 */
	public String title;

	/**
	 * 分享描述
	 */
	public String description;

	/**
	 * 分享缩略图
	 */
	public String imagePath;

	/**
	 * 网页地址
	 */
	public String url;

	/**
	 * 是否需要显示加载框
	 */
	public boolean showLoading = false;
}
