/*
 * Stand-in for the maker's native library mtcrypt, which can't be had: it serves the two natives
 * com.renvozo.secret.MtSecret calls, mtDesEncode and desVsEncode. Both encode the text's UTF-8
 * bytes with DES (ECB, PKCS#5 padding), handed on to the platform's javax.crypto, and return the
 * result as lower-case hex. The DES key is read at run time from the system property mtcrypt.key,
 * or else the environment variable MTCRYPT_KEY: 16 hex digits. Without it the call throws
 * IllegalStateException. Nothing here decodes. The callers always pass enableKey false and no
 * key, so only the setting's key is used.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int hex_digit(char ch)
{
	return ch >= '0' && ch <= '9' ? ch - '0'
			: ch >= 'a' && ch <= 'f' ? ch - 'a' + 10
			: ch >= 'A' && ch <= 'F' ? ch - 'A' + 10 : -1;
}

/* The key bytes from the setting, or NULL with IllegalStateException thrown. */
static jbyteArray read_key(JNIEnv *env)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring prop = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
			(*env)->NewStringUTF(env, "mtcrypt.key"));
	const char *utf = prop != NULL ? (*env)->GetStringUTFChars(env, prop, NULL) : NULL;
	const char *text = utf != NULL ? utf : getenv("MTCRYPT_KEY");
	jbyte bytes[8];
	int i, ok = text != NULL && strlen(text) == 16;
	jbyteArray key = NULL;

	for (i = 0; ok && i < 8; i++) {
		int high = hex_digit(text[2 * i]), low = hex_digit(text[2 * i + 1]);
		ok = high >= 0 && low >= 0;
		bytes[i] = (jbyte) (high << 4 | low);
	}
	if (utf != NULL)
		(*env)->ReleaseStringUTFChars(env, prop, utf);
	if (ok) {
		key = (*env)->NewByteArray(env, 8);
		(*env)->SetByteArrayRegion(env, key, 0, 8, bytes);
	} else {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
				"mtcrypt: set the system property mtcrypt.key (or MTCRYPT_KEY) to 16 hex digits");
	}
	return key;
}

static jstring des_encode(JNIEnv *env, jstring val)
{
	static const char HEX[] = "0123456789abcdef";
	jbyteArray key = read_key(env), plain, coded;
	jclass specClass, cipherClass;
	jobject spec, cipher;
	jsize len, i;
	jbyte *bytes;
	char *hex;
	jstring result;

	if (key == NULL)
		return NULL;
	specClass = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
	spec = (*env)->NewObject(env, specClass,
			(*env)->GetMethodID(env, specClass, "<init>", "([BLjava/lang/String;)V"),
			key, (*env)->NewStringUTF(env, "DES"));
	cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
	cipher = (*env)->CallStaticObjectMethod(env, cipherClass,
			(*env)->GetStaticMethodID(env, cipherClass, "getInstance",
					"(Ljava/lang/String;)Ljavax/crypto/Cipher;"),
			(*env)->NewStringUTF(env, "DES/ECB/PKCS5Padding"));
	if ((*env)->ExceptionCheck(env))
		return NULL;
	/* 1 is Cipher.ENCRYPT_MODE. */
	(*env)->CallVoidMethod(env, cipher, (*env)->GetMethodID(env, cipherClass, "init",
			"(ILjava/security/Key;)V"), 1, spec);
	plain = (jbyteArray) (*env)->CallObjectMethod(env, val,
			(*env)->GetMethodID(env, (*env)->GetObjectClass(env, val), "getBytes",
					"(Ljava/lang/String;)[B"), (*env)->NewStringUTF(env, "UTF-8"));
	if ((*env)->ExceptionCheck(env))
		return NULL;
	coded = (jbyteArray) (*env)->CallObjectMethod(env, cipher,
			(*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B"), plain);
	if ((*env)->ExceptionCheck(env))
		return NULL;

	len = (*env)->GetArrayLength(env, coded);
	bytes = (*env)->GetByteArrayElements(env, coded, NULL);
	hex = malloc(len * 2 + 1);
	for (i = 0; i < len; i++) {
		hex[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
		hex[2 * i + 1] = HEX[bytes[i] & 0xF];
	}
	hex[len * 2] = '\0';
	(*env)->ReleaseByteArrayElements(env, coded, bytes, JNI_ABORT);
	result = (*env)->NewStringUTF(env, hex);
	free(hex);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_renvozo_secret_MtSecret_mtDesEncode(JNIEnv *env, jclass cls,
		jstring val, jstring key, jboolean enableKey)
{
	return des_encode(env, val);
}

JNIEXPORT jstring JNICALL Java_com_renvozo_secret_MtSecret_desVsEncode(JNIEnv *env, jclass cls,
		jstring val, jboolean enableKey)
{
	return des_encode(env, val);
}
