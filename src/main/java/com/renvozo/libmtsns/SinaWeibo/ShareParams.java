/*
 * Parameters for action 2001: the text to post, with the images list, or srcImage alone when
 * images is null.
 */
package com.renvozo.libmtsns.SinaWeibo;

import com.renvozo.libmtsns.framwork.core.BaseConfig;

import java.util.ArrayList;

/**
 * 发微博：文字与图片（images，或单张 srcImage）
 */
public class ShareParams extends BaseConfig {

	@Override
	protected int getAction() {
		return 2001;
	}

	public String text;

	public String appName;

	public String url;

	public String srcImage;

	public ArrayList<String> images;
}
