/*
 * A ProgressDialog that is set to the spinner style when it is built. show builds one, sets its
 * title, message and indeterminate mode, makes it non-cancellable, then shows and returns it.
 */
package com.renvozo.progressdialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a title and a message.
 */
public class MtProgressDialog extends ProgressDialog {

	public MtProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	public static MtProgressDialog show(Context context, String title, String message,
			boolean indeterminate) {
		MtProgressDialog dialog = new MtProgressDialog(context);
		dialog.setTitleText(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		// Back and outside taps cannot close it, so the caller must dismiss the returned dialog.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public void setTitleText(String title) {
		setTitle(title);
	}
}
