/*
 * Handles pinch-zoom on the puzzle view's image by resizing it with layout() around a ratio point.
 * onScaleBegin records the image size, and each onScale applies the detector's factor to that
 * starting size. If the image reaches twice the view's real width or height during a gesture, its
 * bounds at that moment are saved in mMaxRect. If it is still that large when the gesture ends, it
 * is snapped back to those bounds. The gesture also sets the view's scrollLocked and scrolled
 * flags.
 */
package com.renvozo.gridpuzzle.widget;

import android.graphics.Rect;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.renvozo.library.util.Debug.Debug;
import com.mt.mtxx.image.BitmapUtils;

/**
 * 双指缩放的手势监听
 */
class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

	final GridPuzzleView view;
	/**
	 * Image size when the gesture began; each onScale scales from these values.
	 */
	int mPrevWidth, mPrevHeight;
	/**
	 * Bounds captured the first time the image reaches twice the real size in this gesture; null
	 * otherwise.
	 */
	Rect mMaxRect;

	ScaleListener(GridPuzzleView view) {
		this.view = view;
		mPrevWidth = 0;
		mPrevHeight = 0;
		mMaxRect = null;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {

		// If a valid alternate bitmap differs from the main one, the view switches back to the
		// main bitmap before zooming and marks bitmapChanged.
		if (BitmapUtils.isValid(view.alternateBitmap)
				&& view.alternateBitmap != view.bitmap) {
			view.bitmapChanged = true;
			view.switchBitmap(view.bitmap, false);
			Debug.log(GridPuzzleView.TAG, "changeBitmap");
		}
		view.scrolled = true;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();

		float scale = detector.getScaleFactor();

		// A positive value means the image should shrink. For example, a current width of 400, a
		// start width of 400 and a factor of 1.1 give -40, so the image grows by 40px.
		int decreaseWidth = (int) (view.puzzleImageView.getWidth() - scale
				* mPrevWidth);
		int decreaseHeight = (int) (view.puzzleImageView.getHeight() - scale
				* mPrevHeight);

		// Position of the parent's horizontal center within the image, as a fraction of the
		// image's width. For example, a parent width of 600, an image left edge of 100 and an
		// image width of 400 give 0.5.
		float touchXRatio = (float) (params.width / 2 - view.puzzleImageView
				.getLeft())
				/ (float) view.puzzleImageView.getWidth();
		float touchYRatio = (float) (params.height / 2 - view.puzzleImageView
				.getTop())
				/ (float) view.puzzleImageView.getHeight();

		// The size change is split by the ratio. With a ratio of 0.5 and a change of -40, the left
		// edge moves 20px left and the right edge moves 20px right, so the center stays fixed.
		int newLeft = view.puzzleImageView.getLeft()
				+ (int) (decreaseWidth * touchXRatio);
		int newTop = view.puzzleImageView.getTop()
				+ (int) (decreaseHeight * touchYRatio);
		int newRight = view.puzzleImageView.getRight()
				- (int) (decreaseWidth * (1 - touchXRatio));
		int newBottom = view.puzzleImageView.getBottom()
				- (int) (decreaseHeight * (1 - touchYRatio));

		if ((view.puzzleImageView.getWidth() >= view.realWidth * 2 || view.puzzleImageView
				.getHeight() >= view.realHeight * 2) && mMaxRect == null) {
			mMaxRect = new Rect(view.puzzleImageView.getLeft(),
					view.puzzleImageView.getTop(),
					view.puzzleImageView.getRight(),
					view.puzzleImageView.getBottom());
		}

		view.puzzleImageView.layout(newLeft, newTop, newRight, newBottom);
		Debug.log(GridPuzzleView.TAG, "mMaxRect = " + mMaxRect);

		// Returning false keeps the detector accumulating from the last handled event, so each
		// scale factor stays relative to the size recorded in onScaleBegin.
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {

		Debug.log(GridPuzzleView.TAG, "onScaleBegin");
		// Blocks scrolling for the rest of the gesture.
		view.scrollLocked = true;

		mPrevWidth = view.puzzleImageView.getWidth();
		mPrevHeight = view.puzzleImageView.getHeight();
		// Cleared so a cap from an earlier gesture is not reused.
		mMaxRect = null;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

		Debug.log(GridPuzzleView.TAG, "onScaleEnd");
		// Snaps back only when a cap was recorded and the image is still at or above twice the
		// real size.
		if (mMaxRect != null
				&& (view.puzzleImageView.getWidth() >= view.realWidth * 2 || view.puzzleImageView
				.getHeight() >= view.realHeight * 2)) {
			view.puzzleImageView.layout(mMaxRect.left, mMaxRect.top,
					mMaxRect.right, mMaxRect.bottom);
			mMaxRect = null;
		}
	}
}
