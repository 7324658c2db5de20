package com.renvozo.gridpuzzle;

import android.os.Bundle;

/**
 * Share screen of the nine-grid cut. It hosts GridPuzzleShareFragment, whose arguments are this
 * intent's extras (KEY_GRID_PUZZLE_FRAME_PATH, KEY_GRID_PUZZLE_EFFECT_RECT).
 */
public class GridPuzzleShareActivity extends MTFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content,
							GridPuzzleShareFragment.newInstance(getIntent().getExtras()),
							GridPuzzleShareFragment.CLASS_NAME).commit();
		}
	}
}
