/*
 * Settings object with action code 3001, holding a link, a title, a description, an enabled switch
 * (on by default) and a timeline switch (off by default).
 */
package com.renvozo.libmtsns.Weixin;

import com.renvozo.libmtsns.framwork.core.BaseConfig;

/**
 * 分享请求，是否启用等
 */
public class WeixinAuthorizeRequest extends BaseConfig {

	@Override
	protected int getAction() {
		return 3001;
	}

	//链接
	public String url;

	//标题
	public String title;

	//内容
	public String description;

	public boolean enabled = true;

	public boolean timeline = false;
}
