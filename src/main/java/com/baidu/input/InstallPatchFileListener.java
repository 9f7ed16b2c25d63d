/*
 * Confirm handler for a patch-file dialog. It closes the dialog, reads the path typed into the
 * EditText and passes it to DeviceInfo.installPatchFile. When the path is empty or names no
 * existing file, it shows a toast and stops.
 */
package com.baidu.input;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.DeviceInfo;
import com.baidu.input.common.utils.ToastUtil;

import java.io.File;

class InstallPatchFileListener
        implements DialogInterface.OnClickListener {

    ImeDeveloperActivity activity;
    EditText editText;

    InstallPatchFileListener(ImeDeveloperActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Because the dialog is dismissed before validation, any error toast appears after the
        // dialog has already closed.
        dialog.dismiss();
        String path = editText.getText().toString();
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showText(activity, "没有路径", Toast.LENGTH_LONG);
        } else if (!new File(path).exists()) {
            ToastUtil.showText(activity, "文件未找到，请检查路径", Toast.LENGTH_LONG);
        } else {
            DeviceInfo.installPatchFile(path);
        }
    }
}
