/*
 * Confirmation dialog shown before AR emojis or materials are deleted. Its message contains the
 * item count passed in, and each of its two buttons calls an OnOperateListener and then closes the
 * dialog.
 */
package com.baidu.input.emojis.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.utils.TypefaceUtils;

/**
 * ar表情以及ar素材的删除确认对话框
 */
public class AREmojiDelDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private ARManagerPageView.OnOperateListener mListener;
    private int mDeleteCount;

    /**
     * The listener must not be null, because onClick calls it without checking.
     */
    public AREmojiDelDialog(Context context, int count, ARManagerPageView.OnOperateListener listener) {
        super(context, R.style.skin_style_dialog);
        this.mContext = context;
        this.mDeleteCount = count;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * requestWindowFeature has to come before setContentView, since Android rejects feature
     * requests once content has been added.
     */
    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.del_dialog_layout);
        Button btn_cancle = (Button) findViewById(R.id.cancel_btn);
        Button btn_ok = (Button) findViewById(R.id.ok_btn);
        btn_cancle.setTypeface(TypefaceUtils.getInstance().getTypeface());
        btn_ok.setTypeface(TypefaceUtils.getInstance().getTypeface());
        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        TextView delIntro = (TextView) findViewById(R.id.del_intro);
        // The count is passed as the format argument of the del_ar_emoji string.
        delIntro.setText(mContext.getString(R.string.del_ar_emoji, mDeleteCount));
    }

    @Override
    public void onClick(View v) {
        // Each button notifies the listener first and then dismisses the dialog.
        switch (v.getId()) {
            case R.id.cancel_btn:
                mListener.onCancel();
                dismiss();
                break;
            case R.id.ok_btn:
                mListener.onConfirm();
                dismiss();
                break;
            default:
                break;
        }
    }
}
