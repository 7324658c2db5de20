/*
 * Wraps a native image-cutting engine that is held in a JNI instance supplied through setJni. It
 * loads a source image into the engine with its EXIF orientation, reads back a preview bitmap,
 * applies or moves filters over a float rectangle, saves a full image or cut pieces, and frees
 * native memory. The jni field starts null, so setJni must run before any other method or the call
 * throws NullPointerException.
 */
package com.mt.core;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.mt.mtxx.image.JNI;

import java.io.IOException;

public class ImageCutter {
	JNI jni = null;

	/**
	 * Reads the EXIF orientation before the native load so the engine receives it, and returns
	 * whatever value the native init returns.
	 */
	public int loadImage(String sourcePath, int maxWidth, int maxHeight,
			int previewSize) {
		int exifOrientation = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(sourcePath);

			String orientation = exif
					.getAttribute(ExifInterface.TAG_ORIENTATION);

			// getAttribute returns null when the tag is absent, and parseInt(null) throws
			// NumberFormatException, so such images fall back to orientation 0.
			exifOrientation = Integer.parseInt(orientation);
		} catch (IOException e) {
			exifOrientation = 0;
		} catch (NumberFormatException e) {
			// no usable orientation tag in the image
			exifOrientation = 0;
		}

		return jni.Cut9InitOralImage(sourcePath, exifOrientation, maxWidth, maxHeight,
				previewSize);
	}

	public Bitmap getBitmap() {

		return jni.Cut9GetShowOralImage();
	}

	public void setJni(JNI jni) {
		this.jni = jni;
	}

	public void createFullPicture(String path) {
		jni.Cut9SaveBigImage(path);
	}

	public void cutPicture(String framePath, String outputPrefix, float[] effectRect,
			int maxBitmapSize) {
		jni.Cut9SaveImage(framePath, outputPrefix, effectRect, maxBitmapSize);
	}

	public void applyEffect(float[] effectRect, int filterIndex,
			int[] filterParams, int filterCount) {

		jni.Cut9ChangeFilter(effectRect, filterIndex, filterParams,
				filterCount);
	}

	public void release() {
		jni.Cut9ReleaseMemory();
	}

	public void applyDefaultEffect(float[] effectRect, int filterIndex,
			int[] filterParams, int filterCount) {
		jni.Cut9MoveFilter(effectRect, filterIndex, filterParams,
				filterCount);
	}
}
