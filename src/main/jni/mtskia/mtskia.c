/*
 * libmtskia: the native side of com.mt.core.MTMatrix. Only the two natives Java calls are
 * written: native_create makes a 3x3 identity matrix and returns its handle (an index into a
 * table, so it fits Java's int on 32- and 64-bit machines), finalizer frees it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define MAX_MATRICES 1024

static float *matrices[MAX_MATRICES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Returns the handle (slot + 1) of a new identity matrix, 0 when none can be made. */
JNIEXPORT jint JNICALL
Java_com_mt_core_MTMatrix_native_1create(JNIEnv *env, jclass cls, jint data)
{
	int i, handle = 0;

	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_MATRICES; i++) {
		if (matrices[i] == NULL) {
			float *m = calloc(9, sizeof(float));
			if (m != NULL) {
				m[0] = m[4] = m[8] = 1.0f;
				matrices[i] = m;
				handle = i + 1;
			}
			break;
		}
	}
	pthread_mutex_unlock(&lock);
	return handle;
}

JNIEXPORT void JNICALL
Java_com_mt_core_MTMatrix_finalizer(JNIEnv *env, jclass cls, jint handle)
{
	pthread_mutex_lock(&lock);
	if (handle > 0 && handle <= MAX_MATRICES) {
		free(matrices[handle - 1]);
		matrices[handle - 1] = NULL;
	}
	pthread_mutex_unlock(&lock);
}
