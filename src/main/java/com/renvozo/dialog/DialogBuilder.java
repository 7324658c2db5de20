/*
 * Collects dialog settings through chained setters and turns them into a SafeDialog in create.
 * create picks a one-, two- or three-button layout. It then fills or hides each optional part
 * (brand image, title, close button, buttons, message, custom content) depending on whether its
 * field is set. Last, it fixes the window width and position. Button clicks pass the dialog to the
 * stored DialogInterface listener and then dismiss it.
 */
package com.renvozo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.util.DensityUtils;
import com.mt.mtxx.image.BitmapUtils;
import com.nine.pic.R;

public class DialogBuilder {
    private Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String neutralText;
    /**
     * Defaults: the back key may cancel, touches outside do not.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = false;
    private View contentView;
    /**
     * Zero keeps the button text size from the layout; any other value is applied to every shown
     * button.
     */
    private float textSize = 0;
    /**
     * Zero keeps the layout's message color; any other value is used as a packed color int.
     */
    private int messageColor = 0;
    /**
     * Zero means no brand image is decoded.
     */
    private int familyImageResId = 0;
    /**
     * These listeners are read at click time, so they may be null; a null listener still lets its
     * button dismiss the dialog.
     */
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener neutralListener;
    DialogInterface.OnClickListener negativeListener;
    /**
     * Called after the single-button layout's close button has cancelled the dialog.
     */
    View.OnClickListener closeListener;

    /**
     * Only consulted when buttonCount is 1.
     */
    private boolean showCloseButton = true;

    public DialogBuilder(Context context) {
        this.context = context;
    }


    /**
     * Returns null for a buttonCount outside 1 to 3; otherwise returns a dialog that is built but
     * not yet shown.
     */
    public SafeDialog create(int buttonCount) {
        if (buttonCount < 1 || buttonCount > 3) {
            return null;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final SafeDialog dialog = new SafeDialog(context, R.style.MeituCommonDialog);

        final View dialogContentView;
        final int layoutId;
        switch (buttonCount) {
        case 1:
            layoutId = R.layout.uxkit_dialog__common_dialog__single_button_layout;
            break;
        case 2:
            layoutId = R.layout.uxkit_dialog__common_dialog__dual_button_layout;
            break;
        case 3:
            layoutId = R.layout.uxkit_dialog__common_dialog__triple_button_layout;
            break;
        default:
            layoutId = R.layout.uxkit_dialog__common_dialog__dual_button_layout;
            break;
        } 
        
        // Inflated without a parent; its size comes from the layout params passed to
        // setContentView at the end.
        dialogContentView = inflater.inflate(layoutId, null);

        // 需要显示 family 图片的情况
        final ImageView imgFamily = (ImageView) dialogContentView.findViewById(R.id.img_meitu_family);
        
        // The image keeps the layout's default visibility unless the decoded bitmap is valid; a
        // decode exception hides it.
        if (imgFamily != null && familyImageResId != 0) {
            try {
                final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), familyImageResId);
                if (BitmapUtils.isValid(bitmap)) {
                    imgFamily.setImageBitmap(bitmap);
                    imgFamily.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Debug.logError("decode brand family resource error" + e);
                imgFamily.setVisibility(View.GONE);
            }
        }

        // A null or empty title hides the title view; when a title is set, the layout must contain
        // tv_title.
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = (TextView) dialogContentView.findViewById(R.id.tv_title);
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            View tvTitle = dialogContentView.findViewById(R.id.tv_title);
            if (tvTitle != null) {
                tvTitle.setVisibility(View.GONE);
            }
        }

