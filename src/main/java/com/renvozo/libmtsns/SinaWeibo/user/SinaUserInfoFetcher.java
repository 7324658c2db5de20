/*
 * Keeps Sina Weibo login data and profile in one private SharedPreferences file. saveAccessToken
 * writes token, expiresTime and uid; saveUserInfo writes id, name, avatar, gender, province and
 * city. clear removes all of them. Each write uses commit, so it is stored by the time the method
 * returns.
 */
package com.renvozo.libmtsns.SinaWeibo.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.libmtsns.SinaWeibo.model.SinaUserInfo;
import com.sina.weibo.sdk.a.b;

/**
 * 新浪微博的登录信息与用户资料，保存在 SharedPreferences 中，重启后仍可读取
 */
public class SinaUserInfoFetcher {

	private static final String PREFS_NAME = "sina_weibo_user";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getUserName(Context context) {
		return prefs(context).getString("name", null);
	}

	/**
	 * Writes the same "name" key that saveUserInfo fills, so either call overwrites the other.
	 */
	public static void saveUserName(Context context, String name) {
		prefs(context).edit().putString("name", name).commit();
	}

	public static String getUserId(Context context) {
		return prefs(context).getString("id", null);
	}

	/**
	 * Reads the uid stored by saveAccessToken, unlike getUserId, which reads the profile's id.
	 */
	public static String getUid(Context context) {
		return prefs(context).getString("uid", null);
	}

	public static SinaUserInfo getUserInfo(Context context) {
		SharedPreferences sp = prefs(context);
		// A profile counts as saved only when "id" is present; its other fields may still be null.
		if (sp.getString("id", null) == null) {
			return null;
		}
		SinaUserInfo info = new SinaUserInfo();
		info.id = sp.getString("id", null);
		info.name = sp.getString("name", null);
		info.avatar = sp.getString("avatar", null);
		info.gender = sp.getString("gender", null);
		info.province = sp.getString("province", null);
		info.city = sp.getString("city", null);
		return info;
	}

	public static void saveUserInfo(Context context, SinaUserInfo info) {
		prefs(context).edit().putString("id", info.id).putString("name", info.name).putString("avatar", info.avatar)
				.putString("gender", info.gender).putString("province", info.province).putString("city", info.city)
				.commit();
	}

	public static b getAccessToken(Context context) {
		SharedPreferences sp = prefs(context);
		String token = sp.getString("token", null);
		// No stored token gives null, which isLoggedIn reads as logged out; a missing expiresTime
		// reads as 0, which isAuthorized treats as expired.
		return token == null ? null : new b(token, sp.getLong("expiresTime", 0), sp.getString("uid", null));
	}

	public static void saveAccessToken(Context context, b token) {
		prefs(context).edit().putString("token", token.b()).putLong("expiresTime", token.d()).putString("uid", token.c())
				.commit();
	}

	/**
	 * 注销：登录信息与资料都清除
	 */
	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}
}
