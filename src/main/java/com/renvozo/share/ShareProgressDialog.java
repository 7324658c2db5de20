/*
 * Builds and shows a non-cancelable sending dialog for the share screen and arms its timeout. The
 * close button and the timer do no work themselves; each posts a message to the activity's
 * mainHandler, which handles the follow-up. The close button sets sendAborted and then posts
 * dismissSending, while the timer posts sendTimedOut.
 */
package com.renvozo.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.renvozo.library.util.Debug.Debug;
import com.nine.pic.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows itself on construction and starts a one-shot timer that posts sendTimedOut after
 * sendTimeout milliseconds.
 */
class ShareProgressDialog extends ProgressDialog {
	
	final SinaShareActivity activity;

	public ShareProgressDialog(SinaShareActivity activity, Context context) {
        super(context);
        
        this.activity = activity;

        try {
            // Style 0 is ProgressDialog's spinner style.
            setProgressStyle(0);
            setTitle(activity.getString(R.string.share_sharePic));
            setIcon(null);
            setMessage(activity.getString(R.string.share_sending));
            setIndeterminate(false);
            // The back key cannot close it, so the close button below is the user's way out.
            setCancelable(false);

            setButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // clickLocked is shared with the activity's other click listeners, so this tap
                    // is dropped while one of them holds it.
                    if (!ShareProgressDialog.this.activity.clickLocked) {
                    	ShareProgressDialog.this.activity.clickLocked = true;
                    	// sendAborted is set before dismissSending is posted, so the handler sees it
                    	// already set.
                    	ShareProgressDialog.this.activity.sendAborted = true;
                        Message msg = new Message();
                        msg.what = SinaShareActivity.dismissSending;
                        ShareProgressDialog.this.activity.mainHandler.sendMessage(msg);
                        ShareProgressDialog.this.activity.clickLocked = false;
                    }
                }
            });

            show();

            activity.sendTimeoutTimer = null;
            System.gc();
            activity.sendTimeoutTimer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    Message msg = new Message();
                    msg.what = SinaShareActivity.sendTimedOut;
                    // TimerTask runs on the Timer's own thread, so the UI is reached by posting to
                    // mainHandler rather than directly.
                    ShareProgressDialog.this.activity.mainHandler.sendMessage(msg);
                }
            };
            activity.sendTimeoutTimer.schedule(task, activity.sendTimeout);
        } catch (Exception e) {
            // A failure during setup is only logged, so the dialog may be left without a timeout
            // timer.
            Debug.logException(e);
        }
    }

}
