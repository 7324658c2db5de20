/*
 * Supplies the cells of an image grid or list: each position shows the drawable at the same index
 * of EmojiManager's array, and a passed-in convertView is reused as the ImageView.
 */
package com.mt.util.share.managers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The face grid: one emoji drawable per cell, in the order of SinaShareActivity.emojiNames.
 */
public class EmojiAdapter extends BaseAdapter {
	/**
	 * The same array object as EmojiManager.emojiDrawableIds, so edits to its elements show in
	 * both.
	 */
	public static int[] emojiIcons = EmojiManager.emojiDrawableIds;
	private final Context context;

	public EmojiAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return emojiIcons.length;
	}

	public Object getItem(int position) {
		return emojiIcons[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView != null ? (ImageView) convertView : new ImageView(context);
		view.setImageResource(emojiIcons[position]);
		return view;
	}
}
