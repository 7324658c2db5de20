/*
 * Declares native entry points, one static and the rest per instance, and holds a single shared
 * ImageCutter. getCut9Control creates it on the first call, under the class lock, and takes its
 * native bridge from a NativeInitializer built with that first caller's context. Later calls
 * return the same object and ignore their context.
 */
package com.mt.mtxx.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvozo.library.util.Debug.Debug;
import com.mt.core.ImageCutter;
import com.mt.core.NativeInitializer;

public class JNI {

	// 通过NDK调用达到CHECK目的
	public static native boolean apkInit(Context context);

	public native int apkValidate(Context context);

	public native int NDKCheckColorARGB8888Index(Bitmap bitmap);
	public native int PuzzleNDKCheckColorARGB8888Index(Bitmap bitmap);

	private static ImageCutter cut9Control=null;

	public native int Cut9InitOralImage(String fileName ,int nJuli ,int nWidth ,int nHeight ,int nDegree);
	public native int Cut9ChangeFilter(float [] fMatrix,int nMatrixNum,int [] nColor,int nColorNum);
	public native int Cut9MoveFilter(float [] fMatrix,int nMatrixNum,int [] nColor,int nColorNum);
	public native Bitmap Cut9GetShowOralImage();
	public native int Cut9SaveImage(String fileOralName , String fileOutputName ,float [] fMatrix,int nMatirxNum);
	public native int Cut9ReleaseMemory();
	public native int Cut9SaveBigImage(String fileOualName);

	public static  synchronized ImageCutter getCut9Control(Context context){
		Debug.log("mttest","Cut9Control");
		if(cut9Control==null)
		{
			Debug.log("mttest","new Cut9Control");
			cut9Control=new ImageCutter();
			NativeInitializer initializer=new NativeInitializer(context);
			cut9Control.setJni(initializer.getJni());
		}

		return cut9Control;
	}

}
