package com.renvozo.gridpuzzle;

import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;

/**
 * Base of the app's fragment screens: they take part in the open-type registry, and swipe-back is
 * allowed unless a screen turns it off.
 */
public abstract class MTFragmentActivity extends TypeOpenFragmentActivity {

	public boolean canSwipeBack() {
		return true;
	}

	@Override
	public boolean shouldRegister() {
		return true;
	}
}
