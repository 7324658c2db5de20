/*
 * Parameters for action 2003, which PlatformSinaWeibo answers with the followed names that match
 * keyword.
 */
package com.renvozo.libmtsns.SinaWeibo;

import com.renvozo.libmtsns.framwork.core.BaseConfig;

/**
 * 关注列表中名字含 keyword 的人
 */
public class FriendshipsInfoParams extends BaseConfig {

	@Override
	protected int getAction() {
		return 2003;
	}

	/**
	 * Null keeps every name; otherwise it is matched as a substring, ignoring case.
	 */
	public String keyword;

	public boolean fetchAll = false;
}
