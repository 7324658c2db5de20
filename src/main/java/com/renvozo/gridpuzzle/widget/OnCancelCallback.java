/*
 * Callback that ProgressTask invokes with the dialog when its progress dialog is cancelled.
 */
package com.renvozo.gridpuzzle.widget;

import android.content.DialogInterface;

public interface OnCancelCallback {
	void onCancel(DialogInterface dlg);
}
