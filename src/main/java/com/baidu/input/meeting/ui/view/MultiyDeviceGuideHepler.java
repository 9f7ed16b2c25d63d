/*
 * Shows a guide dialog with a try button and a close button, with this helper as the click
 * listener for both. Any click dismisses the dialog, and the try button also calls the listener
 * passed to show, if there is one.
 */
package com.baidu.input.meeting.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.baidu.input.R;

public class MultiyDeviceGuideHepler implements View.OnClickListener {
    private OnMultiyDeviceTryClick tryClickListener;
    private Dialog guideDialog;

    /**
     * Each call builds a new dialog and replaces the stored dialog and listener.
     */
    public void show(Context context, OnMultiyDeviceTryClick tryClickListener) {
        this.tryClickListener = tryClickListener;
        guideDialog = new Dialog(context, R.style.NoteBaseDialog);
        guideDialog.setContentView(R.layout.view_multiy_device_guide);
        guideDialog.findViewById(R.id.multiy_device_try_btn).setOnClickListener(this);
        guideDialog.findViewById(R.id.close_btn).setOnClickListener(this);

        guideDialog.show();
    }

    public boolean isShowing() {
        // Returns false before the first show.
        return guideDialog != null && guideDialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            guideDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first for both buttons, before the try listener runs.
        dismiss();
        switch (v.getId()) {
            case R.id.multiy_device_try_btn: {
                if(tryClickListener != null) {
                    tryClickListener.onTryMultiyDevice();
                }
                break;
            }
            case R.id.close_btn: {
                dismiss();
                break;
            }
        }
    }

    public interface OnMultiyDeviceTryClick {
        void onTryMultiyDevice();
    }
}
