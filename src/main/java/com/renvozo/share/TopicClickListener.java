/*
 * Topic button: inserts a pair of # marks at the cursor and places the cursor between them. It
 * refuses once the text has reached the length limit.
 */
package com.renvozo.share;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renvozo.library.util.ui.toast.ToastHelper;
import com.nine.pic.R;

class TopicClickListener implements View.OnClickListener {

	final SinaShareActivity activity;

	TopicClickListener(SinaShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Insertion is allowed only while textLength is below maxTextLength. At or above it, a
		// toast is shown.
		if (activity.textLength < activity.maxTextLength) {
			// If the face grid is open, it is hidden and the keyboard is toggled back, so typing
			// can go on inside the marks.
			if (activity.faceGridState == SinaShareActivity.stateFaceShown) {
				activity.faceGrid.setVisibility(View.GONE);
				activity.faceGridState = SinaShareActivity.stateIdle;
				activity.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			activity.contentEditText.getEditableText().insert(activity.contentEditText.getSelectionStart(), "##");
			// Moves the cursor back one place from where the insert left it, so the topic is typed
			// between the two # marks.
			activity.contentEditText.setSelection(activity.contentEditText.getSelectionStart() - 1);
		} else {
			ToastHelper.showLongText(activity.getString(R.string.share_max_length));
		}
	}

}
