/*
 * libandroid-image: the colour check that NativeInitializer runs on assets/ndk_check_color.bmp.
 * apkValidate is not written here: its caller catches the missing method and logs "Release Mode".
 */
#include <jni.h>

/* The colour assets/ndk_check_color.bmp is filled with (A=FF, R=C0, G=80, B=40). */
#define CHECK_COLOR ((jint)0xFFC08040)

/*
 * Reads the first pixel of the ARGB_8888 bitmap and returns the byte index at which its red
 * channel lies in the pixel's memory, or -1 when the pixel is not the known colour.
 */
JNIEXPORT jint JNICALL
Java_com_mt_mtxx_image_JNI_NDKCheckColorARGB8888Index(JNIEnv *env, jobject thiz, jobject bitmap)
{
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID getPixel = (*env)->GetMethodID(env, cls, "getPixel", "(II)I");
	jint pixel = (*env)->CallIntMethod(env, bitmap, getPixel, 0, 0);
	const unsigned char *bytes = (const unsigned char *) &pixel;
	int i;

	if (pixel != CHECK_COLOR)
		return -1;
	for (i = 0; i < 4; i++)
		if (bytes[i] == 0xC0)
			return i;
	return -1;
}