        if (buttonCount == 1 && showCloseButton) {
            final View closeButton = dialogContentView.findViewById(R.id.btn_close);
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
                // Uses cancel rather than dismiss, so the close counts as a cancellation, and then
                // calls closeListener with the close view.
                closeButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        if (closeListener != null) {
                            closeListener.onClick(closeButton);
                        }
                    }
                });
            }
        }

        // Only null hides the button; an empty string still shows a blank button, unlike the title
        // check.
        if (positiveText != null) {
            Button btnPositive = (Button) dialogContentView.findViewById(R.id.btn_positive);
            if (btnPositive != null) {
                btnPositive.setText(positiveText);
                if (textSize != 0) {
                    btnPositive.setTextSize(textSize);
                }
                // The listener runs before dismiss, while the dialog is still showing.
                dialogContentView.findViewById(R.id.btn_positive).setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        dialog.dismiss();
                    }
                });
            }
        } else {
            View btnPositive = dialogContentView.findViewById(R.id.btn_positive);
            if (btnPositive != null) {
                btnPositive.setVisibility(View.GONE);
            }
        }

        if (negativeText != null) {
            Button btnNegative = (Button) dialogContentView.findViewById(R.id.btn_negative);
            if (btnNegative != null) {
                btnNegative.setText(negativeText);
                if (textSize != 0) {
                    btnNegative.setTextSize(textSize);
                }
                // Same order as the positive button: listener with BUTTON_NEGATIVE, then dismiss.
                dialogContentView.findViewById(R.id.btn_negative).setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                });
            }
        } else {
            View btnNegative = dialogContentView.findViewById(R.id.btn_negative);
            if (btnNegative != null) {
                btnNegative.setVisibility(View.GONE);
            }
        }

        // The neutral button is handled only for the three-button layout, and it is made visible
        // explicitly when text is set.
        if (buttonCount == 3) {
            if (neutralText != null) {
                Button btnNeutral = (Button) dialogContentView.findViewById(R.id.btn_neutral);
                if (btnNeutral != null) {
                    btnNeutral.setText(neutralText);
                    if (textSize != 0) {
                        btnNeutral.setTextSize(textSize);
                    }
                    btnNeutral.setVisibility(View.VISIBLE);
                    btnNeutral.setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (neutralListener != null) {
                                neutralListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                View btnNeutral = dialogContentView.findViewById(R.id.btn_neutral);
                if (btnNeutral != null) {
                    btnNeutral.setVisibility(View.GONE);
                }
            }
        }

        // Null hides the message view; a non-null message requires tv_message in the layout.
        if (message != null) {
            TextView tvMessage = (TextView) dialogContentView.findViewById(R.id.tv_message);
            tvMessage.setText(message);
            tvMessage.setVisibility(View.VISIBLE);
            if (messageColor != 0) {
                tvMessage.setTextColor(messageColor);
            }
        } else {
            View tvMessage = dialogContentView.findViewById(R.id.tv_message);
            if (tvMessage != null) {
                tvMessage.setVisibility(View.GONE);
            }
        }

        // Both flags go to the platform dialog; the key listener below is added only when both are
        // false.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        // 不可取消时拦截所有按键（包括返回键）
        if (cancelable == false && canceledOnTouchOutside == false) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        }

        // A custom view fills the ll_dialog_content container; if the layout has none, the view is
        // silently not added.
        if (contentView != null) {
            ViewGroup contentViewContainer = (ViewGroup) dialogContentView.findViewById(R.id.ll_dialog_content);
            if (contentViewContainer != null) {
                contentViewContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        // 修整外观
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.dipToPx(300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width is fixed to 300 dp converted to pixels; height follows the content.
        dialog.setContentView(dialogContentView, layoutParams);

        // With a visible brand image, the centered window is lifted by reducing lp.y by 40 dp in
        // pixels. For example, if 40 dp converts to 120 px, a y of 0 becomes -120, which moves the
        // window up.
        if (imgFamily != null && imgFamily.getVisibility() == View.VISIBLE) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            dialog.getWindow().setGravity(Gravity.CENTER);
            final int fix = DensityUtils.dipToPx(40.0F);
            lp.y = lp.y - fix;
            dialog.getWindow().setAttributes(lp);
        }

        return dialog;
    }

    /**
     * Null hides the message; each setter returns this so calls can be chained.
     */
    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }


    /**
     * Null text hides the button even when a listener is given.
     */
    public DialogBuilder setPositiveButton(String positiveText, DialogInterface.OnClickListener positiveListener) {
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        return this;
    }

    /**
     * Null or empty hides the title.
     */
    public DialogBuilder setTitle(String titleString) {
        this.title = titleString;
        return this;
    }

    public DialogBuilder setNegativeButton(String negativeText, DialogInterface.OnClickListener negativeListener) {
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        return this;
    }


}
