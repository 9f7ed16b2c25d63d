package com.baidu.input.installer;

import android.content.Context;
import android.content.DialogInterface;

import com.baidu.input.R;
import com.baidu.input.network.task.ReqManager;

/**
 * Opened from the notification of an input type download: offers to cancel the download that
 * runs under the task key, and closes at once when none runs.
 */
public class InputTypeInstaller extends AbsInstaller {

    private final int taskKey;

    public InputTypeInstaller(Context context, int taskKey) {
        super(context);
        this.taskKey = taskKey;
        if (ReqManager.hasTask(taskKey)) {
            showAlertDialog(context.getString(R.string.app_name),
                    context.getString(R.string.installer_cancel_downloading), null,
                    R.string.bt_yes, R.string.bt_no, 0);
        } else {
            finish();
        }
    }

    @Override
    protected boolean onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ReqManager.cancelTask(taskKey);
        }
        return true;
    }
}
