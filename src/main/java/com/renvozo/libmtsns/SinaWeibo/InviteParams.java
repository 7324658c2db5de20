/*
 * Parameters for action 2004, which fetches and saves the user's profile.
 */
package com.renvozo.libmtsns.SinaWeibo;

import com.renvozo.libmtsns.framwork.core.BaseConfig;

/**
 * 获取并保存登录用户的资料
 */
public class InviteParams extends BaseConfig {

	@Override
	protected int getAction() {
		return 2004;
	}
}
