/*
 * Confirmation dialog shown before deleting AR items. It shows, without a title bar, a message
 * built from the count given at construction. Each of its two button taps goes to the operate
 * listener's onCancel or onConfirm, and the dialog then dismisses itself.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.emotion.R;

public class AREmojiDelDialog extends Dialog implements View.OnClickListener {
    private ARManagerPageView.OnOperateListener mListener;
    private Context mContext;
    private int mDeleteCount;

    public AREmojiDelDialog(Context context, int count, ARManagerPageView.OnOperateListener listener) {
        super(context, R.style.skin_style_dialog);
        this.mContext = context;
        this.mDeleteCount = count;
        this.mListener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // requestWindowFeature must run before setContentView, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ar_del_dialog_layout);
        Button cancelBtn = findViewById(R.id.cancel_btn);
        Button okBtn = findViewById(R.id.ok_btn);

        cancelBtn.setTypeface(TypefaceUtils.getInstance().getTypeface());
        okBtn.setTypeface(TypefaceUtils.getInstance().getTypeface());

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        TextView intro = findViewById(R.id.del_intro);
        // The stored count fills the format argument of the del_ar_emoji string; for example, a
        // count of 3 puts 3 into the message.
        intro.setText(mContext.getString(R.string.del_ar_emoji, mDeleteCount));
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so its callback sees the dialog still showing. A tap
        // on any other view id does nothing and leaves the dialog open.
        if (v.getId() == R.id.cancel_btn) {
            mListener.onCancel();
            dismiss();
        } else if (v.getId() == R.id.ok_btn) {
            mListener.onConfirm();
            dismiss();
        }
    }
}
