/*
 * Builds one shared AppConfig. Its constructor takes the channel id from the asset
 * channel/appconfig.xml and then, if it exists, from ConfigForTest.xml on external storage, so the
 * test file's value wins. Until initialize has completed once, getInstance runs it with the
 * application context. initialize reads version info, picks a picture quality from the stored
 * "picSize" preference or from total memory, and writes picture and screen sizes into
 * GlobalConfig.
 */
package com.renvozo.mtxx.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.renvozo.savesize.SaveSizeDatabase;
import com.renvozo.app.JgqtApplication;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceInfo;
import com.renvozo.mtxx.cache.CacheDirUtil;
import com.renvozo.mtxx.setting.PicQualityEnum;
import com.mt.mtxx.storage.GlobalConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 提供访问与程序全局有关的配置信息的便利方法, 并且统一使用所需配置信息的定义
 */
public class AppConfig {
	
	/**
	 * Set only at the end of initialize, so getInstance keeps calling initialize until one call
	 * has completed.
	 */
	private static boolean loaded = false;
	/**
	 * Becomes true as soon as ConfigForTest.xml exists, even if parsing it then fails.
	 */
	private static boolean debugConfigFound=false;
	
	/**
	 * Default "picSize" strings; getPicQuality parses them and uses the number as an index into
	 * PicQualityEnum.values(). Three of the four tiers give Normal.
	 */
	public static final String LOW_MEMORY_QUALITY
			=String.valueOf(PicQualityEnum.Small.getInt());
	public static final String MID_LOW_MEMORY_QUALITY
			=String.valueOf(PicQualityEnum.Normal.getInt());
	public static final String MID_HIGH_MEMORY_QUALITY
			=String.valueOf(PicQualityEnum.Normal.getInt());
	public static final String HIGH_MEMORY_QUALITY
			=String.valueOf(PicQualityEnum.Normal.getInt());
	
	

	private int versionCode = 0;

	private String versionName = null;

	private String channelId;

	AppConfig() {
		this.loadConfigs();

	}

	/**
	 * The first call loads AppConfigHolder, which runs the constructor, so the channel id is read
	 * before initialize runs.
	 */
	public static AppConfig getInstance() {
		if (!loaded) {
			AppConfigHolder.INSTANCE.initialize(BaseApplication.getApplication());
		}
		return AppConfigHolder.INSTANCE;
	}

