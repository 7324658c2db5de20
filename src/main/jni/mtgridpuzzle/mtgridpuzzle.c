/*
 * libmtgridpuzzle: the nine-grid image library behind com.mt.mtxx.image.JNI (apkInit and the
 * Cut9 calls that com.mt.core.ImageCutter forwards to).
 *
 * Bitmaps go through JNI calls into android.graphics (BitmapFactory, Bitmap.getPixels,
 * Bitmap.createBitmap, Bitmap.compress); the pixel work is done here on ARGB ints.
 *
 * State kept between calls:
 *  - work:   the picture as loaded, turned upright by its EXIF orientation and scaled down so its
 *            shorter side is at most nWidth and its longer side at most nHeight;
 *  - cur:    work with the current filter applied inside the effect rect (the shown picture,
 *            what Cut9GetShowOralImage returns);
 *  - framed: the last framed square made by Cut9SaveImage (what Cut9SaveBigImage writes).
 * Effect rects are float[]{left, top, right, bottom} in the shown picture's pixel coordinates.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PARAMS 8
#define JPEG_QUALITY 95

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The application context from apkInit; its assets hold the frame pictures. */
static jobject app_context;

static int *work, work_w, work_h;
static int *cur;
static int *framed, framed_side;

static int filter_index;
static int filter_params[MAX_PARAMS];
static int filter_param_count;

static void release_all(void)
{
	free(work);
	free(cur);
	free(framed);
	work = cur = framed = NULL;
	work_w = work_h = framed_side = 0;
	filter_index = 0;
	filter_param_count = 0;
}

static int *copy_pixels(const int *src, int count)
{
	int *dst = malloc((size_t) count * sizeof(int));
	if (dst != NULL)
		memcpy(dst, src, (size_t) count * sizeof(int));
	return dst;
}

/* ---- android.graphics through JNI ---- */

static jobject config_argb8888(JNIEnv *env)
{
	jclass cls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
	jfieldID fid = (*env)->GetStaticFieldID(env, cls, "ARGB_8888",
			"Landroid/graphics/Bitmap$Config;");
	jobject config = (*env)->GetStaticObjectField(env, cls, fid);
	(*env)->DeleteLocalRef(env, cls);
	return config;
}

/* Copies the bitmap's pixels (unpremultiplied ARGB) into a new buffer; NULL on failure. */
static int *bitmap_pixels(JNIEnv *env, jobject bitmap, int *w, int *h)
{
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
	jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
	jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
	jintArray array;
	int *pixels = NULL;

	*w = (*env)->CallIntMethod(env, bitmap, getWidth);
	*h = (*env)->CallIntMethod(env, bitmap, getHeight);
	array = (*env)->NewIntArray(env, *w * *h);
	if (array != NULL) {
		(*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, *w, 0, 0, *w, *h);
		if (!(*env)->ExceptionCheck(env)) {
			pixels = malloc((size_t) *w * *h * sizeof(int));
			if (pixels != NULL)
				(*env)->GetIntArrayRegion(env, array, 0, *w * *h, pixels);
		}
		(*env)->DeleteLocalRef(env, array);
	}
	(*env)->DeleteLocalRef(env, cls);
	return pixels;
}

static void recycle_bitmap(JNIEnv *env, jobject bitmap)
{
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID recycle = (*env)->GetMethodID(env, cls, "recycle", "()V");
	(*env)->CallVoidMethod(env, bitmap, recycle);
	(*env)->DeleteLocalRef(env, cls);
}

