package com.renvozo.gridpuzzle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mt.mtxx.image.BitmapUtils;

/**
 * 九格编辑区: the picture under the style's frame inside a square. A drag moves the picture and a
 * pinch zooms it (ScaleListener). The picture always covers the square once a gesture ends.
 */
public class GridPuzzleView extends ViewGroup {
	public static final String TAG = GridPuzzleView.class.getSimpleName();

	/**
	 * The plain picture given to setBitmap. alternateBitmap is shown in its place (the filtered
	 * picture) until a gesture switches back to the plain one, which sets bitmapChanged.
	 */
	Bitmap bitmap;
	Bitmap alternateBitmap;
	boolean bitmapChanged;
	boolean scrolled;
	/**
	 * Set by a pinch, so the rest of the gesture does not drag.
	 */
	boolean scrollLocked;
	/**
	 * The picture's size when it just covers the square.
	 */
	int realWidth, realHeight;
	ImageView puzzleImageView;
	private ImageView overlayView;
	private ScaleGestureDetector scaleDetector;
	private ScaleStateListener listener;
	private Rect pendingRect;
	private boolean placed;
	private Rect downRect;
	private float lastX, lastY;

	public GridPuzzleView(Context context) {
		super(context);
		puzzleImageView = new ImageView(context);
		puzzleImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		overlayView = new ImageView(context);
		overlayView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(puzzleImageView);
		addView(overlayView);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
	}

	public void setChangeGridPuzzleViewRectListener(ScaleStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the picture. A null rect covers the square, centred; otherwise the picture takes the
	 * rect that getPuzzleViewRect() gave before.
	 */
	public void setBitmap(Bitmap bitmap, Rect rect) {
		this.bitmap = bitmap;
		alternateBitmap = null;
		pendingRect = rect;
		placed = false;
		puzzleImageView.setImageBitmap(bitmap);
		if (isSquare()) {
			placePicture();
		}
	}

	public void setOverlayBitmap(Bitmap overlay) {
		overlayView.setImageBitmap(overlay);
	}

	/**
	 * Shows newBitmap in place of the plain picture, or the plain picture when original is true.
	 */
	public void switchBitmap(Bitmap newBitmap, boolean original) {
		alternateBitmap = original ? null : newBitmap;
		puzzleImageView.setImageBitmap(original ? bitmap : newBitmap);
	}

	public void recycleBitmaps() {
		puzzleImageView.setImageDrawable(null);
		overlayView.setImageDrawable(null);
		BitmapUtils.recycleBitmap(alternateBitmap);
		BitmapUtils.recycleBitmap(bitmap);
		alternateBitmap = null;
		bitmap = null;
	}

	public boolean isScrolled() {
		return scrolled;
	}

	public void setScrolled(boolean scrolled) {
		this.scrolled = scrolled;
	}

	/**
	 * The picture's bounds inside this view, or null before it is shown.
	 */
	public Rect getPuzzleViewRect() {
		return placed ? imageRect() : null;
	}

	/**
	 * The square's part of the picture as {left, top, right, bottom}, in the pixels of the bitmap
	 * given to setBitmap. All 0 before the picture is shown.
	 */
	public float[] getEffectRect() {
		float[] rect = new float[4];
		if (placed && bitmap != null) {
			float scaleX = bitmap.getWidth() / (float) puzzleImageView.getWidth();
			float scaleY = bitmap.getHeight() / (float) puzzleImageView.getHeight();
			rect[0] = -puzzleImageView.getLeft() * scaleX;
			rect[1] = -puzzleImageView.getTop() * scaleY;
			rect[2] = (getWidth() - puzzleImageView.getLeft()) * scaleX;
			rect[3] = (getHeight() - puzzleImageView.getTop()) * scaleY;
		}
		return rect;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The view takes the largest square of its parent. ScaleListener reads that side from the
		// layout params.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		int side = Math.min(w, h);
		if (params.width != side || params.height != side) {
			params.width = side;
			params.height = side;
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			setLayoutParams(params);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		overlayView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		puzzleImageView.measure(
				MeasureSpec.makeMeasureSpec(puzzleImageView.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(puzzleImageView.getHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		overlayView.layout(0, 0, r - l, b - t);
		// The picture keeps the bounds the gestures gave it.
		Rect rect = imageRect();
		puzzleImageView.layout(rect.left, rect.top, rect.right, rect.bottom);
		if (!placed && bitmap != null && isSquare()) {
			placePicture();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!placed || bitmap == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scrollLocked = false;
				downRect = imageRect();
				lastX = event.getX();
				lastY = event.getY();
				if (listener != null) {
					listener.setInteractive(true);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				scrollLocked = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scrollLocked) {
					moveBy((int) (event.getX() - lastX), (int) (event.getY() - lastY));
					lastX = event.getX();
					lastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				coverSquare();
				if (listener != null) {
					listener.setInteractive(false);
					// A picture that moved gets its filter again on the new rect.
					if (!imageRect().equals(downRect)) {
						bitmapChanged = false;
						listener.reset();
					}
				}
				break;
			default:
				break;
		}
		return true;
	}

	private boolean isSquare() {
		return getWidth() > 0 && getWidth() == getHeight()
				&& getLayoutParams().width == getWidth();
	}

	private Rect imageRect() {
		return new Rect(puzzleImageView.getLeft(), puzzleImageView.getTop(),
				puzzleImageView.getRight(), puzzleImageView.getBottom());
	}

	private void placePicture() {
		int side = getWidth();
		float scale = side / (float) Math.min(bitmap.getWidth(), bitmap.getHeight());
		realWidth = Math.round(bitmap.getWidth() * scale);
		realHeight = Math.round(bitmap.getHeight() * scale);
		if (pendingRect != null) {
			puzzleImageView.layout(pendingRect.left, pendingRect.top, pendingRect.right,
					pendingRect.bottom);
		} else {
			int left = (side - realWidth) / 2;
			int top = (side - realHeight) / 2;
			puzzleImageView.layout(left, top, left + realWidth, top + realHeight);
		}
		placed = true;
		coverSquare();
	}

	private void moveBy(int dx, int dy) {
		int width = puzzleImageView.getWidth();
		int height = puzzleImageView.getHeight();
		int left = clamp(puzzleImageView.getLeft() + dx, getWidth() - width);
		int top = clamp(puzzleImageView.getTop() + dy, getHeight() - height);
		if (left != puzzleImageView.getLeft() || top != puzzleImageView.getTop()) {
			if (BitmapUtils.isValid(alternateBitmap) && alternateBitmap != bitmap) {
				bitmapChanged = true;
				switchBitmap(bitmap, false);
			}
			scrolled = true;
			puzzleImageView.layout(left, top, left + width, top + height);
		}
	}

	/**
	 * A picture zoomed out below the cover size grows back to it about its centre; then it is
	 * moved so that it covers the square.
	 */
	private void coverSquare() {
		int width = puzzleImageView.getWidth();
		int height = puzzleImageView.getHeight();
		int left = puzzleImageView.getLeft();
		int top = puzzleImageView.getTop();
		if (width < realWidth || height < realHeight) {
			left += (width - realWidth) / 2;
			top += (height - realHeight) / 2;
			width = realWidth;
			height = realHeight;
		}
		left = clamp(left, getWidth() - width);
		top = clamp(top, getHeight() - height);
		puzzleImageView.layout(left, top, left + width, top + height);
	}

	private static int clamp(int value, int min) {
		return Math.max(min, Math.min(0, value));
	}
}
