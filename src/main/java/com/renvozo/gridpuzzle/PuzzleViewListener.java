package com.renvozo.gridpuzzle;

/**
 * Implemented by the activity that hosts BottomBarFragment.
 */
public interface PuzzleViewListener {
	void onFilterSelected(FilterItem filter);

	boolean canDismiss();
}
