/*
 * Process-wide registry of platform handlers and configs, held in static fields.
 * getPlatformOrCreate finds a handler by simple class name and, if none is cached, builds one
 * through reflection using a constructor that takes an Activity. getPlatformConfig parses the
 * config list with SnsXmlParser on first use and matches a config to a platform by package.
 * onActivityResult sends a fixed set of request codes to every cached handler.
 */
package com.renvozo.libmtsns.framwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvozo.libmtsns.framwork.core.PlatformConfig;
import com.renvozo.libmtsns.framwork.core.PlatformHandler;
import com.renvozo.libmtsns.framwork.util.PackageUtil;
import com.renvozo.libmtsns.framwork.util.SnsXmlParser;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PlatformManager {
	
	/**
	 * Keyed by getSimpleName, so the key ignores the package of the platform class.
	 */
	private static HashMap<String, PlatformHandler> mPlatformCache;
	//所有的配置列表
	private static List<PlatformConfig> mConfigList;
	
	/**
	 * 获取平台实例
	 */
	public synchronized static PlatformHandler getPlatform(Activity activity, Class<?> platformClass) {
		return getPlatformOrCreate(activity, platformClass, true);
	}
	
	/**
	 * @param updateActivity 平台实例已存在时，是否更新其持有的activity
	 */
	public synchronized static PlatformHandler getPlatformOrCreate(Activity activity, Class<?> platformClass, boolean updateActivity) {
		if(mPlatformCache == null) {
			mPlatformCache = new HashMap<String, PlatformHandler>();
		}
		PlatformHandler instance = mPlatformCache.get(platformClass.getSimpleName());
		if (instance == null) {
			if (activity == null || platformClass == null) {
				return null;
			}
			try {
				// The platform class must declare a constructor taking a single Activity;
				// setAccessible lets that constructor be private. If reflection fails, the error
				// is printed and null is returned without being cached, so the next call tries
				// again.
				Constructor<?> constructor = platformClass.getDeclaredConstructor(Activity.class);
				constructor.setAccessible(true);
				instance = (PlatformHandler) constructor.newInstance(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (instance != null) {
				mPlatformCache.put(platformClass.getSimpleName(), instance);
			}
		} else if (activity != null && updateActivity) { //同一平台实例持有不同的activity
			instance.setActivity(activity);
		}
		return instance;
	}

	/**
	 * 如果没配置平台Config即抛出异常 {@linkplain RuntimeException}
	 */
	public static PlatformConfig getPlatformConfig(Context context, Class<?> platClass) {
		// The list is parsed only while it is null or empty, so an empty parse result is parsed
		// again on every call.
		if (mConfigList == null || mConfigList.size() == 0) {
			mConfigList = SnsXmlParser.parse(context);
		}
		String packClass = PackageUtil.getClassPackage(platClass);
		String configClass = null;
		for (int i = 0; i < mConfigList.size(); i++) {
			PlatformConfig config = mConfigList.get(i);
			configClass = PackageUtil.getClassPackage(config.getClass());
			// Both packages are compared as returned by PackageUtil.getClassPackage, so the first
			// config in list order whose class shares the platform class's package wins.
			if (configClass != null && packClass != null) {

				if(configClass.equals(packClass)) {
					return config;
				}
			}
		}
		// On no match this throws with the last compared config package, the platform package and
		// the list size; WXBaseEntryActivity calls this without catching it.
		throw new RuntimeException("The platform has not init the platformConfig: configPack-" + configClass + " platFormPack-"
				+ packClass +
				" equal:" + (configClass != null ? configClass.equals(packClass) : false) + " mConfigList--len:" + (mConfigList != null ? mConfigList.size() : null));

	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 只把已知的requestCode转发给所有缓存的平台实例
		switch (requestCode) {
		case 10104:
		case 32973:
		case 64206:
		case 64207:
		case 64208:
		case 64209:
		case 64210:
		case 64211:
		case 10103:
		case 5669:
		case 11101:
		case 64212:
		case 64213:
			// Each cached handler receives every listed code, not only the handler that started
			// the request, so each handler must ignore codes it does not own.
			if (mPlatformCache != null) {
				Iterator<String> iterator = mPlatformCache.keySet().iterator();
				while (iterator.hasNext()) {
					PlatformHandler entity = mPlatformCache.get(iterator.next());
					entity.onActivityResult(requestCode, resultCode, data);
				}
			}
			break;
		default:
			break;
		}
	}
}
