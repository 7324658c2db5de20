/*
 * Static helpers that read and write SharedPreferences, opened in private mode, mostly in the file
 * named by prefsName. Among the shown getters, getInt returns -1, getString and getDefaultString
 * return null, and getDefaultBoolean returns false when a key is missing. String and boolean
 * writes use apply on API 9 and later and commit below that.
 */
package com.renvozo.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PreferenceUtils{
	/**
	 * File name behind every getDefault and putDefault helper.
	 */
	private static String prefsName = "setting";

	public static int getInt(SharedPreferences sharedPreferences,String param){
        // A stored -1 cannot be told apart from a missing key.
        return sharedPreferences.getInt(param,-1);
	}
	
	public static SharedPreferences getDefaultPreferences(Context context){
        return getPreferences(context, prefsName);
	}

	public static SharedPreferences getPreferences(Context context, String preferencesName){
        return context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
	}

	public static void putNamedString(Context context, String preferencesName, String param, String data){
		putString(getPreferences(context, preferencesName), param, data);
	}
	
	public static void putString(SharedPreferences sharedPreferences, String param, String data){
		// apply exists from API 9 and writes to disk asynchronously; commit writes synchronously
		// and is the only option below that level.
		if(Build.VERSION.SDK_INT >= 9){
			sharedPreferences.edit().putString(param, data).apply();
		}else{
			sharedPreferences.edit().putString(param, data).commit();
		}
	}
	
	public static void putDefaultString(Context context, String param, String data){
		putString(getDefaultPreferences(context), param, data);
	}
	
	public static float getDefaultFloat(Context context, String param,float defaultValue){
		return getDefaultPreferences(context).getFloat(param, defaultValue);
	}

    public static String getString(SharedPreferences sharedPreferences, String param){
        return sharedPreferences.getString(param, null);
    }
	
	public static String getDefaultString(Context context, String param){
        return getString(getDefaultPreferences(context), param);
	}
	
	/**
	 * Unlike getString, the caller chooses the value returned for a missing key.
	 */
	public static String getNamedString(Context context, String preferencesName, String param, String defaultValue){
        return getStringWithDefault(getPreferences(context, preferencesName), param, defaultValue);
	}

	private static String getStringWithDefault(SharedPreferences sharedPreferences, String param, String defaultValue){
        return sharedPreferences.getString(param, defaultValue);
	}
	
	public static void putDefaultFloat(Context context, String param, float data){
		getDefaultPreferences(context).edit().putFloat(param, data).apply();
	}
	
	public static void putDefaultBoolean(Context context, String param, boolean data){
		if(Build.VERSION.SDK_INT >= 9){
			getDefaultPreferences(context).edit().putBoolean(param, data).apply();
		}else{
			getDefaultPreferences(context).edit().putBoolean(param, data).commit();
		}
	}

	public static boolean getDefaultBoolean(Context context, String param){
		return getBooleanWithDefault(context, param, false);
	}
	
	public static boolean getBooleanWithDefault(Context context, String param, boolean defaultValue){
		return getDefaultPreferences(context).getBoolean(param, defaultValue);
	}
	
}
