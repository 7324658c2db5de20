package com.renvozo.library.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.renvozo.library.util.Debug.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from the app's assets and reads a picture file's EXIF orientation.
 */
public class BitmapLoader {

	/**
	 * Returns null when the asset is missing or cannot be decoded.
	 */
	public static Bitmap loadBitmap(Context context, String assetPath) {
		return decodeAsset(context, assetPath, null);
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least maxWidth x
	 * maxHeight, so a 600x600 asset loaded at 150x150 is decoded at 150x150.
	 */
	public static Bitmap load(Context context, String assetPath, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeAsset(context, assetPath, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= maxWidth
				&& options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return decodeAsset(context, assetPath, options);
	}

	private static Bitmap decodeAsset(Context context, String assetPath, BitmapFactory.Options options) {
		InputStream stream = null;
		try {
			stream = context.getAssets().open(assetPath);
			return BitmapFactory.decodeStream(stream, null, options);
		} catch (IOException e) {
			Debug.log("BitmapLoader", "no asset " + assetPath);
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Debug.logWarning(e);
				}
			}
		}
	}

	/**
	 * The raw EXIF orientation value, 1 to 8, or 0 when the file has none or cannot be read.
	 */
	public static int getExifOrientation(String filePath) {
		try {
			return new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		} catch (IOException e) {
			return 0;
		}
	}
}
