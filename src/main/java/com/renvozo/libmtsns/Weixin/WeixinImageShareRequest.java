/*
 * Settings object with action code 3003 for sharing an image: a title, a description, a thumbnail
 * bitmap and a web URL, plus switches for enabling (on), compression (off) and thumbnail cropping
 * (on).
 */
package com.renvozo.libmtsns.Weixin;

import android.graphics.Bitmap;

import com.renvozo.libmtsns.framwork.core.BaseConfig;

public class WeixinImageShareRequest extends BaseConfig {

	@Override
	protected int getAction() {
		return 3003;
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
	public Bitmap thumb;

	public String webUrl;

	/**
	 * 是否需要压缩
	 */
	public boolean compress = false;

	/**
	 * 是否需要裁剪
	 */
	public boolean cropThumb = true;
}
