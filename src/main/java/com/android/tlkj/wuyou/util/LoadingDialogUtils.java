/*
 * createLoadingDialog returns a ProgressDialog that is already on screen, and the caller keeps it
 * to pass to closeDialog.
 */
package com.android.tlkj.wuyou.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait dialog of a request: shown when made, closed by closeDialog.
 */
public class LoadingDialogUtils {

    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Touches outside do not close it; the back key is not blocked here.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // A null dialog or one already hidden is skipped, so closing twice is harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
