/*
 * Keeps the LogFileWriter singleton enabled or disabled to match a switch and confirms the new
 * trace-feedback state in a long toast, using the activity only as the toast context.
 */
package com.baidu.input;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.baidu.LogFileWriter;
import com.baidu.input.common.utils.ToastUtil;

class LogFileSwitchListener
        implements CompoundButton.OnCheckedChangeListener {

    ImeDeveloperActivity activity;

    LogFileSwitchListener(ImeDeveloperActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogFileWriter.getInstance().setEnable(isChecked);
        ToastUtil.showText(activity, isChecked ? "轨迹反馈功能已经【打开】" : "轨迹反馈功能已经【关闭】", Toast.LENGTH_LONG);
    }
}
