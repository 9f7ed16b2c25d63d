package com.baidu.input.installer;

import android.content.Context;
import android.content.DialogInterface;

import com.baidu.ImeConfigUploadTask;
import com.baidu.input.R;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;

/**
 * 请求改进: after confirmation, sends the input settings and usage counts that help improve the
 * keyboard, and shows whether they arrived.
 */
public class FeedbackInstaller extends AbsInstaller implements StatsUploadCallback {

    private boolean sent;

    public FeedbackInstaller(Context context) {
        super(context);
        showAlertDialog(context.getString(R.string.title_FEEDBACK), null, null,
                R.string.bt_yes, R.string.bt_no, 0);
    }

    @Override
    protected boolean onButtonClick(int which) {
        if (which != DialogInterface.BUTTON_POSITIVE || sent) {
            return true;
        }
        sent = true;
        buildProgress(context.getString(R.string.title_FEEDBACK), context.getString(R.string.waiting));
        new ImeConfigUploadTask().upload(context, this);
        return false;
    }

    @Override
    public void onSuccess() {
        toUI(1, 1);
    }

    @Override
    public void onFailure() {
        toUI(1, 0);
    }

    @Override
    protected void onRunnerResult(int code, int result) {
        showAlertDialog(context.getString(R.string.title_FEEDBACK),
                result == 1 ? texts[25] : texts[26], null, 0, 0, R.string.bt_confirm);
    }
}
