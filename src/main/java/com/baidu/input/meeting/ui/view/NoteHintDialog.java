/*
 * Shows a hint dialog with a title, message, optional OK and Cancel buttons and an optional close
 * button. Each show call dismisses any dialog still open and builds a fresh one, replacing the
 * stored listeners. Every click on a wired button runs its listener, if any, and then dismisses
 * the dialog.
 */
package com.baidu.input.meeting.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.input.R;

public class NoteHintDialog implements View.OnClickListener {

    private Dialog dialog;
    private Context mContext;

    private OnOkBtnClick okListener;
    private OnCancleBtnClick cancelListener;

    public interface OnOkBtnClick {
        void onOkBtnClick();
    }

    public interface OnCancleBtnClick {
        void onCancleClick();
    }

    public NoteHintDialog(Context context) {
        this.mContext = context;
    }

    public void show(String title, String message, String okBtnName, String cancelBtnName,
                      OnOkBtnClick okListener) {
        // Shorter form with no close button and no cancel listener.
        show(title, message, false, okBtnName, cancelBtnName, okListener, null);
    }

    public void show(String title, String message, boolean isClose, String okBtnName,
                      String cancelBtnName, OnOkBtnClick okClick, OnCancleBtnClick cancelListener) {
        // Only one dialog is kept, so an open one is closed before its reference is replaced.
        if (isShowing()) {
            dismiss();
        }

        this.dialog = new Dialog(mContext, R.style.NoteBaseDialog);
        dialog.setContentView(R.layout.view_note_hint_dialog);
        TextView titleTv = (TextView) dialog.findViewById(R.id.title);
        TextView msgTv = (TextView) dialog.findViewById(R.id.msg);
        View closeBtn = dialog.findViewById(R.id.close_btn);

        titleTv.setText(title);
        msgTv.setText(message);
        TextView okTv = (TextView) dialog.findViewById(R.id.ok);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel);
        // A null or empty name hides that button.
        if (TextUtils.isEmpty(okBtnName)) {
            okTv.setVisibility(View.GONE);
        } else {
            okTv.setText(okBtnName);
        }
        if (TextUtils.isEmpty(cancelBtnName)) {
            cancelTv.setVisibility(View.GONE);
        } else {
            cancelTv.setText(cancelBtnName);
        }
        // The close button is only made visible and wired when isClose is true; otherwise its
        // layout visibility is kept.
        if (isClose) {
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(this);
        }
        this.okListener = okClick;
        this.cancelListener = cancelListener;
        okTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);

        dialog.show();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        // The close case dismisses here and again at the end; dismiss checks isShowing first.
        switch (v.getId()) {
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.ok:
                if (okListener != null) {
                    okListener.onOkBtnClick();
                }
                break;
            case R.id.cancel:
                if (cancelListener != null) {
                    cancelListener.onCancleClick();
                }
                break;
            default:
                break;
        }
        // Every click, including OK and Cancel, closes the dialog after its listener runs.
        dismiss();
    }
}
