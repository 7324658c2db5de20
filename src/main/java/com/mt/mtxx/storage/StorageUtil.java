/*
 * Measures free space in the app's save directory in kilobytes and compares it with megabyte
 * thresholds. The result is stored as a preference flag. checkCanUse calls updateCanUseFlag, which
 * calls hasEnoughSpace, which calls getAvailableSdSize, so every check restats the filesystem.
 */
package com.mt.mtxx.storage;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import com.renvozo.prefs.PreferenceUtils;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.config.AppConfig;

import java.io.File;

public class StorageUtil {
	/**
	 * Returns free kilobytes, or -1 when storage is not mounted or any step throws; because every
	 * threshold below is 0 or more, -1 makes every space check fail.
	 */
	public static long getAvailableSdSize() {
		long freeSize = -1;
		try {
			if ("mounted".equals(Environment.getExternalStorageState())) {
				// 获取sdcard的路径
				String sdcard = AppConfig.getInstance().getSaveDir(
						BaseApplication.getApplication());
				File sdfile = new File(sdcard);
				// Creates a missing directory so StatFs has a real path to stat; GlobalConfig
				// paths are refreshed only when the creation succeeds.
				if (!sdfile.exists()) {
					boolean isSuccess = sdfile.mkdirs();
					if (isSuccess) {
						// 更新路径
						GlobalConfig.updatePaths(sdcard);
					}
				}

				// sdcard的STAT
				StatFs sf = new StatFs(sdcard);
				// 每个block的大小[单位byte]
				long blockSize = sf.getBlockSize();
				// block的总数
				long blockCount = sf.getBlockCount();
				// 可用的block数量
				long availCount = sf.getAvailableBlocks();

				// The product is computed as a long, for example 1,000,000 free blocks × 4096
				// bytes / 1024 = 4,000,000 KB.
				freeSize = availCount * blockSize / 1024;
				Debug.log("block大小:" + blockSize + ",block数目:" + blockCount
						+ ",总大小:" + blockSize * blockCount / 1024 + "KB");
				Debug.log("可用的block数目：:" + availCount + ",剩余空间:" + availCount
						* blockSize / 1024 + "KB");
			}

		} catch (Exception ex) {
			Debug.log("SD卡不可用");
			Debug.logError(ex);
		}
		return freeSize;
	}
	
	
	/**
	 * needSpace is in megabytes: 50 becomes 51200 KB, and zero or a negative value falls back to
	 * the same 50 MB default.
	 */
	public static boolean hasEnoughSpace(float needSpace){
		long minimumSpace = 0;
		if(needSpace<=0){
			minimumSpace = 1024*50;
		}else{
			minimumSpace = (long)(1024*needSpace);
		}
		long available = getAvailableSdSize();
		return minimumSpace<=available;
	}
	
	/**
	 * 10 MB = 10240 KB, compared against the same KB value.
	 */
	public static boolean hasMinimumSpace(){
		long minimumSpace = 1024*10;
		long available = getAvailableSdSize();
		return available>=minimumSpace;
	}
	
	/**
	 * Requires 50 MB unless the stored unzip result is exactly 1, in which case 10 MB is enough.
	 */
	public static void updateCanUseFlag(){
		SharedPreferences msp = PreferenceUtils.getPreferences(BaseApplication.getApplication(), "material");
		int result = PreferenceUtils.getInt(msp, "unzipmaterialresult");
		if(result!=1){
			PreferenceUtils.putDefaultBoolean(BaseApplication.getApplication(), "isCanUse", hasEnoughSpace(50));
		}else{
			PreferenceUtils.putDefaultBoolean(BaseApplication.getApplication(), "isCanUse", hasEnoughSpace(10));
		}
	}
	
	/**
	 * The flag is rewritten just before it is read, so the false default applies only if no value
	 * was ever stored.
	 */
	public static boolean checkCanUse(){
		updateCanUseFlag();
		return PreferenceUtils.getBooleanWithDefault(BaseApplication.getApplication(), "isCanUse", false);
	}
	
	
}
