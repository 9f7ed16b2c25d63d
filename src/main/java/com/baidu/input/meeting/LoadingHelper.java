/*
 * Shows one reusable loading dialog with a spinner and a message. The first showLoading call
 * builds and shows the dialog, and calls made while it is still showing only replace the text.
 * dismiss and isShowing read the same dialog field.
 */
package com.baidu.input.meeting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.drawable.MaterialProgressDrawable;

public class LoadingHelper {

    /**
     * Holds the last dialog built, even after dismissal; isShowing then returns false, so the next
     * showLoading builds a fresh dialog.
     */
    private Dialog dialog;

    public void showDefault(Context context, String msg) {
        showLoading(context, msg, false, null);
    }

    public void showLoading(Context context, String msg, boolean cancelable,
                            DialogInterface.OnCancelListener listener) {
        // While the dialog is visible, the cancelable flag and listener passed in are ignored and
        // only the message changes.
        if (isShowing()) {
            TextView loadingTv = (TextView) dialog.findViewById(R.id.loading_tv);
            loadingTv.setText(msg);
        } else {
            dialog = new Dialog(context, R.style.NoteBaseDialog);
            dialog.setContentView(R.layout.view_note_loading_dailog);
            dialog.setCancelable(cancelable);
            if (listener != null) {
                dialog.setOnCancelListener(listener);
            }

            ImageView progress = (ImageView) dialog.findViewById(R.id.progress);
            MaterialProgressDrawable drawable = NoteUtils.createLoadingDrawable(context, progress);
            progress.setImageDrawable(drawable);
            TextView loadingTv = (TextView) dialog.findViewById(R.id.loading_tv);
            loadingTv.setText(msg);
            dialog.show();
        }
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