/* Bitmap.createBitmap(int[], w, h, ARGB_8888). */
static jobject make_bitmap(JNIEnv *env, const int *pixels, int w, int h)
{
	jclass cls = (*env)->FindClass(env, "android/graphics/Bitmap");
	jmethodID create = (*env)->GetStaticMethodID(env, cls, "createBitmap",
			"([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
	jintArray array = (*env)->NewIntArray(env, w * h);
	jobject config, bitmap = NULL;

	if (array == NULL)
		return NULL;
	(*env)->SetIntArrayRegion(env, array, 0, w * h, pixels);
	config = config_argb8888(env);
	bitmap = (*env)->CallStaticObjectMethod(env, cls, create, array, w, h, config);
	(*env)->DeleteLocalRef(env, array);
	(*env)->DeleteLocalRef(env, config);
	(*env)->DeleteLocalRef(env, cls);
	return bitmap;
}

/* Writes the pixels as a JPEG file through Bitmap.compress; 1 on success, 0 on failure. */
static int write_jpeg(JNIEnv *env, const int *pixels, int w, int h, const char *path)
{
	jobject bitmap = make_bitmap(env, pixels, w, h);
	jclass fosCls, formatCls, bitmapCls;
	jobject format, out;
	jstring jpath;
	jboolean written = JNI_FALSE;

	if (bitmap == NULL || (*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	fosCls = (*env)->FindClass(env, "java/io/FileOutputStream");
	jpath = (*env)->NewStringUTF(env, path);
	out = (*env)->NewObject(env, fosCls,
			(*env)->GetMethodID(env, fosCls, "<init>", "(Ljava/lang/String;)V"), jpath);
	if (out != NULL && !(*env)->ExceptionCheck(env)) {
		formatCls = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
		format = (*env)->GetStaticObjectField(env, formatCls,
				(*env)->GetStaticFieldID(env, formatCls, "JPEG",
						"Landroid/graphics/Bitmap$CompressFormat;"));
		bitmapCls = (*env)->GetObjectClass(env, bitmap);
		written = (*env)->CallBooleanMethod(env, bitmap,
				(*env)->GetMethodID(env, bitmapCls, "compress",
						"(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"),
				format, JPEG_QUALITY, out);
		(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, fosCls, "close", "()V"));
		(*env)->DeleteLocalRef(env, bitmapCls);
		(*env)->DeleteLocalRef(env, format);
		(*env)->DeleteLocalRef(env, formatCls);
		(*env)->DeleteLocalRef(env, out);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		written = JNI_FALSE;
	}
	recycle_bitmap(env, bitmap);
	(*env)->DeleteLocalRef(env, bitmap);
	(*env)->DeleteLocalRef(env, jpath);
	(*env)->DeleteLocalRef(env, fosCls);
	return written ? 1 : 0;
}

/* Opens an asset of the application context and decodes it; NULL when that fails. */
static jobject decode_asset(JNIEnv *env, jstring assetPath)
{
	jclass ctxCls, amCls, isCls, factoryCls;
	jobject assets, stream, bitmap = NULL;

	if (app_context == NULL || assetPath == NULL)
		return NULL;
	ctxCls = (*env)->GetObjectClass(env, app_context);
	assets = (*env)->CallObjectMethod(env, app_context,
			(*env)->GetMethodID(env, ctxCls, "getAssets", "()Landroid/content/res/AssetManager;"));
	(*env)->DeleteLocalRef(env, ctxCls);
	if (assets == NULL || (*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	amCls = (*env)->GetObjectClass(env, assets);
	stream = (*env)->CallObjectMethod(env, assets,
			(*env)->GetMethodID(env, amCls, "open", "(Ljava/lang/String;)Ljava/io/InputStream;"),
			assetPath);
	(*env)->DeleteLocalRef(env, amCls);
	(*env)->DeleteLocalRef(env, assets);
	if (stream == NULL || (*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	factoryCls = (*env)->FindClass(env, "android/graphics/BitmapFactory");
	bitmap = (*env)->CallStaticObjectMethod(env, factoryCls,
			(*env)->GetStaticMethodID(env, factoryCls, "decodeStream",
					"(Ljava/io/InputStream;)Landroid/graphics/Bitmap;"), stream);
	isCls = (*env)->GetObjectClass(env, stream);
	(*env)->CallVoidMethod(env, stream, (*env)->GetMethodID(env, isCls, "close", "()V"));
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, isCls);
	(*env)->DeleteLocalRef(env, stream);
	(*env)->DeleteLocalRef(env, factoryCls);
	return bitmap;
}

/* ---- pixel work ---- */

#define A(c) (((unsigned int) (c) >> 24) & 0xFF)
#define R(c) (((c) >> 16) & 0xFF)
#define G(c) (((c) >> 8) & 0xFF)
#define B(c) ((c) & 0xFF)
#define ARGB(a, r, g, b) ((int) (((unsigned int) (a) << 24) | ((unsigned int) (r) << 16) \
		| ((unsigned int) (g) << 8) | (unsigned int) (b)))

static int clamp255(int v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/*
 * Turns the picture upright by its EXIF orientation (1 normal, 2 mirrored, 3 turned 180,
 * 4 flipped, 5 transposed, 6 turned 90 clockwise, 7 transversed, 8 turned 90 anticlockwise;
 * anything else is left as it is). Returns a new buffer and its size.
 */
static int *orient(const int *src, int w, int h, int orientation, int *ow, int *oh)
{
	int swap = orientation >= 5 && orientation <= 8;
	int dw = swap ? h : w, dh = swap ? w : h;
	int *dst = malloc((size_t) w * h * sizeof(int));
	int x, y, sx, sy;

	if (dst == NULL)
		return NULL;
	for (y = 0; y < dh; y++) {
		for (x = 0; x < dw; x++) {
			switch (orientation) {
			case 2: sx = w - 1 - x; sy = y; break;
			case 3: sx = w - 1 - x; sy = h - 1 - y; break;
			case 4: sx = x; sy = h - 1 - y; break;
			case 5: sx = y; sy = x; break;
			case 6: sx = y; sy = h - 1 - x; break;
			case 7: sx = w - 1 - y; sy = h - 1 - x; break;
			case 8: sx = w - 1 - y; sy = x; break;
			default: sx = x; sy = y; break;
			}
			dst[y * dw + x] = src[sy * w + sx];
		}
	}
	*ow = dw;
	*oh = dh;
	return dst;
}

/* Scales by averaging each destination pixel's area of the source (nearest when enlarging). */
static int *scale(const int *src, int sw, int sh, int dw, int dh)
{
	int *dst = malloc((size_t) dw * dh * sizeof(int));
	int x, y, sx, sy;

	if (dst == NULL)
		return NULL;
	for (y = 0; y < dh; y++) {
		int y0 = (int) ((long) y * sh / dh), y1 = (int) ((long) (y + 1) * sh / dh);
		if (y1 <= y0)
			y1 = y0 + 1;
		for (x = 0; x < dw; x++) {
			int x0 = (int) ((long) x * sw / dw), x1 = (int) ((long) (x + 1) * sw / dw);
			long a = 0, r = 0, g = 0, b = 0, n;
			if (x1 <= x0)
				x1 = x0 + 1;
			for (sy = y0; sy < y1; sy++) {
				for (sx = x0; sx < x1; sx++) {
					int c = src[sy * sw + sx];
					a += A(c); r += R(c); g += G(c); b += B(c);
				}
			}
			n = (long) (y1 - y0) * (x1 - x0);
			dst[y * dw + x] = ARGB(a / n, r / n, g / n, b / n);
		}
	}
	return dst;
}

/*
 * Scales the picture down (never up) so that its shorter side is at most maxShorter and its
 * longer side at most maxLonger.
 */
static int *bound(const int *src, int w, int h, int maxShorter, int maxLonger, int *ow, int *oh)
{
	int shorter = w < h ? w : h, longer = w < h ? h : w;
	double k = 1.0;

	if ((double) maxShorter / shorter < k)
		k = (double) maxShorter / shorter;
	if ((double) maxLonger / longer < k)
		k = (double) maxLonger / longer;
	if (k >= 1.0) {
		*ow = w;
		*oh = h;
		return copy_pixels(src, w * h);
	}
	*ow = (int) (w * k + 0.5);
	*oh = (int) (h * k + 0.5);
	if (*ow < 1)
		*ow = 1;
	if (*oh < 1)
		*oh = 1;
	return scale(src, w, h, *ow, *oh);
}

/*
 * One pixel through a filter: 1 grey, 2 sepia, 3 cool, 4 warm; any other index leaves it as it
 * is. strength (params[0], 0..100) mixes the filtered colour with the plain one.
 */
static int filter_pixel(int c, int index, int strength)
{
	int r = R(c), g = G(c), b = B(c), tr, tg, tb;

	switch (index) {
	case 1: /* grey */
		tr = tg = tb = (299 * r + 587 * g + 114 * b) / 1000;
		break;
	case 2: /* sepia */
		tr = (393 * r + 769 * g + 189 * b) / 1000;
		tg = (349 * r + 686 * g + 168 * b) / 1000;
		tb = (272 * r + 534 * g + 131 * b) / 1000;
		break;
	case 3: /* cool */
		tr = r * 4 / 5;
		tg = g;
		tb = b + (255 - b) / 3;
		break;
	case 4: /* warm */
		tr = r + (255 - r) / 3;
		tg = g;
		tb = b * 4 / 5;
		break;
	default:
		return c;
	}
	tr = clamp255(tr);
	tg = clamp255(tg);
	tb = clamp255(tb);
	return ARGB(A(c), (r * (100 - strength) + tr * strength) / 100,
			(g * (100 - strength) + tg * strength) / 100,
			(b * (100 - strength) + tb * strength) / 100);
}

/* Applies the current filter to the pixels of [l, r) x [t, b) of a w-wide picture. */
static void apply_filter(int *pixels, int w, int l, int t, int r, int b)
{
	int strength = filter_param_count > 0 ? filter_params[0] : 100;
	int x, y;

	if (strength < 0)
		strength = 0;
	if (strength > 100)
		strength = 100;
	for (y = t; y < b; y++)
		for (x = l; x < r; x++)
			pixels[y * w + x] = filter_pixel(pixels[y * w + x], filter_index, strength);
}

static int clampi(int v, int lo, int hi)
{
	return v < lo ? lo : (v > hi ? hi : v);
}

/* ---- natives ---- */

/*
 * Keeps a global reference to the application context, whose assets Cut9SaveImage opens. Later
 * calls read the assets through it each time.
 */
JNIEXPORT jboolean JNICALL
Java_com_mt_mtxx_image_JNI_apkInit(JNIEnv *env, jclass cls, jobject context)
{
	jclass ctxCls = (*env)->GetObjectClass(env, context);
	jobject app = (*env)->CallObjectMethod(env, context,
			(*env)->GetMethodID(env, ctxCls, "getApplicationContext", "()Landroid/content/Context;"));

	(*env)->DeleteLocalRef(env, ctxCls);
	pthread_mutex_lock(&lock);
	if (app_context != NULL)
		(*env)->DeleteGlobalRef(env, app_context);
	app_context = (*env)->NewGlobalRef(env, app != NULL ? app : context);
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

/*
 * Loads the picture fileName, turns it by its EXIF orientation nJuli and bounds its size: the
 * shorter side (across the frame, so it also bounds the framed square) at most nWidth, the longer
 * side (along which the editor scrolls) at most nHeight. nDegree is not used. Returns 1, or 0
 * when the file cannot be decoded.
 */
JNIEXPORT jint JNICALL
Java_com_mt_mtxx_image_JNI_Cut9InitOralImage(JNIEnv *env, jobject thiz, jstring fileName,
		jint nJuli, jint nWidth, jint nHeight, jint nDegree)
{
	jclass factoryCls = (*env)->FindClass(env, "android/graphics/BitmapFactory");
	jclass optsCls = (*env)->FindClass(env, "android/graphics/BitmapFactory$Options");
	jmethodID decodeFile = (*env)->GetStaticMethodID(env, factoryCls, "decodeFile",
			"(Ljava/lang/String;Landroid/graphics/BitmapFactory$Options;)Landroid/graphics/Bitmap;");
	jobject opts = (*env)->NewObject(env, optsCls,
			(*env)->GetMethodID(env, optsCls, "<init>", "()V"));
	jfieldID justBounds = (*env)->GetFieldID(env, optsCls, "inJustDecodeBounds", "Z");
	jfieldID sampleSize = (*env)->GetFieldID(env, optsCls, "inSampleSize", "I");
	jfieldID config = (*env)->GetFieldID(env, optsCls, "inPreferredConfig",
			"Landroid/graphics/Bitmap$Config;");
	jobject bitmap, argb;
	int w, h, shorter, longer, sample = 1, rw, rh;
	int *decoded, *upright;

	pthread_mutex_lock(&lock);
	release_all();

	/* Read the size first, then decode at the largest power-of-two reduction that still leaves
	 * the picture at least as large as its bounds allow. */
	(*env)->SetBooleanField(env, opts, justBounds, JNI_TRUE);
	(*env)->CallStaticObjectMethod(env, factoryCls, decodeFile, fileName, opts);
	w = (*env)->GetIntField(env, opts, (*env)->GetFieldID(env, optsCls, "outWidth", "I"));
	h = (*env)->GetIntField(env, opts, (*env)->GetFieldID(env, optsCls, "outHeight", "I"));
	shorter = w < h ? w : h;
	longer = w < h ? h : w;
	if ((*env)->ExceptionCheck(env) || shorter <= 0) {
		(*env)->ExceptionClear(env);
		pthread_mutex_unlock(&lock);
		return 0;
	}
	while (sample * 2L * nWidth <= shorter && sample * 2L * nHeight <= longer)
		sample *= 2;
	(*env)->SetBooleanField(env, opts, justBounds, JNI_FALSE);
	(*env)->SetIntField(env, opts, sampleSize, sample);
	argb = config_argb8888(env);
	(*env)->SetObjectField(env, opts, config, argb);
	bitmap = (*env)->CallStaticObjectMethod(env, factoryCls, decodeFile, fileName, opts);
	if (bitmap == NULL || (*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		pthread_mutex_unlock(&lock);
		return 0;
	}
	decoded = bitmap_pixels(env, bitmap, &w, &h);
	recycle_bitmap(env, bitmap);
	if (decoded == NULL) {
		pthread_mutex_unlock(&lock);
		return 0;
	}

	upright = orient(decoded, w, h, nJuli, &rw, &rh);
	free(decoded);
	if (upright != NULL)
		work = bound(upright, rw, rh, nWidth, nHeight, &work_w, &work_h);
	free(upright);
	if (work != NULL)
		cur = copy_pixels(work, work_w * work_h);
	if (cur == NULL) {
		release_all();
		pthread_mutex_unlock(&lock);
		return 0;
	}
	pthread_mutex_unlock(&lock);
	return 1;
}

/* The shown picture as it is now (with the current filter inside the effect rect). */
JNIEXPORT jobject JNICALL
Java_com_mt_mtxx_image_JNI_Cut9GetShowOralImage(JNIEnv *env, jobject thiz)
{
	jobject bitmap = NULL;

	pthread_mutex_lock(&lock);
	if (cur != NULL)
		bitmap = make_bitmap(env, cur, work_w, work_h);
	pthread_mutex_unlock(&lock);
	return bitmap;
}

/*
 * Makes the filter (index, params, count) current and applies it to the effect rect of a fresh
 * copy of the loaded picture. Index 0 (or any unknown index) leaves the picture plain.
 */
static jint set_filter(JNIEnv *env, jfloatArray rect, jint index, jintArray params, jint count)
{
	float f[4];
	int n;

	pthread_mutex_lock(&lock);
	if (work == NULL) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	n = params != NULL ? (*env)->GetArrayLength(env, params) : 0;
	if (count < n)
		n = count;
	if (n > MAX_PARAMS)
		n = MAX_PARAMS;
	if (n < 0)
		n = 0;
	if (n > 0)
		(*env)->GetIntArrayRegion(env, params, 0, n, filter_params);
	filter_param_count = n;
	filter_index = index;

	memcpy(cur, work, (size_t) work_w * work_h * sizeof(int));
	(*env)->GetFloatArrayRegion(env, rect, 0, 4, f);
	apply_filter(cur, work_w, clampi((int) (f[0] + 0.5f), 0, work_w),
			clampi((int) (f[1] + 0.5f), 0, work_h), clampi((int) (f[2] + 0.5f), 0, work_w),
			clampi((int) (f[3] + 0.5f), 0, work_h));
	pthread_mutex_unlock(&lock);
	return 1;
}

JNIEXPORT jint JNICALL
Java_com_mt_mtxx_image_JNI_Cut9ChangeFilter(JNIEnv *env, jobject thiz, jfloatArray fMatrix,
		jint nMatrixNum, jintArray nColor, jint nColorNum)
{
	return set_filter(env, fMatrix, nMatrixNum, nColor, nColorNum);
}

JNIEXPORT jint JNICALL
Java_com_mt_mtxx_image_JNI_Cut9MoveFilter(JNIEnv *env, jobject thiz, jfloatArray fMatrix,
		jint nMatrixNum, jintArray nColor, jint nColorNum)
{
	return set_filter(env, fMatrix, nMatrixNum, nColor, nColorNum);
}

/*
 * Makes the framed square: the effect rect cut from the loaded picture, with the current filter,
 * and the frame asset (fileOralName, a path inside the app's assets) merged over it by its alpha.
 * Writes it cut 3x3 as fileOutputName_1.jpg .. _9.jpg in reading order and keeps it for
 * Cut9SaveBigImage.
 * nMatirxNum is not used. Returns 1, or 0 when nothing is loaded or a file cannot be written.
 */
JNIEXPORT jint JNICALL
Java_com_mt_mtxx_image_JNI_Cut9SaveImage(JNIEnv *env, jobject thiz, jstring fileOralName,
		jstring fileOutputName, jfloatArray fMatrix, jint nMatirxNum)
{
	float f[4];
	int l, t, side, y, i, piece, ok = 1;
	int *square, *tile;
	jobject frame;
	const char *prefix;
	char *path;

	pthread_mutex_lock(&lock);
	if (work == NULL) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	(*env)->GetFloatArrayRegion(env, fMatrix, 0, 4, f);
	side = (int) (((f[2] - f[0]) < (f[3] - f[1]) ? (f[2] - f[0]) : (f[3] - f[1])) + 0.5f);
	side = clampi(side, 0, work_w < work_h ? work_w : work_h);
	side -= side % 3;
	if (side < 3) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	l = clampi((int) (f[0] + 0.5f), 0, work_w - side);
	t = clampi((int) (f[1] + 0.5f), 0, work_h - side);

	square = malloc((size_t) side * side * sizeof(int));
	tile = malloc((size_t) (side / 3) * (side / 3) * sizeof(int));
	if (square == NULL || tile == NULL) {
		free(square);
		free(tile);
		pthread_mutex_unlock(&lock);
		return 0;
	}
	for (y = 0; y < side; y++)
		memcpy(square + y * side, work + (t + y) * work_w + l, (size_t) side * sizeof(int));
	apply_filter(square, side, 0, 0, side, side);

	frame = decode_asset(env, fileOralName);
	if (frame != NULL) {
		int fw, fh, *fpx = bitmap_pixels(env, frame, &fw, &fh), *fs;
		recycle_bitmap(env, frame);
		(*env)->DeleteLocalRef(env, frame);
		fs = fpx != NULL ? scale(fpx, fw, fh, side, side) : NULL;
		free(fpx);
		if (fs != NULL) {
			for (i = 0; i < side * side; i++) {
				int c = fs[i], p = square[i], a = A(c);
				square[i] = ARGB(255, (R(c) * a + R(p) * (255 - a)) / 255,
						(G(c) * a + G(p) * (255 - a)) / 255,
						(B(c) * a + B(p) * (255 - a)) / 255);
			}
			free(fs);
		}
	}
	free(framed);
	framed = square;
	framed_side = side;

	prefix = (*env)->GetStringUTFChars(env, fileOutputName, NULL);
	path = malloc(strlen(prefix) + 16);
	piece = side / 3;
	for (i = 0; i < 9 && path != NULL; i++) {
		int col = i % 3, row = i / 3;
		for (y = 0; y < piece; y++)
			memcpy(tile + y * piece, square + (row * piece + y) * side + col * piece,
					(size_t) piece * sizeof(int));
		sprintf(path, "%s_%d.jpg", prefix, i + 1);
		ok &= write_jpeg(env, tile, piece, piece, path);
	}
	(*env)->ReleaseStringUTFChars(env, fileOutputName, prefix);
	free(path);
	free(tile);
	pthread_mutex_unlock(&lock);
	return ok;
}

/* Writes the framed square made by the last Cut9SaveImage as fileOualName.jpg; 1, or 0. */
JNIEXPORT jint JNICALL
Java_com_mt_mtxx_image_JNI_Cut9SaveBigImage(JNIEnv *env, jobject thiz, jstring fileOualName)
{
	const char *prefix;
	char *path;
	int ok = 0;

	pthread_mutex_lock(&lock);
	if (framed != NULL) {
		prefix = (*env)->GetStringUTFChars(env, fileOualName, NULL);
		path = malloc(strlen(prefix) + 8);
		if (path != NULL) {
			sprintf(path, "%s.jpg", prefix);
			ok = write_jpeg(env, framed, framed_side, framed_side, path);
			free(path);
		}
		(*env)->ReleaseStringUTFChars(env, fileOualName, prefix);
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

/* Frees the pictures; the application context stays for the next picture. */
JNIEXPORT jint JNICALL
Java_com_mt_mtxx_image_JNI_Cut9ReleaseMemory(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	release_all();
	pthread_mutex_unlock(&lock);
	return 1;
}
