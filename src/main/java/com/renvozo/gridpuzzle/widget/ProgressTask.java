/*
 * Runs doInBackground on a new thread while a modal progress dialog is shown. The anonymous
 * Thread's field initializer calls showDialog, so the dialog is built and shown on the thread that
 * calls execute, before the worker starts. When the work ends, even by exception, the worker
 * dismisses the dialog and calls onFinished. It does this only if the activity still exists, is
 * not finishing, and the dialog is still showing. For example, if the user cancels the dialog, it
 * is no longer showing, so onFinished is skipped and only the OnCancelCallback runs. The context
 * is held weakly and cast to Activity.
 */
package com.renvozo.gridpuzzle.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.nine.pic.R;

import java.lang.ref.WeakReference;

/**
 * 带进度条对话框的异步任务工具.
 */
public abstract class ProgressTask {
	private String message;

	private boolean cancelable = true;

	/**
	 * Set from within the package; null means cancelling has no callback.
	 */
	OnCancelCallback listener;

	WeakReference<Context> contextRef;

	private Dialog dialog;

	/**
	 * Keeps the default cancelable true and leaves message null, so showDialog hides the text
	 * view.
	 */
	public ProgressTask(Context context) {
		contextRef = new WeakReference<Context>(context);

	}

	public ProgressTask(Context context, boolean cancelable, String message) {
		contextRef = new WeakReference<Context>(context);
		this.cancelable = cancelable;
		this.message = message;
	}

	public ProgressTask(Context context, boolean cancelable) {
		contextRef = new WeakReference<Context>(context);
		this.cancelable = cancelable;
		// The default message comes from the being_processed string.
		this.message = context.getString(R.string.being_processed);
	}

	final Dialog showDialog() {

		dialog = new Dialog(contextRef.get(), R.style.progressdialog);
		dialog.setCancelable(cancelable);
		dialog.setContentView(R.layout.mtprogress_dialog_view);

		TextView text = (TextView) dialog.findViewById(R.id.txt_progress);
		if (text != null) {
			// A null message hides the text view entirely instead of showing empty text.
			if (message != null) {
				text.setVisibility(View.VISIBLE);
				text.setText(message);
			} else {
				text.setVisibility(View.GONE);
			}
		}

		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface di) {
				if (listener != null) {
					listener.onCancel(di);
				}
			}
		});

		try {
			// A context that is not an Activity makes this cast throw; the error is caught and
			// logged, and the dialog is returned unshown.
			final Activity activity = (Activity) contextRef.get();
			if (null != activity && !activity.isFinishing()
					&& !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Throwable e) {
			Debug.warn(e);
		}

		return dialog;
	}

	public abstract void doInBackground();
	
	public abstract void onFinished();

	public void execute() {
		new Thread() {

			// Initialized during new Thread(), so the dialog exists before start() and before
			// doInBackground runs.
			Dialog progressDialog = showDialog();

			@Override
			public void run() {
				try {
					doInBackground();
				} catch (Exception e) {
					// Exceptions from doInBackground are logged only, and the finally block still
					// runs the completion step.
					Debug.error(e);
				} finally {
					try {
						final Activity activity = (Activity) contextRef.get();
						if (null != activity && !activity.isFinishing()
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							// onFinished runs on the worker thread, not the thread that called
							// execute.
							onFinished();
						}
					} catch (Throwable e) {
						Debug.warn(e);
					}
				}
			}
		}.start();
	}
}
