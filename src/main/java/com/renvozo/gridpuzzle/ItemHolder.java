/*
 * Holds one grid cell's index label and thumbnail, stored as the row view's tag by the adapter.
 */
package com.renvozo.gridpuzzle;

import android.widget.TextView;

import com.renvozo.gridpuzzle.widget.RecyclingImageView;

class ItemHolder {
	final GridPuzzleShareFragment fragment;
	TextView indexView;
	RecyclingImageView thumbView;

	ItemHolder(GridPuzzleShareFragment fragment) {
		this.fragment = fragment;
	}
}
