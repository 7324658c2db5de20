package com.mt.mtxx.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.progressdialog.MtProgressDialog;
import com.mt.util.net.net.ExecutorManager;

import java.lang.ref.WeakReference;

/**
 * Shows a progress dialog, runs doInBackground on the executor, then dismisses the dialog and
 * calls onComplete on the main thread.
 */
public abstract class AsyncDialogTask {

	/**
	 * Held weakly so a pending task does not keep the Activity alive. The context must be an
	 * Activity because the finish step casts it.
	 */
	WeakReference<Context> contextRef;
	private String title = "";
	private String message = "";
	private Dialog dialog = null;
	MtProgressDialog progressDialog = null;

	/**
	 * 
	 * @param context
	 *            为Dialog指定的context
	 */
	public AsyncDialogTask(Context context, String dialogtitle,
			String dialogmessage) {

		contextRef = new WeakReference<Context>(context);
		this.title = dialogtitle;
		this.message = dialogmessage;
	}

	public void executeAsync() {
		// A dialog left over from an earlier run is closed first.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog=null;
		}
		Context context = contextRef.get();
		progressDialog = MtProgressDialog.show(context, title, message, true);

		ExecutorManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					doInBackground();
				} catch (Exception e) {
					Debug.logError(e);
				} finally {
					try {
						Activity activity = (Activity) contextRef.get();
						// onComplete runs on the main thread, and only if the Activity is not
						// finishing and the dialog is still showing. Exceptions from
						// doInBackground are logged, not rethrown.
						if (activity != null && !activity.isFinishing()
								&& progressDialog.isShowing()) {

							progressDialog.dismiss();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onComplete();
								}
							});
							progressDialog=null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * 在后台运行
	 */
	abstract public void doInBackground();

	public void onComplete() {

	}

}
