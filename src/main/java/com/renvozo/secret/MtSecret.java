/*
 * Java entry points to native string-encoding functions in the mtcrypt library. The static block
 * loads that library when the class is first initialised, so it is in place before any native
 * method runs. Only the public wrappers are called from Java, and each one checks for null before
 * it crosses into native code.
 */
package com.renvozo.secret;

import android.util.Log;

public class MtSecret {

    static {
        System.loadLibrary("mtcrypt");
    }

    private static native String mtDesEncode(String val, String key, boolean enableKey);

    private static native String desVsEncode(String val, boolean enableKey);
    
    private static native String DesEncodeWithKeyIndex(String val, int keyIndex);

    /**
     * A null val is logged and gives null without a native call. Otherwise the key is passed on
     * with enableKey fixed to false.
     */
    public static String encodeWithKey(String val, String key) {
        String ret = null;
        if (val != null) {
            ret = mtDesEncode(val, key, false);
        } else {
            Log.e("lier", "val is null");
        }
        return ret;
    }

    /**
     * A null val gives null without a native call. enableKey is passed on unchanged.
     */
    public static String encodeVs(String val, boolean enableKey) {
        String ret = null;
        if (val != null) {
            ret = desVsEncode(val, enableKey);
        } else {
            Log.e("lier", "val is null");
        }
        return ret;
    }

}
