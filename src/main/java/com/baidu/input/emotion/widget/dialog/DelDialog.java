/*
 * Confirmation dialog for deleting items. It shows a message built from the count given at
 * construction, with cancel and OK buttons, and each button reports to the listener and then
 * closes the dialog.
 */
package com.baidu.input.emotion.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.input.emotion.R;

public class DelDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private OnOperateListener mListener;
    private int mDeleteCount;
    private Button leftButton;
    private Button rightButton;
    public DelDialog(Context context, int deleteCount, OnOperateListener listener) {
        super (context, R.style.style_dialog);
        mContext = context;
        mDeleteCount = deleteCount;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews ();
    }

    private void initViews() {
        // The no-title feature has to be requested before setContentView adds content.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.tietu_del_dialog_layout);
        leftButton = (Button) findViewById (R.id.cancel_btn);
        rightButton = (Button) findViewById (R.id.ok_btn);
        leftButton.setOnClickListener (this);
        rightButton.setOnClickListener (this);
        TextView intro = (TextView) findViewById (R.id.del_intro);
        // The delete count fills the format argument of the message string.
        intro.setText (mContext.getString (R.string.del_tietu, mDeleteCount));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId ();
        if (id == R.id.cancel_btn) {
            // The listener is used without a null check; it runs before the button color changes
            // and the dialog closes.
            mListener.onCancel ();
            leftButton.setTextColor (Color.BLACK);
            dismiss ();
        } else if (id == R.id.ok_btn) {
            mListener.onConfirm ();
            rightButton.setTextColor (Color.WHITE);
            dismiss ();
        }
    }

    public interface OnOperateListener {
        void onCancel();
        void onConfirm();
    }
}
