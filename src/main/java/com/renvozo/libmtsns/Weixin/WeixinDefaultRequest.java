/*
 * Package-private settings object with action code 0, holding an enabled switch (on by default)
 * and a token string.
 */
package com.renvozo.libmtsns.Weixin;

import com.renvozo.libmtsns.framwork.core.BaseConfig;

class WeixinDefaultRequest extends BaseConfig{

	@Override
	protected int getAction() {
		return 0;
	}

	public boolean enabled = true;

	public String token;
}
