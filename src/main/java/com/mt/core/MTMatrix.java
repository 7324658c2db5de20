/*
 * Holds a native matrix object through an int handle. Loading the class links the native library,
 * and the constructor creates the native instance. The object is released only when the garbage
 * collector finalizes the Java object. The native operations all take that handle as their first
 * argument.
 */
package com.mt.core;

import android.util.Log;

public class MTMatrix {
	
	/**
	 * Runs once, when the class is first used, so the library is linked before the constructor
	 * calls native_create; if the library cannot be loaded, UnsatisfiedLinkError is thrown here.
	 */
	static
    {
        System.loadLibrary("mtskia");
    }
	
	/**
	 * The handle is final, so the value passed to finalizer is the same one that native_create
	 * returned.
	 */
	public final int nativeHandle;
	
	public MTMatrix(){
		Log.i("lier", "Java-->Matrix create");
		nativeHandle=native_create(0);
	}
	
	/**
	 * Each operation is static and receives the instance handle explicitly rather than reading a
	 * field.
	 */
	private static native int native_create(int data);
	private static native void finalizer(int native_instance);
	private static native void native_reset(int native_instance);
	private static native void native_setTranslate(int native_instance, float dx, float dy);
	private static native void native_setScale(int native_instance, float sx, float sy, float px, float py);
	private static native void native_setScale(int native_instance, float sx, float sy);
	private static native void native_setRotate(int native_instance, float degrees);
	private static native void native_setRotate(int native_instance, float degrees, float px, float py);
    private static native boolean native_mapRect(int native_instance, int[] rect, int[] src);
    private static native boolean native_postScale(int native_instance, float sx, float sy, float px, float py);
    private static native boolean native_postScale(int native_instance, float sx, float sy);
    private static native boolean native_postRotate(int native_instance, float degrees, float px, float py);
    private static native boolean native_postRotate(int native_instance, float degrees);
    private static native boolean native_postTranslate(int native_instance, float dx, float dy);
    private static native boolean native_preScale(int native_instance, float sx, float sy);
    private static native boolean native_preRotate(int native_instance, float degrees, float px, float py);
    private static native boolean native_preRotate(int native_instance, float degrees);
	
	
	/**
	 * Release depends on GC timing: there is no explicit release method, and the handle must not
	 * be used after this runs.
	 */
	@Override
	protected void finalize(){
		Log.i("lier", "Matrix finalize");
		finalizer(nativeHandle);
	}
}
