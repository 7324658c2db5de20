/*
 * Shows an ad popup built from the show_dialog layout, with a close view and a tappable image, and
 * touches outside it do not close it. Tapping the image notifies the registered AdClickListener,
 * if there is one, and then cancels the dialog. The close view only cancels it.
 */
package com.renvozo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.nine.pic.R;

public class AdDialog extends Dialog implements View.OnClickListener {


    private View contentView;
    private ImageView imageView;
    private AdClickListener listener;

    public AdDialog(Activity activity) {
        super(activity, R.style.OperateAdDialog);
        setOwnerActivity(activity);
        // Inflated without a parent; setContentView below attaches it to the dialog window.
        contentView = View.inflate(activity, R.layout.show_dialog, null);
        contentView.findViewById(R.id.dialog_close).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        imageView = (ImageView) contentView.findViewById(R.id.dialog_image);
        // The dialog itself handles image taps through onClick.
        imageView.setOnClickListener(this);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
    }


    /**
     * The listener is read at click time, so it may be set before or after showing; with null,
     * image taps only close the dialog.
     */
    public void setListener(AdClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_image:
                if (listener != null) {
                    listener.onAdClick();
                }
                cancel();
                break;
            case R.id.dialog_close:
                cancel();
                break;
            default:
                break;
        }
    }
}
