/*
 * A BitmapDrawable whose bitmap is recycled once it is no longer held. setHeld(true) increments
 * the hold count and marks the drawable recyclable. setHeld(false) decrements the count and then
 * checks whether to recycle. For example, two holds followed by two releases bring holdCount to 0,
 * and the second release recycles the bitmap. A drawable that was never held stays non-recyclable.
 */
package com.renvozo.gridpuzzle.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclableBitmapDrawable extends BitmapDrawable {

	private int useCount;
	private int holdCount;
	private boolean recyclable;

	/**
	 * Recycles only when both counters are at or below zero, the drawable is recyclable, and the
	 * bitmap exists and is not already recycled.
	 */
	private synchronized void recycleIfUnused() {
		if (useCount <= 0 && holdCount <= 0 && recyclable && isBitmapValid()) {
			getBitmap().recycle();
		}
	}

	private synchronized boolean isBitmapValid() {
		Bitmap bmp = getBitmap();
		return bmp != null && !bmp.isRecycled();
	}

	public void setHeld(boolean held) {
		synchronized (this) {
			if (held) { // lock
				holdCount++;
				recyclable = true;
			} else { // unlock
				holdCount--;
			}
		}
		// Runs after leaving the block, but the method is synchronized itself, so the check sees a
		// consistent count.
		recycleIfUnused();
	}
}
