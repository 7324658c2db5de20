/*
 * Callback that GridStylePopup invokes when the user clicks a style different from the current
 * one.
 */
package com.renvozo.gridpuzzle.widget;

public interface OnStyleSelectedListener {
	void onStyleSelected(GridStyle style);
}
