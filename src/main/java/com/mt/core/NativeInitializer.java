/*
 * Links two native libraries on class load, then the constructor validates and initializes a JNI
 * instance with the given context. It finishes by decoding an asset bitmap and passing it to a
 * native color check. Callers get the initialized instance from getJni.
 */
package com.mt.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvozo.library.util.Debug.Debug;
import com.mt.mtxx.image.JNI;

import java.io.IOException;
import java.io.InputStream;

public class NativeInitializer {

    /**
     * Kept so that getJni can repeat initialization later.
     */
    private Context context;

    static {
        try {
            System.loadLibrary("android-image");
            System.loadLibrary("mtgridpuzzle");
        } catch (UnsatisfiedLinkError e) {
            System.loadLibrary("android-image");
            System.loadLibrary("mtgridpuzzle");
        }
    }


    public NativeInitializer(Context context) {
        this.context = context;
        initNative(context);
    }

    /**
     * Field initializers run before the constructor body, so jni is already non-null when the
     * constructor calls initNative.
     */
    private JNI jni = new JNI();

    /**
     * Each step has its own try so that a failure does not skip the later steps; validation
     * catches Throwable, including Errors such as UnsatisfiedLinkError, while apkInit catches only
     * Exception.
     */
    private void initNative(Context context) {
        try {
            jni.apkValidate(context);
        } catch (java.lang.Throwable e) {
            Debug.log("Release Mode");
        }

        try {
            jni.apkInit(context);
        } catch (Exception e) {
            Debug.log("Native init error");
        }
        try {
            InputStream is = context.getAssets().open(
                    "ndk_check_color.bmp");
            checkColorBitmap(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public float scale = 1.0F;

    private void checkColorBitmap(InputStream stream) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // Decodes at full size (sample size 1) as ARGB_8888, so the native check receives 32-bit
        // pixels.
        ops.inJustDecodeBounds = false;
        ops.inSampleSize = 1;
        ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
        ops.inPurgeable = true;
        ops.inInputShareable = true;
        Bitmap source = BitmapFactory.decodeStream(stream, null, ops);

        jni.NDKCheckColorARGB8888Index(source);

        // The bitmap is not used after the native call returns, so its pixels are freed at once.
        source.recycle();
    }

    /**
     * Normally returns the instance built in the constructor; the whole init sequence runs again
     * only when jni is null.
     */
    public JNI getJni() {
        if (jni == null) {
            jni = new JNI();
            initNative(context);
        }
        return jni;

    }
}
