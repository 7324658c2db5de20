/*
 * Settings object with action code 3006, holding four display switches: showDialog is off by
 * default, while showTitle, showIcon and showFooter are on.
 */
package com.renvozo.libmtsns.Weixin;

import com.renvozo.libmtsns.framwork.core.BaseConfig;

public class WeixinFlagsRequest extends BaseConfig {

	@Override
	protected int getAction() {
		return 3006;
	}

	public boolean showDialog = false;

	public boolean showTitle = true;

	public boolean showIcon = true;

	public boolean showFooter = true;
}
