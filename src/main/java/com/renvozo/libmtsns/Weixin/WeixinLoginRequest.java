/*
 * Settings object with action code 3004, holding an enabled switch (on by default) and title and
 * text strings.
 */
package com.renvozo.libmtsns.Weixin;

import com.renvozo.libmtsns.framwork.core.BaseConfig;

public class WeixinLoginRequest extends BaseConfig {

	@Override
	protected int getAction() {
		return 3004;
	}

	/**
	 * 是否开启该功能
	 */
	public boolean enabled = true;

	public String title;

	public String text;
}
