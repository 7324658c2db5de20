/*
 * Keeps one shared Toast that ensureToast builds. showText, showTextRes, showTextWithDuration and
 * showLongText reuse that toast, so ensureToast must run before them. showToast instead builds a
 * fresh centered toast on each call.
 */
package com.renvozo.library.util.ui.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastHelper {

	private static Toast toast = null;
	private static WeakReference<Context> contextRef = null;

	public static int SHORT_DURATION = Toast.LENGTH_SHORT;
	public static int LONG_DURATION = Toast.LENGTH_LONG;

	public static void showTextRes(int resId) {
		try {

			toast.setText(resId);
			toast.show();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	public static void ensureToast(Context context) {
		// The context is compared by identity, so passing a different Context object replaces the
		// toast even when the old one is still alive.
		if (contextRef == null
				|| contextRef.get() != context
				|| toast == null) {
			contextRef = new WeakReference<Context>(context);
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
	}

	public static void showToast(Context context, final String message) {
		try {
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	public static void showText(final String message) {
		try {
			toast.setText(message);
			toast.show();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	public static void showTextWithDuration(final String message, final int duration) {
		int durationTemp = duration;
		// Any value outside LENGTH_SHORT to LENGTH_LONG becomes short; for example, 5 is shown as
		// LENGTH_SHORT.
		if (durationTemp < Toast.LENGTH_SHORT || durationTemp > Toast.LENGTH_LONG)
			durationTemp = Toast.LENGTH_SHORT;
		if(toast != null) {
			toast.setDuration(durationTemp);
			toast.setText(message);
			toast.show();
		}
	}

	public static void showLongText(final String message) {
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setText(message);
		toast.show();
	}
}
