/*
 * Serializable holder for one account's login credentials, tokens and profile details, where
 * clean() resets the login-related part.
 */
package com.mt.util.share.managers;

import java.io.Serializable;
import java.util.List;

public class BaseUser implements Serializable {
	/**
	 * Changing this value stops objects serialized under it from being read back.
	 */
	private static final long serialVersionUID = 4365610867046898244L;
	public String account; // 作为账号添加的tag
	public String password; // 作为密码添加的tag
	public String uid; // 用户id
	public String requestToken;
	public String token;
	public String tokenSecret;
	public String name; // user name
	public String avatar; // 头像URL
	public String qq_avatar; // QQ头像
	public List<Object> albumsList; // 用户专辑列表
	public int albumNum; // 用户专辑号
	public String birthday = ""; // 用户生日
	public String gender = ""; // 用户性别
	public String province = "";// 省份
	public String city = "";// 市
	public String country = "";
	public String error = null;
	public String expires_in = null;
	public String profile_url;
	public String tencentWeiboName = null;
	public boolean isQQVip = false;//是否是QQ会员
	public int vipLevel = 0;//qq 会员等级
	

	/**
	 * Clears credentials, tokens, uid, name, album data and the QQ VIP flag, but tokenSecret,
	 * avatars, profile fields, expires_in and vipLevel keep their values.
	 */
	public void clean() {
		account = null;
		password = null;
		albumNum = 0;
		uid = null;
		name = null;
		requestToken = null;
		token = null;
		albumsList = null;
		isQQVip = false;
	}
}