	/**
	 * Any start tag whose first attribute value is "channel_id" supplies its text; for example,
	 * <string name="channel_id">google</string> gives "google". A later match overwrites an
	 * earlier one. An exception is logged and ends the scan, keeping what was already found.
	 */
	private void parseChannelId(final XmlPullParser parser) {
		int type;
		try {
		    type=parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if (parser.getAttributeCount() > 0
							&& "channel_id".equals(parser.getAttributeValue(0))) {
						this.channelId = parser.nextText();
					}
					break;  	
				}
				type=parser.next();
			}
		} catch (Exception e) {
			Debug.logWarning(e);
		}
				
	}

	public static boolean isDebugConfigFound() {
		return AppConfig.debugConfigFound;
	}
	
	public static boolean isGooglePlatform(){
		AppConfig config = AppConfig.getInstance();
		return "google".equals(config.getChannelId());
	} 	

	/**
	 * Strips the label, colon, "kB" and spaces from the first line of /proc/meminfo; "MemTotal:
	 * 3882108 kB" leaves 3882108, and dividing by 1024 gives 3791 MB. An IOException is printed
	 * and yields 0.
	 */
	public static int getTotalMemoryMb() {
		int totalMemory = 0;  
		try  
		{  
		  FileReader fr = new FileReader("/proc/meminfo");  
		  BufferedReader br = new BufferedReader(fr, 8192);  
		  String memory = br.readLine();  
		  br.close();
		  memory = memory.trim().replace(":", "").replace("MemTotal", "").replace("kB", "").replace(" ", "");  
		  totalMemory = Integer.valueOf(memory) / 1024;
		}  
		catch (IOException e)  
		{  
			e.printStackTrace();
		}
		return totalMemory;
	}
	
	private void loadConfigs() {
		
		this.loadChannelConfig();
		
		this.loadTestConfig();
		
		
	}

	private void loadTestConfig() {
		String filepath = Environment.getExternalStorageDirectory() + "/ConfigForTest.xml";
		File file  = new File(filepath);
		if(file.exists()){
			AppConfig.debugConfigFound = true;
			InputStream inputStream = null;
			InputStream inputStream2 = null;
			try {				
				inputStream=new FileInputStream(file);
				inputStream2= new BufferedInputStream(inputStream, 80 * 1024);
				
				XmlPullParser parser;
				parser=Xml.newPullParser();
	    		parser.setInput(inputStream2, "UTF-8");
	    		this.parseChannelId(parser);
			} catch (Exception e) {
				Debug.logError(e);
			}  finally {
				if (inputStream != null) {
	    			try {
	    				inputStream.close();
	    			} catch (Exception e) {
	    				Debug.logWarning(e);
	    			}
	    		}
	    		if (inputStream2 != null) {
	    			try {
	    				inputStream2.close();
	    			} catch (IOException e) {
	    				Debug.logWarning(e);
	    			}
	    		}
	    			
	    	}
			
		}
	}

	/**
	 * If the asset is missing or unreadable, the error is logged and channelId stays null unless
	 * the test file supplies one.
	 */
	private void loadChannelConfig() {
		InputStream is = null;
		InputStream istemp = null;
		try {
			is = JgqtApplication.getApplication().getAssets().open("channel/appconfig.xml");
			istemp = new BufferedInputStream(is, 80 * 1024);
			XmlPullParser parser;
			parser = Xml.newPullParser();
    		parser.setInput(istemp, "UTF-8");
    		this.parseChannelId(parser);    			
			
		} catch (Exception e) {
			Debug.logError(e);
		}  finally {
			if (is != null) {
    			try {
    				is.close();
    			} catch (IOException e) {
    				Debug.logWarning(e);
    			}
    		}
    		if (istemp != null) {
    			try {
    				istemp.close();
    			} catch (IOException e) {
    				Debug.logWarning(e);
    			}
    		}
    			
    	}
	}

	/**
	 * @return the versionName
	 */
	public String getVersionName() {
		return versionName;
	}
	
	public void initialize(final Context context) {

		// Gets version info
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		// If the package lookup fails, versionCode stays 0 and versionName stays null.
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		PicQualityEnum picQuality = AppConfigHolder.INSTANCE.getPicQuality(context);
		
		// Must run before the screen block below, whose preview fallback reads the GlobalConfig
		// default size set here. It also saves the chosen quality, so a memory-based default
		// becomes the stored choice.
		AppConfigHolder.INSTANCE.applyPicQuality(context, picQuality);
		
		// The screen values are filled only while one of them is still zero, so later calls to
		// initialize leave them alone.
		if (GlobalConfig.imageWidth==0 ||
				GlobalConfig.imageHeight==0 ||
					0F == GlobalConfig.zoomScale) {

			DisplayMetrics dm = context
					.getApplicationContext()
					.getResources().getDisplayMetrics();
			GlobalConfig.imageWidth = dm.widthPixels;
			GlobalConfig.imageHeight = dm.heightPixels;

			// Swaps so that width is the shorter side; a 1920 by 1080 landscape display gives
			// width 1080 and height 1920.
			if (GlobalConfig.imageWidth > GlobalConfig.imageHeight) {

				int tmp = GlobalConfig.imageWidth;

				GlobalConfig.imageWidth = GlobalConfig.imageHeight;

				GlobalConfig.imageHeight = tmp;

			}

			GlobalConfig.previewWidth = GlobalConfig.imageWidth;

			// The preview height is the screen height less 100 pixels; for example, 1920 gives
			// 1820.
			GlobalConfig.previewHeight = GlobalConfig.imageHeight - 100;

			// The preview is raised to the quality's default size only when both sides fall short
			// of it.
			if (GlobalConfig.previewWidth < GlobalConfig.defaultWidth
					&& GlobalConfig.previewHeight < GlobalConfig.defaultHeight) {
				GlobalConfig.previewWidth = GlobalConfig.defaultWidth;

				GlobalConfig.previewHeight = GlobalConfig.defaultHeight;

			}

			GlobalConfig.zoomScale = dm.density;
		}
		
		loaded = true;
	}
	
	public void setShareSnsSuccess(Context context, boolean shareSnsSuccess){
		SharedPreferences prefs=context.getSharedPreferences("com.mt.jgqt_preferences", Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("shareSnsSuccess", shareSnsSuccess);
		editor.commit();    
	}	
	
	/**
	 * Returns {width, height}. For HD it asks the save-size database for this device's maximum
	 * when the cache directory is available. It uses the HD constants when no result comes back or
	 * the lookup throws.
	 */
	int[] getSizeForQuality(Context context, PicQualityEnum quality) {
		int[] r = new int[2];
		switch (quality) {
		case Small:

			r[0] = PicSizeConstants.SMALL_WIDTH;

			r[1] = PicSizeConstants.SMALL_HEIGHT;

			break;

		case Normal:

			r[0] = PicSizeConstants.NORMAL_WIDTH;

			r[1] = PicSizeConstants.NORMAL_HEIGHT;

			break;

		case HD:
			int[] res = null;

			if (CacheDirUtil.isCacheDirAvailable()) {
				SaveSizeDatabase dbHelper = null;
				try {
					try {
						dbHelper = new SaveSizeDatabase(context);
						String deviceName = DeviceInfo.getDeviceName();
						dbHelper.openDatabase();
						res = dbHelper.getMaxSaveSize(deviceName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					if (dbHelper != null) {
						dbHelper.close();
					}
				}
			}
						
			if(res == null) {
				r[0] = PicSizeConstants.HD_WIDTH;
				
				
				r[1] = PicSizeConstants.HD_HEIGHT;
			} else {
				// Only the first two entries of the database result are copied.
				System.arraycopy(res, 0, r, 0, 2);
			}
			
			break;

		default:
			r[0] = PicSizeConstants.NORMAL_WIDTH;
			
			
			r[1] = PicSizeConstants.NORMAL_HEIGHT;

			break;
		}
		return r;
	}
	
	/**
	 * Memory sets the default: 400 MB gives Small, while 0 (meminfo unreadable) and 3791 MB both
	 * give Normal. A stored "picSize" replaces that default.
	 */
	public PicQualityEnum getPicQuality(final Context context) {
		
		int totalMemory = getTotalMemoryMb();
		String defaultPicSize = MID_LOW_MEMORY_QUALITY;
		if(totalMemory == 0){
			defaultPicSize = MID_LOW_MEMORY_QUALITY; 
		}else if(totalMemory > 0 && totalMemory<=512){//0-512
			defaultPicSize = LOW_MEMORY_QUALITY;            																
		}else if(totalMemory > 512 && totalMemory<=1024){//512-1024
			defaultPicSize = MID_LOW_MEMORY_QUALITY;
		}else if(totalMemory > 1024 && totalMemory<=2048){//1024-2048
			defaultPicSize = MID_HIGH_MEMORY_QUALITY;
		}else if(totalMemory > 2048){//2048-more
			defaultPicSize = HIGH_MEMORY_QUALITY;
		}
		
		SharedPreferences prefs = context.getSharedPreferences("com.mt.jgqt_preferences", Context.MODE_PRIVATE);
		int picSize = Integer.parseInt(prefs.getString("picSize", defaultPicSize));
		
		return PicQualityEnum.values()[picSize];
	}
	
	/**
	 * Each case sets GlobalConfig.quality to 0, 1 or 2, sets the default size and ARGB_8888, and
	 * saves "picSize" with apply. A quality matching no case changes nothing.
	 */
	public void applyPicQuality(final Context context,
			PicQualityEnum picQuality){
		SharedPreferences prefs = context.getSharedPreferences("com.mt.jgqt_preferences", Context.MODE_PRIVATE);
		
		switch(picQuality){
		case Small:
			GlobalConfig.quality = 0;
			
			GlobalConfig.defaultWidth = PicSizeConstants.SMALL_WIDTH;

			GlobalConfig.defaultHeight = PicSizeConstants.SMALL_HEIGHT;
			GlobalConfig.bitmapConfig = Bitmap.Config.ARGB_8888;
			
			prefs.edit().putString("picSize", String.valueOf(PicQualityEnum.Small.getInt())).apply();
			
			break;
		case Normal:
			
			GlobalConfig.quality = 1;
			
			GlobalConfig.defaultWidth = PicSizeConstants.NORMAL_WIDTH;
			
			GlobalConfig.defaultHeight = PicSizeConstants.NORMAL_HEIGHT;
			GlobalConfig.bitmapConfig = Bitmap.Config.ARGB_8888;
			
			prefs.edit().putString("picSize", String.valueOf(PicQualityEnum.Normal.getInt())).apply();
			
			break;
		case HD:
			
			GlobalConfig.quality = 2;
			
			int[] res = getSizeForQuality(context, PicQualityEnum.HD);
			
			if(res == null) {
				GlobalConfig.defaultWidth = PicSizeConstants.HD_WIDTH;
				
				GlobalConfig.defaultHeight = PicSizeConstants.HD_HEIGHT;
			} else {
				GlobalConfig.defaultWidth = res[0];
				
				GlobalConfig.defaultHeight = res[1];
			}
			
			GlobalConfig.bitmapConfig = Bitmap.Config.ARGB_8888;
			
			prefs.edit().putString("picSize", String.valueOf(PicQualityEnum.HD.getInt())).apply();
			
			break;
		
		}
	}

	/**
	 * @return the channelId
	 */
	public String getChannelId() {
		return channelId;
	}
	
	public String getSaveDir(final Context context){
		return SavePathUtils.getSaveDir(context);
	}

}
