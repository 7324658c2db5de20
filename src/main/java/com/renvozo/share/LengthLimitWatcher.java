/*
 * Enforces the share length limit. Before each edit the current text is saved. After it, the
 * length is recounted and shown as "n/140". When it exceeds maxTextLength, a toast appears, the
 * edit is undone with emoticons reapplied, and the cursor moves to the end.
 */
package com.renvozo.share;

import android.text.Editable;
import android.text.TextWatcher;

import com.renvozo.library.util.ui.toast.ToastHelper;
import com.mt.util.download.StringUtils;
import com.nine.pic.R;

class LengthLimitWatcher implements TextWatcher {
	
	final SinaShareActivity activity;
	private int selectionStart;
	private int selectionEnd;
	private String lastText;

	LengthLimitWatcher(SinaShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		int byteLength = StringUtils.getByteLength(activity.contentEditText.getText().toString());
		// Half the byte count rounded up. For example, 5 bytes gives 5 / 2 + 5 % 2 = 2 + 1 = 3.
		activity.textLength = byteLength / 2 + byteLength % 2;

		activity.textNumView.setText(activity.textLength+"/140");
		this.selectionStart = activity.contentEditText.getSelectionStart();
		this.selectionEnd = activity.contentEditText.getSelectionEnd();

		if (activity.textLength > activity.maxTextLength) {
			ToastHelper
					.showLongText(activity
							.getString(R.string.share_max_length));

			// With a selected range, that range and the character before it are cut. Otherwise the
			// text reverts to lastText.
			if (this.selectionStart != this.selectionEnd) {
				editable.delete(this.selectionStart - 1,
						this.selectionEnd);
				activity.contentEditText.setText(activity
						.applyEmoticons(editable.toString()));
			} else {
				activity.contentEditText.setText(activity
						.applyEmoticons(this.lastText));
			}
			activity.contentEditText.setSelection(activity.contentEditText
					.length());
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Saved here so afterTextChanged can restore the pre-edit text.
		this.lastText = activity.contentEditText.getText().toString();
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
