/*
 * Stores a save directory and a hidden ".mtxx" template directory in the "sp_app_constants"
 * preferences, and creates each directory when it is set or read. On its first run, getSaveDir
 * stores DCIM/Camera through setSaveDir and sets a flag so this happens once. setSaveDir also
 * moves the template directory to ".mtxx" under the highest writable ancestor. Until then, the
 * template directory is .mtxx at the root of external storage.
 */
package com.renvozo.mtxx.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.prefs.PreferenceUtils;

import java.io.File;

public class SavePathUtils {
	private static final String HIDDEN_DIR = Environment
			.getExternalStorageDirectory() + "/.mtxx";
	private static final String PUBLIC_DIR = Environment
			.getExternalStorageDirectory() + "/MTXX";

	/**
	 * Uses the application context, so it can be called without a Context at hand.
	 */
	public static final String getTemplateDir() {
		return getTemplateDir(BaseApplication.getApplication());
	}

	public static final String getTemplateDir(Context context) {
		String tpl = PreferenceUtils.getNamedString(context,
				"sp_app_constants",
				"key_template_dic", HIDDEN_DIR);

		File file = new File(tpl);
		if (!file.exists()) {
			file.mkdirs();
		}
		return tpl;
	}

	public static void setSaveDir(Context context, String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		PreferenceUtils.putNamedString(context, "sp_app_constants",
				"key_save_dic", file.getPath());

		// 逐级向上查找，直到上级目录不可写为止
		String path;
		// Climbs while the parent is writable, so path ends as the topmost directory whose parent
		// is not writable, or the filesystem root when every parent is. For example, with /storage/emulated/0/DCIM/Camera and an unwritable
		// /storage/emulated, the template directory becomes /storage/emulated/0/.mtxx.
		do {
			path = file.getPath();

			file = file.getParentFile();
		} while (file != null && file.canWrite());
		if (!TextUtils.isEmpty(path)) {
			storeTemplateDir(path + "/.mtxx");
		}
	}

	/**
	 * Writes through the application context whatever Context setSaveDir was given.
	 */
	private static void storeTemplateDir(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}

		PreferenceUtils.putNamedString(BaseApplication.getApplication(),
				"sp_app_constants", "key_template_dic",
				dir);
	}

	private static String getDefaultSaveDir() {
		String defaultDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).toString() + "/Camera";
		File file = new File(defaultDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return defaultDir;
	}

	public static String getSaveDir(Context context) {
		String savePath = getDefaultSaveDir();
		// This flag is kept in the default preferences, while the paths are kept in
		// "sp_app_constants".
		if (!PreferenceUtils.getDefaultBoolean(context, "new_saved_path_inited")) {
			//初始化保存路径为默认值
			setSaveDir(context, savePath);
			
			PreferenceUtils.putDefaultBoolean(context, "new_saved_path_inited", true);
		}
		// Any path stored by a later setSaveDir call wins over DCIM/Camera, and it is recreated on
		// disk if it has been deleted.
		savePath = PreferenceUtils.getNamedString(context,
				"sp_app_constants", "key_save_dic", savePath);

		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		return savePath;
	}
}
