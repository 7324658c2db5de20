package com.renvozo.gridpuzzle.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that holds a RecyclableBitmapDrawable while it shows it and lets it go when the
 * drawable is replaced or the view leaves the window.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		final Drawable previous = getDrawable();
		super.setImageDrawable(drawable);
		if (drawable instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable) drawable).setHeld(true);
		}
		if (previous instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable) previous).setHeld(false);
		}
	}
}
