/*
 * Shows dialogs on whichever activity BaseAplication holds as current, which is the screen last
 * resumed. A static field holds a single progress dialog: showProcessDialog replaces it and
 * dismissProcessDialog closes it. Button dialogs can't be cancelled by back or outside taps, and
 * they pass the tapped button to an optional View listener.
 */
package com.lordarel.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lordarel.base.BaseAplication;

/**
 * Dialogs shown on the screen the user sees.
 */
public class DialogHelper {
    private static ProgressDialog progressDialog;

    public static void showProcessDialog() {
        // Closes any earlier spinner first, so at most one is tracked at a time.
        dismissProcessDialog();
        progressDialog = new ProgressDialog(BaseAplication.getInstance().getCurrentActivity());
        progressDialog.setMessage("加载中...");
        progressDialog.show();
    }

    public static void dismissProcessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that a second dismiss call does nothing.
            progressDialog = null;
        }
    }

    public static void showOneButtonDialog(String msg, View.OnClickListener listener) {
        new AlertDialog.Builder(BaseAplication.getInstance().getCurrentActivity())
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("确定", forward(listener))
                .show();
    }

    /**
     * Uses the given context rather than the current activity.
     */
    public static void showTwoButtonDialog(Context context, String msg, View.OnClickListener ok,
                                           View.OnClickListener cancel) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("确定", forward(ok))
                .setNegativeButton("取消", forward(cancel))
                .show();
    }

    /** Closes the dialog, then hands the tapped button to the listener, if any. */
    private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissed before the listener runs; a null listener just closes the dialog.
                dialog.dismiss();
                if (listener != null) {
                    // The listener receives the Button view of the side that was tapped, positive
                    // or negative.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }
}
