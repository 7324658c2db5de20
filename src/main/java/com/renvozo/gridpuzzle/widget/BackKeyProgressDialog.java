/*
 * A progress dialog that swallows the search key and handles the back key itself. The back key is
 * consumed while cancelOnBack is false and left unconsumed when it is true. Every other key goes
 * to the default ProgressDialog handling. Each call to show clears the back-pressed flag, so every
 * showing starts fresh.
 */
package com.renvozo.gridpuzzle.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class BackKeyProgressDialog extends ProgressDialog {

	private boolean cancelOnBack;
	private boolean backPressed;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumeEvent = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			consumeEvent = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			backPressed = true;
			// Returning true consumes the key, so default back handling never sees it. Returning
			// false leaves the event unconsumed.
			consumeEvent = cancelOnBack ? false : true;
			break;
		default:
			consumeEvent = super.onKeyDown(keyCode, event);
			break;
		}
		return consumeEvent;
	}

	@Override
	public void show() {
		super.show();
		// Reset after super.show so a back press from an earlier showing does not carry over.
		backPressed = false;
	}

	protected BackKeyProgressDialog(Context context) {
		super(context);
	}
}
