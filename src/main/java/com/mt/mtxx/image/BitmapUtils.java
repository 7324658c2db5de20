/*
 * Static helpers that make new Android bitmaps from existing ones: rotate, mirror, scale to fit a
 * box, center-crop to a square, round the corners, and decode a file at reduced size with its EXIF
 * orientation applied. Most methods take a recycle flag that frees the input once the new bitmap
 * exists, so a caller passing true must not use the input afterwards. Several methods return null
 * on failure instead of throwing. scaleCropRound chains scaleBitmap, cropToSquare and
 * roundCorners, and decodeSampledFile hands its result to rotateBitmap and flipBitmap.
 */
package com.mt.mtxx.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * Rotates about the origin through createBitmap, which sizes the output to the rotated bounds,
	 * so 90 degrees on 400x200 gives 200x400. An angle of 0 or 360 yields a mutable copy instead,
	 * so the caller still gets a separate bitmap. On OutOfMemoryError it returns null and the
	 * input is not recycled, even when bRecycle is true.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float angle,
			boolean bRecycle) {
		Bitmap result = null;

		try {
			if (0 != angle && 360 != angle) {
				Matrix m = new Matrix();
				m.preRotate(angle);
				result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), m, true);
			} else {
				result = bitmap.copy(bitmap.getConfig(), true);
			}

			if (bRecycle) {
				bitmap.recycle();
			}
		} catch (OutOfMemoryError error) {
		}
		return result;
	}

	/**
	 * Example: 400x200 into 100x100 with radius 8 scales to 100x50, crops to 50x50, then rounds
	 * the corners. Each intermediate bitmap is recycled by the next step whatever bRecycle says;
	 * the flag governs only src. A null from any step ends the chain and is returned.
	 */
	public static Bitmap scaleCropRound(final Bitmap src, final int dstWidth,
			final int dstHeight, final int cornerRadius, final boolean bRecycle) {
		Bitmap ret = scaleBitmap(src, dstWidth, dstHeight, bRecycle);

		if (null != ret) {
			ret = cropToSquare(ret, true);

			if (null != ret && cornerRadius > 0) {
				ret = roundCorners(ret, cornerRadius, true);
			}
		}
		return ret;
	}

	/**
	 * 采用Paint.setAntiAlias和Paint.setFilterBitmap绘制缩放的Bitmap
	 */
	public static Bitmap drawScaledBitmap(Bitmap src, int dstWidth,
			int dstHeight, Bitmap.Config config) {
		Bitmap result = null;

		try {
			Paint paint = new Paint();
			paint.setDither(false);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			// Non-positive sizes are raised to 1 so that createBitmap accepts them.
			if (dstWidth <= 0) {
				dstWidth = 1;
			}
			if (dstHeight <= 0) {
				dstHeight = 1;
			}

			if (null == config) {
				config = Bitmap.Config.ARGB_8888;
			}

			try {
				result = Bitmap.createBitmap(dstWidth, dstHeight, config);
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError from this retry is an Error, not an Exception, so the outer
				// catch does not take it; it leaves the method, and scaleBitmap's catch then tries
				// RGB_565.
				result = Bitmap.createBitmap(dstWidth, dstHeight,
						Bitmap.Config.ARGB_4444);
				e.printStackTrace();
			}
			Canvas canvas = new Canvas(result);

			Rect rectSrc = new Rect(0, 0, src.getWidth(), src.getHeight());
			Rect rectDisplay = new Rect(0, 0, dstWidth, dstHeight);

			// The whole source is stretched into the whole target, so the aspect ratio is not kept
			// here; scaleBitmap fits the box before it calls in.
			canvas.drawBitmap(src, rectSrc, rectDisplay, paint);
		} catch (Exception e) {
			Debug.logException(e);
		} 

		return result;
	}

	/**
	 * 按照比例缩放图片
	 * 
	 * @param bitmap
	 *            源位图
	 * @param width
	 *            目标长度
	 * @param height
	 *            目标高度
	 * @param recycle
	 *            是否回收原位图
	 * @return 缩放后的图片
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height,
			boolean recycle) {

		Bitmap.Config config = Bitmap.Config.ARGB_8888;

		Bitmap dstBmp;
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		float scale;

		// Keeps the aspect ratio inside the box. For example, 400x200 into 100x100 gives 100x50
		// with scale = 0.25.
		if (srcWidth * height > srcHeight * width) {
			// Integer division truncates: 300x200 into 100x100 gives a height of 20000/300 = 66.
			height = srcHeight * width / srcWidth;
			scale = width / (float) srcWidth;
		} else {
			width = srcWidth * height / srcHeight;
			scale = height / (float) srcHeight;
		}

		// compute the scale matrix
		scale = ((int) (1000.0f * scale)) / 1000.0f;
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.preScale(scale, scale);

		// scale the bitmap
		if ((srcWidth == width) && (srcHeight == height)) {
			dstBmp = bitmap.copy(config, true);
		} else {
			try {
				dstBmp = drawScaledBitmap(bitmap, width, height, config);
			} catch (OutOfMemoryError e) {
				dstBmp = drawScaledBitmap(bitmap, width, height,
						Bitmap.Config.RGB_565);
				e.printStackTrace();
			}
		}

		if (recycle) {
			recycleBitmap(bitmap);
		}
		return dstBmp;
	}

	/**
	 * Type 1 mirrors left to right, type 2 top to bottom, and type 3 does both, which equals a
	 * 180-degree turn. Any other type returns null and leaves src untouched. On OutOfMemoryError
	 * it returns null and src is not recycled.
	 */
	public static Bitmap flipBitmap(Bitmap src, int type, boolean bRecycle) {
		// create new matrix object
		Matrix matrix = new Matrix();
		Bitmap bitmap = null;

		try {
			switch (type) {
			case 1: // 水平翻转
				matrix.preScale(-1, 1);
				break;
			case 2:// 垂直翻转
				matrix.preScale(1, -1);
				break;
			case 3:
				matrix.preScale(-1, 1);
				matrix.postScale(1, -1);
				break;

			default:
				return null;
			}

			// create new bitmap object
			bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, true);

			if (bRecycle) {
				try {
					src.recycle();
				} catch (OutOfMemoryError ex) {
				}
			}
		} catch (OutOfMemoryError error) {
		}
		return bitmap;
	}

	// center-crop to a square
	public static Bitmap cropToSquare(Bitmap srcBitmap, boolean bRecycle) {
		// Keeps the centered square whose side is the shorter edge: 400x300 gives x = 50 and a
		// 300x300 crop. A bitmap that is already square comes back as the same object, unrecycled,
		// even when bRecycle is true.
		int w = 0;
		int h = 0;
		int x = 0;
		int y = 0;
		Bitmap cropBmp = srcBitmap;

		try {
			int width = srcBitmap.getWidth();
			int height = srcBitmap.getHeight();
			if (width != height) {
				if (width > height) {
					x = (width - height) / 2;
					w = h = height;
				} else {
					y = (height - width) / 2;
					w = h = width;
				}
				cropBmp = Bitmap.createBitmap(srcBitmap, x, y, w, h);
				// The identity check keeps the result from being freed when createBitmap hands
				// back the source itself.
				if (cropBmp != srcBitmap && bRecycle) {
					srcBitmap.recycle();
				}
			}
		}catch (Exception e) {
			Debug.logException(e);
			cropBmp = null;
		} 

		return cropBmp;
	}

	/**
	 * 将文件读取为Bitmap,以较小的尺寸,节约内存
	 */
	public static Bitmap decodeSampledFile(String pathName, final int reqWidth,
			final int reqHeight, final Bitmap.Config config) {
		final File sourceFile = new File(pathName);
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		FileInputStream fis = null;
		FileInputStream fis2 = null;
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(sourceFile);
			BitmapFactory.decodeStream(fis, null, options);
			try {
				fis.close();
			} catch (IOException e) {
				Debug.logException(e);
			}
			int srcWidth = options.outWidth;
			int srcHeight = options.outHeight;

			// Calculate inSampleSize
			int sampleSize = 1;
			// 优化点：缩小图片时，最好能用2,4,8。。。作为缩小比例，这样效果最好。
			while (srcWidth != 0 && srcHeight != 0
					&& (srcWidth >= reqWidth || srcHeight >= reqHeight)) {
				srcWidth /= 2;
				srcHeight /= 2;
				sampleSize *= 2;
			}

			// No reduction and no EXIF turn are needed, so the full-size image is decoded from the
			// path.
			if (sampleSize <= 1 && BitmapLoader.getExifOrientation(pathName) <= 1) {
				// 解压原图
				final BitmapFactory.Options options2 = new BitmapFactory.Options();
				options2.inDither = false;
				options2.inPreferredConfig = config;
				bitmap = BitmapFactory.decodeFile(pathName, options2);
				return bitmap;
			}

			// Decode with inSampleSize
			final BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = sampleSize;
			options2.inJustDecodeBounds = false;
			options2.inDither = false;
			options2.inPreferredConfig = config;
			// A second stream is opened because the bounds pass has already read through the
			// first.
			fis2 = new FileInputStream(sourceFile);
			bitmap = BitmapFactory.decodeStream(fis2, null, options2);

			final int rotation = BitmapLoader.getExifOrientation(pathName);

			// The cases follow the EXIF orientation values: 2 and 4 are mirrors; 3, 6 and 8 are
			// turns of 180, 90 and 270 degrees; 5 and 7 combine a 90-degree turn with a left-right
			// mirror. Each step recycles the bitmap it replaces.
			switch (rotation) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				bitmap = flipBitmap(bitmap, 1, true);
				break;
			case 3:
				bitmap = rotateBitmap(bitmap, 180, true);
				break;
			case 4:
				bitmap = flipBitmap(bitmap, 2, true);
				break;
			case 5:
				bitmap = flipBitmap(rotateBitmap(bitmap, 90, true), 1, true);
				break;
			case 6:
				bitmap = rotateBitmap(bitmap, 90, true);
				break;
			case 7:
				bitmap = rotateBitmap(flipBitmap(bitmap, 1, true), 90, true);
				break;
			case 8:
				bitmap = rotateBitmap(bitmap, 270, true);
				break;
			}
		} catch (FileNotFoundException e) {
			Debug.logException(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
			if (fis2 != null) {
				try {
					fis2.close();
				} catch (IOException e) {
				}
			}
		}

		return bitmap;
	}

	public static boolean isValid(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	/**
	 * Returns true only when this call freed the bitmap; null or an already recycled bitmap gives
	 * false.
	 */
	public static boolean recycleBitmap(Bitmap bitmap) {
		boolean bRet = false;
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Paints an opaque rounded rectangle on a transparent canvas, then draws src with SRC_IN, so
	 * source pixels survive only inside that shape; the paint colour matters only for its alpha.
	 * On an exception, src is not recycled.
	 */
	public static Bitmap roundCorners(Bitmap src, final int cornerRadius,
			final boolean bRecycle) {
		Bitmap dstBmp = null;

		try {
			dstBmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dstBmp);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = cornerRadius;

			paint.setAntiAlias(true);

			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(src, rect, rect, paint);

			if (bRecycle) {
				recycleBitmap(src);
			}
		} catch (Exception e) {
			Debug.logException(e);
		}

		return dstBmp;
	}
}
