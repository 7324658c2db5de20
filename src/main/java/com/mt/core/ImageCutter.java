package com.mt.core;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.mt.mtxx.image.JNI;

import java.io.IOException;

/**
 * Forwards to the Cut9 native calls. jni starts out null, so setJni must be called before any
 * other method.
 */
public class ImageCutter {
	JNI jni = null;

	/**
	 * Passes the EXIF orientation and the size limits to native code and returns the native
	 * result.
	 */
	public int loadImage(String sourcepath, int maxWidth, int maxHeight,
			int previewSize) {
		int i = 0;
		String sourcePathLoacl = sourcepath;
		ExifInterface exif;
		try {
			exif = new ExifInterface(sourcePathLoacl);

			String orientation = exif
					.getAttribute(ExifInterface.TAG_ORIENTATION);

			// A missing tag gives null, which parseInt rejects with NumberFormatException, so it
			// also ends up as 0.
			i = Integer.parseInt(orientation);
		} catch (IOException e) {
			// A file that cannot be read is treated as having orientation 0.
			i = 0;
		} catch (NumberFormatException e) {
			// no usable orientation tag in the image
			i = 0;
		}

		return jni.Cut9InitOralImage(sourcePathLoacl, i, maxWidth, maxHeight,
				previewSize);
	}

	public Bitmap getBitmap() {

		return jni.Cut9GetShowOralImage();
	}

	public void setJni(JNI nijni) {
		jni = nijni;
	}

	public void createFullPicture(String path) {
		jni.Cut9SaveBigImage(path);
	}

	public void cutPicture(String path, String bigpath, float[] paramArrayOfFloat,
			int maxBitmapsize) {
		jni.Cut9SaveImage(path, bigpath, paramArrayOfFloat, maxBitmapsize);
	}

	public void applyEffect(float[] arrayOfFloat, int paramInt1,
			int[] paramArrayOfInt, int paramInt2) {

		jni.Cut9ChangeFilter(arrayOfFloat, paramInt1, paramArrayOfInt,
				paramInt2);
	}

	public void release() {
		jni.Cut9ReleaseMemory();
	}

	public void applyDefaultEffect(float[] paramArrayOfFloat, int paramInt1,
			int[] paramArrayOfInt, int paramInt2) {
		jni.Cut9MoveFilter(paramArrayOfFloat, paramInt1, paramArrayOfInt,
				paramInt2);
	}
}
