/*
 * Holds one profile, filled from showUser and stored by SinaUserInfoFetcher.
 */
package com.renvozo.libmtsns.SinaWeibo.model;

/**
 * 新浪微博用户资料
 */
public class SinaUserInfo {

	public String id;

	public String name;

	public String avatar;

	public String gender;

	public String province;

	public String city;
}
