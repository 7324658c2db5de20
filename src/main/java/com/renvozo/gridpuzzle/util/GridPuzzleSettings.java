/*
 * Reads and writes the grid editor's settings through the default preference file of
 * PreferenceUtils: two scroll-tip flags, a save-to-SD flag and an ordered list of saved picture
 * paths. Each getter and setter pair shares one key. The path list is stored as the text of a JSON
 * array, so one string preference holds all of it.
 */
package com.renvozo.gridpuzzle.util;

import android.content.Context;

import com.renvozo.prefs.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The grid editor's settings, all in the default preference file of PreferenceUtils.
 */
public class GridPuzzleSettings {
	/**
	 * These strings are the stored names, so renaming one leaves values saved under the old name
	 * unread.
	 */
	private static final String KEY_SCROLL_TIP_HORIZONTAL = "GRID_PUZZLE_SCROLL_TIP_HORIZONTAL";
	private static final String KEY_SCROLL_TIP_PORTRAIT = "GRID_PUZZLE_SCROLL_TIP_PORTRAIT";
	private static final String KEY_SAVE_PICTURE_TO_SD = "NEED_SAVE_PICTURE_2_SD";
	private static final String KEY_SAVED_PICTURE_PATHS = "GRID_PUZZLE_SAVED_PICTURE_PATHS";

	/**
	 * Defaults to true, like the portrait tip, so each tip shows until its setter stores false.
	 */
	public static boolean isShowScrollTipHorizontal(Context context) {
		return PreferenceUtils.getBooleanWithDefault(context, KEY_SCROLL_TIP_HORIZONTAL, true);
	}

	public static void setShowScrollTipHorizontal(Context context, boolean show) {
		PreferenceUtils.putDefaultBoolean(context, KEY_SCROLL_TIP_HORIZONTAL, show);
	}

	public static boolean isShowScrollTipPortrait(Context context) {
		return PreferenceUtils.getBooleanWithDefault(context, KEY_SCROLL_TIP_PORTRAIT, true);
	}

	public static void setShowScrollTipPortrait(Context context, boolean show) {
		PreferenceUtils.putDefaultBoolean(context, KEY_SCROLL_TIP_PORTRAIT, show);
	}

	/**
	 * No default is passed here, unlike the scroll tips, so an unset value is whatever
	 * PreferenceUtils.getDefaultBoolean returns.
	 */
	public static boolean isSavePictureToSd(Context context) {
		return PreferenceUtils.getDefaultBoolean(context, KEY_SAVE_PICTURE_TO_SD);
	}

	public static void setSavePictureToSd(Context context, boolean save) {
		PreferenceUtils.putDefaultBoolean(context, KEY_SAVE_PICTURE_TO_SD, save);
	}

	/**
	 * The paths are kept in order, as one JSON array.
	 */
	public static void savePicturePaths(Context context, ArrayList<String> paths) {
		// For example, {"a.jpg", "b.jpg"} is stored as ["a.jpg","b.jpg"], and an empty list is
		// stored as [].
		PreferenceUtils.putDefaultString(context, KEY_SAVED_PICTURE_PATHS,
				new JSONArray(paths).toString());
	}

	/**
	 * Empty when none were saved.
	 */
	public static ArrayList<String> getSavedPicturePaths(Context context) {
		ArrayList<String> paths = new ArrayList<String>();
		String saved = PreferenceUtils.getDefaultString(context, KEY_SAVED_PICTURE_PATHS);
		// Null when nothing was ever stored, which leaves the list empty.
		if (saved != null) {
			try {
				JSONArray array = new JSONArray(saved);
				for (int i = 0; i < array.length(); i++) {
					paths.add(array.getString(i));
				}
			} catch (JSONException e) {
				// Text that does not parse is printed and dropped, so the caller gets an empty
				// list or only the paths read before the failure.
				e.printStackTrace();
			}
		}
		return paths;
	}
}
