/*
 * Dialog whose dismiss logs instead of throwing; DialogBuilder builds these, and its button clicks
 * and the cancel path both go through this dismiss.
 */
package com.renvozo.dialog;

import android.app.Dialog;
import android.content.Context;

import com.renvozo.library.util.Debug.Debug;

/**
 * 注意：这个类只做一件事：就是尽量不让 dismiss抛出异常
 */
public class SafeDialog extends Dialog {

    public SafeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }
}
