/*
 * Settings object with action code 3002, holding an enabled switch (on by default) and scope,
 * state and code strings.
 */
package com.renvozo.libmtsns.Weixin;

import com.renvozo.libmtsns.framwork.core.BaseConfig;

public class WeixinPayRequest extends BaseConfig {

	@Override
	protected int getAction() {
		return 3002;
	}

	/**
	 * 是否开启该功能
	 */
	public boolean enabled = true;

	public String scope;

	public String state;

	public String code;
	

}
